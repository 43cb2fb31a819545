package io.rong.imlib.destruct;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the IM SDK's outgoing buffer for burn commands: holds messages until the client is
 * connected and sends them in order.
 */
public class MessageBufferPool {

    private static final MessageBufferPool sInstance = new MessageBufferPool();

    private final List<Message> buffer = new ArrayList<>();

    public static MessageBufferPool getInstance() {
        return sInstance;
    }

    public void putMessageInBuffer(Message message) {
        synchronized (this) {
            buffer.add(message);
        }
        flush();
    }

    /**
     * Sends everything buffered while connected; otherwise keeps it for the next connect.
     */
    public void flush() {
        List<Message> pending;
        synchronized (this) {
            if (RongIMClient.getInstance().getCurrentConnectionStatus()
                    != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                return;
            }
            pending = new ArrayList<>(buffer);
            buffer.clear();
        }
        for (Message message : pending) {
            RongIMClient.getInstance().sendMessage(message, null);
        }
    }
}
