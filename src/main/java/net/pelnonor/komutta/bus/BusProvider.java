package net.pelnonor.komutta.bus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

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
    private MainThreadBus bus = new MainThreadBus(ThreadEnforcer.ANY);

    /**
     * Get the bus instance.
     */
    public Bus getBus() {
        // Every caller gets this same instance, created once with the BUS constant.
        return bus;
    }

    /**
     * Helper method to post event to the BUS instance.
     *
     * @param event the event
     */
    public void post(Object event) {
        // Goes through MainThreadBus.post, so subscribers receive the event on the main thread
        // whatever thread posts it.
        bus.post(event);
    }

    /**
     * Register an object to respond on BUS event calls.
     *
     * @param event the subscriber
     */
    public void register(Object event) {
        bus.register(event);
    }

    /**
     * Unregister an object from the BUS.
     *
     * @param event the subscriber
     */
    public void unregister(Object event) {
        bus.unregister(event);
    }
}
