package cn.altalor.rce.kit.ui.message;

/**
 * Events of the notice center.
 */
public class TodoNoticeEvent {

    /** The read state of todos or notices changed, so the unread count should be asked again. */
    public static class UnReadCountEvent {
    }
}
