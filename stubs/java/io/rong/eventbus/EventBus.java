package io.rong.eventbus;

/**
 * Stand-in for the IM SDK's event bus: the served event bus, which delivers to public
 * onEvent / onEventMainThread (and ...BackgroundThread, ...Async) methods by name and keeps
 * sticky events.
 */
public class EventBus extends de.greenrobot.event.EventBus {

    private static final EventBus sDefault = new EventBus();

    public static EventBus getDefault() {
        return sDefault;
    }
}
