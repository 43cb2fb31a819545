/*
 * Holds TopicEvent, a small event whose single flag is set at construction and read through
 * isActive.
 */
package cn.altalor.rce.kit.ui.utils;

public class MainEvent {
    public static class TopicEvent {
        boolean isActive;
        public TopicEvent(boolean isActive){
            this.isActive=isActive;
        };

        public boolean isActive() {
            return isActive;
        }
    }


}
