package io.rong.imkit.manager;

/**
 * Stand-in for the IM UI kit's unread observer: told the unread total of the conversation types
 * it was registered for whenever it changes.
 */
public interface IUnReadMessageObserver {
    void onCountChanged(int count);
}
