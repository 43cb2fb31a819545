package cn.altalor.rce.kit.ui.pin;

import java.util.List;

/**
 * Events of the pin screens.
 */
public class PinEvent {

    /** These pins were all confirmed at once. */
    public static class PinConfirmAllEvent {
        private final List<String> pinUids;

        public PinConfirmAllEvent(List<String> pinUids) {
            this.pinUids = pinUids;
        }

        public List<String> getPinUids() {
            return pinUids;
        }
    }

    /** The signed-in user's name or portrait changed, so pin rows showing them need redrawing. */
    public static class PinUserInfoChangeEvent {
    }
}
