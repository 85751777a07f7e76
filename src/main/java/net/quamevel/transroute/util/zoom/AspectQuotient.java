/*
 * Holds the image aspect ratio divided by the view aspect ratio. It flags a change only when a new
 * value differs, and callers must run notifyObservers to deliver it.
 */
package net.quamevel.transroute.util.zoom;

import java.util.Observable;

public class AspectQuotient extends Observable {

    private float quotient;

    public float getQuotient() {
        return quotient;
    }

    public void updateQuotient(float viewWidth, float viewHeight, float imageWidth, float imageHeight) {
        // Example: an 800 by 400 image in a 400 by 400 view gives 2 / 1 = 2.
        float quotient = (imageWidth / imageHeight) / (viewWidth / viewHeight);
        if(quotient != this.quotient) {
            this.quotient = quotient;
            setChanged();
        }
    }
}
