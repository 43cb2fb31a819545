package io.rong.imlib.destruct;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the IM SDK's self-destruct countdowns: one per message, ticking each second on
 * the main thread; at zero the message is deleted from the client.
 */
public class DestructionTaskManager {

    private static final DestructionTaskManager sInstance = new DestructionTaskManager();

    private final Map<Integer, Task> tasks = new HashMap<>();

    public static DestructionTaskManager getInstance() {
        return sInstance;
    }

    public interface OnOverTimeChangeListener {
        /** Seconds left for the message, once a second. */
        void onOverTimeChanged(int messageId, long leftTime);

        /** The message was deleted. */
        void onMessageDestruct(int messageId);
    }

    /**
     * Counts down delay seconds for the message. A message already counting down keeps its
     * countdown and reports to the new listener. tag names the screen asking.
     */
    public synchronized void createTask(Message message, OnOverTimeChangeListener listener, long delay, String tag) {
        Task task = tasks.get(message.getMessageId());
        if (task != null) {
            task.listener = listener;
            return;
        }
        task = new Task(message.getMessageId(), listener, delay);
        tasks.put(message.getMessageId(), task);
        task.handler.postDelayed(task, 1000);
    }

    private class Task implements Runnable {
        private final int messageId;
        private final Handler handler = new Handler(Looper.getMainLooper());
        private OnOverTimeChangeListener listener;
        private long left;

        Task(int messageId, OnOverTimeChangeListener listener, long left) {
            this.messageId = messageId;
            this.listener = listener;
            this.left = left;
        }

        @Override
        public void run() {
            left--;
            if (left > 0) {
                listener.onOverTimeChanged(messageId, left);
                handler.postDelayed(this, 1000);
                return;
            }
            synchronized (DestructionTaskManager.this) {
                tasks.remove(messageId);
            }
            RongIMClient.getInstance().deleteMessages(new int[]{messageId}, null);
            listener.onMessageDestruct(messageId);
        }
    }
}
