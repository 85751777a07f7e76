/*
 * Callback with a single no-argument method that signals completion and carries no result.
 */
package net.pelnonor.komutta;

public interface DoneListener {
    public void onDone();
}
