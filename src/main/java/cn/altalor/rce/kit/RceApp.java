package cn.altalor.rce.kit;

import android.app.Application;

import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.TaskManager;
import cn.altalor.rce.kit.badge.BadgeHandler;
import cn.altalor.rce.kit.config.ContactCardModule;
import cn.altalor.rce.kit.config.MomentModule;
import cn.altalor.rce.kit.config.RecognizerModule;
import cn.altalor.rce.kit.config.SightModule;
import cn.altalor.rce.kit.provider.ProviderConfig;
import cn.altalor.rce.kit.tasks.SecretChatTask;
import cn.altalor.rce.kit.ui.contact.StaffDetailActivity;

import io.rong.imkit.RongIM;

/**
 * The application: starts the IM kit and the enterprise SDK, registers the app's tasks (the
 * secret chat task and whichever optional module tasks are present) and joins the activity
 * tracking, the kit's providers and the launcher badge.
 */
public class RceApp extends Application {

    private static RceApp instance;

    public static RceApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The kit first: the SDK's IM task hangs its send, receive, connection and
        // conversation-click listeners on it when TaskManager starts.
        RongIM.init(this);
        RongIM.setConversationBehaviorListener(StaffDetailActivity.PORTRAIT_CLICK);
        TaskManager.getInstance().init(this);
        TaskManager.getInstance().addTask(SecretChatTask.getInstance());
        // Optional modules are looked up by class name; an absent one gives null.
        for (ITask task : new ITask[]{MomentModule.getTask(), SightModule.getTask(),
                ContactCardModule.getTask(), RecognizerModule.getTask()}) {
            if (task != null) {
                TaskManager.getInstance().addTask(task);
            }
        }
        ActivityLifecycleManager.getInstance().init(this);
        ProviderConfig.init(this);
        BadgeHandler.init(this);
    }
}
