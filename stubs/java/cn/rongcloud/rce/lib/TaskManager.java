package cn.rongcloud.rce.lib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.rongcloud.rce.lib.log.RceLog;
import cn.rongcloud.rce.lib.model.AppVersionInfo;

/**
 * Stand-in for the enterprise SDK's entry point: init loads the cached login and joins the IM
 * client; addTask registers further tasks (their onInit runs at once); the UI handler delivers
 * callbacks on the main thread.
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    private static final TaskManager sInstance = new TaskManager();

    private TaskDispatcher dispatcher = new TaskDispatcher();
    private Handler uiHandler;
    private Context context;

    public interface SyncConfigCallback {
        void onSuccessSyncConfig();

        void onFailSyncConfig(RceErrorCode errorCode);
    }

    public static TaskManager getInstance() {
        return sInstance;
    }

    /**
     * Starts the SDK for the application. A new application (a test host starts one per test)
     * starts afresh, without the tasks, routers and observers of the one before.
     */
    public void init(Context context) {
        this.context = context.getApplicationContext();
        dispatcher = new TaskDispatcher();
        CacheTask.getInstance().init(this.context);
        IMTask.getInstance().init();
    }

    public void addTask(ITask task) {
        dispatcher.register(context, task);
    }

    public synchronized Handler getUiHandler() {
        if (uiHandler == null) {
            uiHandler = new Handler(Looper.getMainLooper());
        }
        return uiHandler;
    }

    /**
     * Reads the directory with its feature configuration unless it is already loaded, and answers
     * on the main thread.
     */
    public void syncConfigIfNeed(final SyncConfigCallback callback) {
        boolean loaded;
        try {
            Directory.get();
            loaded = true;
        } catch (RuntimeException e) {
            RceLog.e(TAG, "directory not loaded: " + e);
            loaded = false;
        }
        final boolean success = loaded;
        getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccessSyncConfig();
                } else {
                    callback.onFailSyncConfig(RceErrorCode.CONFIG_UNAVAILABLE);
                }
            }
        });
    }

    /**
     * The newest published app version, from the directory.
     */
    public void getAppVersionInfo(Callback<AppVersionInfo> callback) {
        AppVersionInfo info = Directory.get().appVersion();
        if (info != null) {
            callback.onSuccess(info);
        } else {
            callback.onFail(RceErrorCode.NOT_FOUND);
        }
    }

    TaskDispatcher getDispatcher() {
        return dispatcher;
    }
}
