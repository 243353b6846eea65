package util;

import bus.EventBusHelper;

/**
 * Registers a screen on the app's one event bus (bus.EventBusHelper); a second registration of the
 * same object is ignored there.
 */
public class BusRegistrar {

    public void register(Object subscriber) {
        EventBusHelper.register(subscriber);
    }

    public void unregister(Object subscriber) {
        EventBusHelper.unregister(subscriber);
    }
}
