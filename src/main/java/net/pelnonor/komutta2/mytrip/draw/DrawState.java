/*
 * Holds one drawing mode; DRAW is the only value, and mode stays null until setMode is called.
 */
package net.pelnonor.komutta2.mytrip.draw;

public class DrawState {
    private DrawMode mode;

    public DrawMode getMode() {
        return mode;
    }

    public void setMode(DrawMode mode) {
        this.mode = mode;
    }

    public enum DrawMode {
        DRAW
    }
}
