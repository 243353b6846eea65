package com.briravio.guoguo.babylib.utils.eventbus;

/**
 * An event on the app's event bus: its type code and an optional payload.
 */
public class MdlEventBus {
    public int eventType;
    public Object data;

    public MdlEventBus(int eventType) {
        this.eventType = eventType;
    }

    public MdlEventBus(int eventType, Object data) {
        this.eventType = eventType;
        this.data = data;
    }
}
