/*
 * Converts raw MotionEvents into ZoomController pan and zoomAt calls, with every distance turned
 * into a fraction of the view's width or height. onTouch keeps the down point, the last finger
 * position and the last two-finger span between events. It resets them on down, pointer up, up and
 * cancel.
 */
package net.quamevel.transroute.util.zoom;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Turns touches on a zoom view into ZoomController calls: one finger pans (after the touch slop),
 * two fingers zoom about their midpoint by the change of their distance.
 */
public class ZoomTouchHandler implements View.OnTouchListener {

    private final int touchSlop;
    private ZoomController zoomController;
    private float lastX, lastY;
    private float downX, downY;
    private float lastSpan;
    private boolean panning;

    public ZoomTouchHandler(Context context) {
        // Distance in pixels a finger may move before a drag counts as a pan.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setZoomController(ZoomController zoomController) {
        this.zoomController = zoomController;
    }

    /**
     * Distance between the first two pointers; points at (0,0) and (30,40) give 50.
     */
    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (zoomController == null || v.getWidth() == 0 || v.getHeight() == 0) {
            // An unmeasured view has zero width or height, and the fractions below would divide by
            // it.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                panning = false;
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float newSpan = span(event);
                    // lastSpan is 0 right after a finger lift, so that move only sets a new
                    // baseline. A span going from 100 to 110 zooms by 1.1.
                    if (lastSpan > 0 && newSpan > 0) {
                        // Midpoint as a fraction of the view, so the view's centre gives 0.5 and
                        // 0.5.
                        float midX = (event.getX(0) + event.getX(1)) / 2 / v.getWidth();
                        float midY = (event.getY(0) + event.getY(1)) / 2 / v.getHeight();
                        zoomController.zoomAt(newSpan / lastSpan, midX, midY);
                    }
                    lastSpan = newSpan;
                } else {
                    float x = event.getX();
                    float y = event.getY();
                    // The slop is measured from the down point on each axis; once it is passed,
                    // panning stays on until the gesture ends.
                    if (!panning && (Math.abs(x - downX) > touchSlop || Math.abs(y - downY) > touchSlop)) {
                        panning = true;
                    }
                    if (panning) {
                        // Dragging the image right shows more of its left side, so pan moves back.
                        zoomController.pan(-(x - lastX) / v.getWidth(), -(y - lastY) / v.getHeight());
                    }
                    lastX = x;
                    lastY = y;
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Continue panning from the finger that stays down.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                lastX = event.getX(remaining);
                lastY = event.getY(remaining);
                // Forces a new baseline on the next two-finger move, so the jump in span when
                // pointers change does not zoom.
                lastSpan = 0;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                panning = false;
                lastSpan = 0;
                return true;
            default:
                return false;
        }
    }
}
