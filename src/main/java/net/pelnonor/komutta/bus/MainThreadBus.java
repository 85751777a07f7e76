/*
 * Makes every post reach subscribers on the main thread: a post made on the main looper is
 * dispatched at once, and a post from any other thread is queued to a handler bound to the main
 * looper.
 */
package net.pelnonor.komutta.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Bus that always delivers posted events on the main thread.
 */
public class MainThreadBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MainThreadBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    public MainThreadBus() {
        super();
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // MainThreadBus.super reaches Bus.post directly from inside the Runnable,
                    // skipping this override's thread check.
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
