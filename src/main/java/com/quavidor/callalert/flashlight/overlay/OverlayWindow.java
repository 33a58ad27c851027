/*
 * Shows an inflated layout as a full-width system overlay window, centred on screen and not taking
 * focus, which the user can drag and can dismiss with a sideways fling or a long sideways drag.
 * show() inflates and adds the view, then attaches a touch listener that passes each event to a
 * GestureDetector before running its own drag handling. During a drag, the listener rewrites the
 * shared layoutParams x and y and fades the view. On release, it dismisses the window past 400 px
 * sideways and snaps x back to 0. getOverlayView and dismiss act only on a view that show has set.
 */
package com.quavidor.callalert.flashlight.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

public class OverlayWindow {
    private Context context;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup overlayView;
    private GestureDetector gestureDetector;

    public OverlayWindow(Context context) {
        this.context = context;
        // Field initialisers run before the constructor body, so gestureListener is already
        // assigned when it is passed here.
        gestureDetector = new GestureDetector(context, gestureListener);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Android 8.0 (API 26) and later require TYPE_APPLICATION_OVERLAY for app overlays, so
        // TYPE_PHONE is used only on older releases.
        int layoutFlag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                WindowManager.LayoutParams.TYPE_PHONE;

        // Because the window is not focusable, key and input-method events go to the app beneath.
        // FLAG_LAYOUT_NO_LIMITS lets the drag push the window partly off screen.
        layoutParams = new WindowManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                layoutFlag,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // With CENTER gravity, x and y are offsets from the screen centre, so x = 0 is the resting
        // position that a release snaps back to.
        layoutParams.gravity = Gravity.CENTER;
    }

    public void show(int layoutId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // With a null parent, the root's XML layout parameters are dropped, and the window's
        // layoutParams set its size instead.
        overlayView = (ViewGroup) inflater.inflate(layoutId, null);
        windowManager.addView(overlayView, layoutParams);

        setupDragListener(overlayView);
    }

    public ViewGroup getOverlayView() {
        return overlayView;
    }


    public void dismiss() {
        try {
            // Either call can throw, and the exception is swallowed, so dismiss can be reached
            // from both a fling and a release without failing.
            if (windowManager != null && overlayView != null) {
                windowManager.removeView(overlayView);
                windowManager.removeViewImmediate(overlayView);
            }
        } catch (Exception e) {
            // the view may already have been removed
        }
    }

    /**
     * Velocities are scaled to a fraction of the device's maximum fling speed. For example, with a
     * maximum of 8000 px/s, a 1000 px/s sideways fling gives 0.125, which is over 0.1, so it
     * dismisses. A fast vertical fling keeps the window and is not consumed, so the release still
     * snaps it back.
     */
    private final GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            final float MIN_VELOCITY_X = 0.1f;
            final float MIN_VELOCITY_Y = 0.1f;

            final ViewConfiguration vc = ViewConfiguration.get(context);
            int maximumFling = vc.getScaledMaximumFlingVelocity();

            float relativeX = Math.abs(velocityX);
            float relativeY = Math.abs(velocityY);
            relativeX /= maximumFling;
            relativeY /= maximumFling;

            // The sideways test comes first, so a diagonal fling that passes both thresholds still
            // dismisses.
            if (relativeX > MIN_VELOCITY_X) {
                dismiss();
                return true;
            } else if(relativeY > MIN_VELOCITY_Y) {
                return false;
            }
            return false;
        }
    };


    private void setupDragListener(final ViewGroup overlay) {
        overlayView.setOnTouchListener(new View.OnTouchListener() {

            private int initialX;
            private int initialY;
            private float downRawX;
            private float downRawY;
            public float downX;
            // Pixels of horizontal offset from the centre position; a release beyond this in
            // either direction dismisses the window.
            int dragLimit = 400;

            @Override
            public boolean onTouch(final View v, MotionEvent event) {
                // Every event goes to the detector first; when it consumes a sideways fling on
                // release, the ACTION_UP branch below does not run, so no snap-back follows the
                // dismissal.
                if (gestureDetector.onTouchEvent(event)) {
                    return true;
                }

                switch (event.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // Raw screen coordinates are recorded along with the window position
                        // because the window moves under the finger, which would shift
                        // view-relative coordinates during the drag.
                        initialX = layoutParams.x;
                        initialY = layoutParams.y;

                        downRawX = event.getRawX();
                        downRawY = event.getRawY();

                        downX = event.getX();

                        // Returning true for the down event keeps the later MOVE and UP events of
                        // the gesture coming to this listener.
                        return true;

                    case MotionEvent.ACTION_UP:
                        // Even after dismissing, the snap-back and updateViewLayout below still
                        // run on the removed view; any exception from that update is ignored.
                        if (layoutParams.x > dragLimit || layoutParams.x < -dragLimit) {
                            dismiss();                        }

                        // For example, a release at x = 150 stays within the 400 limit, so x
                        // resets to 0 and alpha returns to 1. y is never reset, so the vertical
                        // position from the drag remains.
                        if (layoutParams.x != 0) {
                            layoutParams.x = 0;

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                                overlay.setAlpha(1f);
                            }
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(overlay, layoutParams);
                            }
                        } catch (Exception ignored) {                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        // Each move applies the finger's total offset to the start position:
                        // window at 0, touch down at raw x 500 and now at 620 gives x = 120.
                        layoutParams.x = initialX + (int) (event.getRawX() - downRawX);
                        layoutParams.y = initialY + (int) (event.getRawY() - downRawY);

                        // fade the overlay out as it is dragged sideways
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && (layoutParams.x < dragLimit || layoutParams.x > -dragLimit)) {
                            // The checks rise in steps of 40 and later ones overwrite earlier
                            // ones: x = 130 passes 40, 80 and 120 and ends at 0.7, and anything
                            // past 320 stays 0.2. Under 40 nothing is set, so dragging back toward
                            // the centre keeps the lower alpha until release.
                            if (layoutParams.x > 40 || layoutParams.x < -40) {
                                overlay.setAlpha(0.9f);
                            }
                            if (layoutParams.x > 80 || layoutParams.x < -80) {
                                overlay.setAlpha(0.8f);
                            }
                            if (layoutParams.x > 120 || layoutParams.x < -120) {
                                overlay.setAlpha(0.7f);
                            }
                            if (layoutParams.x > 160 || layoutParams.x < -160) {
                                overlay.setAlpha(0.6f);
                            }
                            if (layoutParams.x > 200 || layoutParams.x < -200) {
                                overlay.setAlpha(0.5f);
                            }
                            if (layoutParams.x > 240 || layoutParams.x < -240) {
                                overlay.setAlpha(0.4f);
                            }
                            if (layoutParams.x > 280 || layoutParams.x < -280) {
                                overlay.setAlpha(0.3f);
                            }
                            if (layoutParams.x > 320 || layoutParams.x < -320) {
                                overlay.setAlpha(0.2f);
                            }
                        }
                        try {
                            if (windowManager != null) {
                                windowManager.updateViewLayout(overlay, layoutParams);
                            }
                        } catch (Exception ignored) {                        }
                        return true;
                }
                // Other actions, such as ACTION_CANCEL, leave the position unchanged and report
                // the event as unhandled.
                return false;
            }
        });
    }
}
