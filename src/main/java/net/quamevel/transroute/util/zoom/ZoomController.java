/*
 * Changes a ZoomState in response to pan and zoom gestures and keeps it within limits. Zoom stays
 * between 1 and 16, and pan stays where the visible window remains inside the image. It observes
 * the AspectQuotient it is given and clamps again when that ratio changes. setAspectQuotient must
 * be called before pan or zoomAt. Each gesture method ends with notifyObservers, which is how its
 * changes reach the state's observers.
 */
package net.quamevel.transroute.util.zoom;

import java.util.Observable;
import java.util.Observer;

public class ZoomController implements Observer {

    private final ZoomState zoomState;
    private AspectQuotient aspectQuotient;

    public ZoomController() {
        zoomState = new ZoomState();
    }

    private float edgeMargin(float scaleRatio) {
        // Half of the image share hidden at this axis zoom. At zoom 2 only half the image is
        // visible, so the centre may move 0.25 either side of 0.5. At or below zoom 1 the margin
        // is 0, and pan stays at 0.5.
        return (float) Math.max(0, 0.5 * ((scaleRatio - 1) / scaleRatio));
    }

    private void clampZoom() {
        if (zoomState.getZoom() < 1.0f) {
            zoomState.setZoom(1.0f);
            return;
        }
        if (zoomState.getZoom() > 16.0f) {
            zoomState.setZoom(16.0f);
            return;
        }
    }

    private void clampPan() {
        float dx = zoomState.scaleZoomBy(aspectQuotient.getQuotient());
        float dy = zoomState.divideZoomBy(aspectQuotient.getQuotient());
        float minX = 0.5f - edgeMargin(dx);
        float maxX = 0.5f + edgeMargin(dx);
        float minY = 0.5f - edgeMargin(dy);
        float maxY = 0.5f + edgeMargin(dy);
        if(zoomState.getPanX() < minX) {
            zoomState.setPanX(minX);
        }
        if(zoomState.getPanX() > maxX) {
            zoomState.setPanX(maxX);
        }
        if(zoomState.getPanY() < minY) {
            zoomState.setPanY(minY);
        }
        if(zoomState.getPanY() > maxY) {
            zoomState.setPanY(maxY);
        }

    }

    public ZoomState getZoomState() {
        return zoomState;
    }

    public void setAspectQuotient(AspectQuotient aspect) {
        if (aspectQuotient != null) {
            aspectQuotient.deleteObserver(this);
        }
        aspectQuotient = aspect;
        aspectQuotient.addObserver(this);
    }

    public void pan(float dx, float dy) {
        float qoutient = aspectQuotient.getQuotient();
        // Divides the movement by the axis zoom, so at axis zoom 2 a dx of 0.1 moves panX by 0.05.
        zoomState.setPanX(zoomState.getPanX() + dx / zoomState.scaleZoomBy(qoutient));
        zoomState.setPanY(zoomState.getPanY() + dy / zoomState.divideZoomBy(qoutient));
        clampPan();
        zoomState.notifyObservers();
    }

    public void zoomAt(float ratio, float posX, float posY) {
        float quotient = aspectQuotient.getQuotient();
        float panDeltaX1 = zoomState.scaleZoomBy(quotient);
        float panDeltaY1 = zoomState.divideZoomBy(quotient);


        zoomState.setZoom(zoomState.getZoom() * ratio);
        // Clamping before reading the new axis zooms keeps the pan shift consistent with the zoom
        // actually applied.
        clampZoom();
        float panDeltaX2 = zoomState.scaleZoomBy(quotient);
        float panDeltaY2 = zoomState.divideZoomBy(quotient);

        // Shifts pan so the point at posX stays under the same screen spot. For example, with
        // quotient 1, zoom going from 1 to 2, posX 1 and panX 0.5, panX becomes 0.5 + 0.5 * (1 -
        // 0.5) = 0.75, which is the new right limit.
        zoomState.setPanX(zoomState.getPanX() + (posX - 0.5f) * ((1 / panDeltaX1) - (1 / panDeltaX2)));
        zoomState.setPanY(zoomState.getPanY() + (posY - 0.5f) * ((1 / panDeltaY1) - (1 / panDeltaY2)));
        clampPan();
        zoomState.notifyObservers();

    }

    @Override
    public void update(Observable observable, Object data) {
        // ZoomState fields start at 0, so the first aspect change lifts zoom to 1 and pan to 0.5.
        // These calls only flag changes; the changes reach ZoomState observers at the next
        // notifyObservers.
        clampZoom();
        clampPan();
    }
}
