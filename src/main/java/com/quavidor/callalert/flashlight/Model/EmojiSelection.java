package com.quavidor.callalert.flashlight.Model;

/**
 * Element type of the emoji selection list that MainActivity and EmojiDialerActivity name in a
 * Gson TypeToken. Nothing reads or writes its content, so it has no members.
 */
public class EmojiSelection {
}
