// Stand-in for Fabric's Kit: the base of the SDK kits passed to Fabric.with.
package io.fabric.sdk.android;

/**
 * A Fabric kit. Kits here report nothing.
 */
public abstract class Kit {
}
