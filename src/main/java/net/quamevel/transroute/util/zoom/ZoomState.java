/*
 * Holds the pan centre, as fractions of the image size, and the zoom level. It marks itself
 * changed only when a setter receives a new value, and callers must run notifyObservers to deliver
 * the change.
 */
package net.quamevel.transroute.util.zoom;

import java.util.Observable;

public class ZoomState extends Observable {

    private float panX;
    private float panY;
    private float zoom;

    public float getPanX() {
        return panX;
    }

    public float scaleZoomBy(float dx) {
        // With a quotient above 1, the x axis keeps the full zoom and the y axis gets zoom divided
        // by the quotient. Below 1 the roles swap; for example, a quotient of 0.5 gives an x zoom
        // of zoom * 0.5 and a y zoom equal to zoom.
        return Math.min(zoom, zoom * dx);
    }

    public float getPanY() {
        return panY;
    }

    public float divideZoomBy(float dy) {
        return Math.min(zoom, zoom / dy);
    }

    public float getZoom() {
        return zoom;
    }

    public void setPanX(float panX) {
        if (panX != this.panX) {
            this.panX = panX;
            setChanged();
        }
    }

    public void setPanY(float panY) {
        if (panY != this.panY) {
            this.panY = panY;

            setChanged();
        }
    }

    public void setZoom(float zoom) {
        if (zoom != this.zoom) {
            this.zoom = zoom;
            setChanged();
        }

    }


}
