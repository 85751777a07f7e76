package net.pelnonor.komutta.bus;

import com.b.a.b;
import com.b.a.i;

/**
 * The Enum BusProvider.
 */
public enum BusProvider {

    /**
     * The BUS instance.
     */
    BUS;

    /**
     * The bus.
     */
    private MainThreadBus bus = new MainThreadBus(i.a);

    /**
     * Get the bus instance.
     */
    public b getBus() {
        // Every caller gets this same instance, created once with the BUS constant.
        return bus;
    }

    /**
     * Helper method to post event to the BUS instance.
     *
     * @param event the event
     */
    public void post(Object event) {
        // Goes through MainThreadBus.c, so subscribers receive the event on the main thread
        // whatever thread posts it.
        bus.c(event);
    }

    /**
     * Register an object to respond on BUS event calls.
     *
     * @param event the subscriber
     */
    public void register(Object event) {
        bus.a(event);
    }

    /**
     * Unregister an object from the BUS.
     *
     * @param event the subscriber
     */
    public void unregister(Object event) {
        bus.b(event);
    }
}
