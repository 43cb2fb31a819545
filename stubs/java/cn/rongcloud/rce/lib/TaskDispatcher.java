package cn.rongcloud.rce.lib;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the enterprise SDK's task dispatcher: keeps the registered tasks and passes the
 * lifecycle calls (init, logout) on to each of them.
 */
public class TaskDispatcher {
    private final List<ITask> tasks = new CopyOnWriteArrayList<>();

    void register(Context context, ITask task) {
        tasks.add(task);
        task.onInit(context, this);
    }

    void dispatchLogout() {
        for (ITask task : tasks) {
            task.onLogout();
        }
    }
}
