/*
 * Draws a bitmap scaled and panned according to a ZoomState, fitting the image to the view's
 * aspect ratio. It owns an AspectQuotient, which it refreshes in setImage and on each layout. It
 * also observes the ZoomState, so any notified zoom or pan change triggers a redraw. onDraw maps
 * the pan centre and per-axis zoom onto a source rectangle of the bitmap. It then trims both
 * rectangles wherever that source runs past the bitmap edges.
 */
package net.quamevel.transroute.util.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.Observable;
import java.util.Observer;

public class ImageZoomView extends View implements Observer {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Rect srcRect = new Rect();
    private final Rect dstRect = new Rect();
    private final AspectQuotient aspectQuotient = new AspectQuotient();
    private ZoomState zoomState;
    private Bitmap image;


    public ImageZoomView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectQuotient getAspectQuotient() {
        return aspectQuotient;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until both setImage and setZoomState have run.
        if (image == null || zoomState == null) {
            return;
        }

        float imageQuotient = aspectQuotient.getQuotient();
        int imageViewWidth = getWidth();
        int imageViewHeight = getHeight();
        int bitmapWidth = image.getWidth();
        int bitmapHeight = image.getHeight();
        float panX = zoomState.getPanX();
        float panY = zoomState.getPanY();
        // Per-axis zoom, in screen pixels per bitmap pixel. The quotient shrinks one axis so the
        // whole image fits at zoom 1. Example: an 800 by 400 bitmap in a 400 by 400 view gives
        // quotient 2. At zoom 1, zoomX = 1 * 400 / 800 = 0.5 and zoomY = min(1, 0.5) * 400 / 400 =
        // 0.5.
        float zoomX = zoomState.scaleZoomBy(imageQuotient) * imageViewWidth / bitmapWidth;
        float zoomY = zoomState.divideZoomBy(imageQuotient) * imageViewHeight / bitmapHeight;

        /* Set source rectangle (visible part of image). */
        srcRect.left = (int) (panX * bitmapWidth - imageViewWidth / (zoomX * 2));
        // The source is centred on the pan point and spans the view size divided by zoom. In the
        // example with pan 0.5, left = 400 - 400 = 0, right = 800, top = 200 - 400 = -200 and
        // bottom = 600.
        srcRect.top = (int) (panY * bitmapHeight - imageViewHeight / (zoomY * 2));
        srcRect.right = (int) (srcRect.left + imageViewWidth / zoomX);
        srcRect.bottom = (int) (srcRect.top + imageViewHeight / zoomY);

        /* Set destination rectangle. */
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = imageViewWidth;
        dstRect.bottom = imageViewHeight;

        /* Adjust source rectangle if it falls outside of image bounds. */
        if (srcRect.left < 0) {
            // Each source overrun is converted back to screen pixels and cut from the destination,
            // which leaves empty margins instead of stretching the image.
            dstRect.left += -srcRect.left * zoomX;
            srcRect.left = 0;
        }
        if (srcRect.right > bitmapWidth) {
            dstRect.right -= (srcRect.right - bitmapWidth) * zoomX;
            srcRect.right = bitmapWidth;
        }
        if (srcRect.top < 0) {
            // In the example, the 200-pixel overrun at top and at bottom becomes 100 screen pixels
            // each, so the image lands in rows 100 to 300.
            dstRect.top += -srcRect.top * zoomY;
            srcRect.top = 0;
        }
        if (srcRect.bottom > bitmapHeight) {
            dstRect.bottom -= (srcRect.bottom - bitmapHeight) * zoomY;
            srcRect.bottom = bitmapHeight;
        }
        canvas.drawBitmap(image, srcRect, dstRect, paint);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Recomputes the aspect ratio on every layout once an image is set. notifyObservers delivers only if
        // updateQuotient recorded a change.
        if (image != null) {
            aspectQuotient.updateQuotient(r - l, b - t, image.getWidth(), image.getHeight());
            aspectQuotient.notifyObservers();
        }
    }

    public void setImage(Bitmap bitmap) {
        this.image = bitmap;
        // Needs a non-null bitmap. Before the first layout the view size is 0 by 0, and onLayout
        // later recomputes the quotient from the real size.
        this.aspectQuotient.updateQuotient(getWidth(), getHeight(), image.getWidth(), image.getHeight());
        this.aspectQuotient.notifyObservers();
        invalidate();
    }

    public void setZoomState(ZoomState state) {
        // Detaching from the old state stops its notifications from redrawing this view. The new
        // state must not be null.
        if (zoomState != null) {
            zoomState.deleteObserver(this);
        }
        zoomState = state;
        zoomState.addObserver(this);
        invalidate();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Any notification just schedules a redraw, and the redraw rereads pan and zoom.
        invalidate();
    }
}
