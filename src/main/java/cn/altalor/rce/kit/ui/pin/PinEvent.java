package cn.altalor.rce.kit.ui.pin;

import java.util.List;

/**
 * Events of the pin screens.
 */
public class PinEvent {

    /** These pins were all confirmed at once. */
    public static class PinConfirmAllEvent {
        /** The pin screens reload all pins, so the ids are not kept. */
        public PinConfirmAllEvent(List<String> pinUids) {
        }
    }

    /** The signed-in user's name or portrait changed, so pin rows showing them need redrawing. */
    public static class PinUserInfoChangeEvent {
    }
}
