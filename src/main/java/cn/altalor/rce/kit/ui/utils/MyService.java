/*
 * A started service that fetches a token with one authenticated GET each time it receives a start
 * command. On success it stores the token's result under the key "Token" through SPUtils. On
 * success or error it stops itself for that start ID. It does not support binding.
 */
package cn.altalor.rce.kit.ui.utils;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import io.rong.callkit.util.SPUtils;

/**
 * 获取并保存 token 的服务
 */
public class MyService extends Service {

    /**
     * Captured in onStartCommand so that the callback, which runs later on the main thread, can
     * pass it to SPUtils.
     */
    private Application application;

    @Override
    public IBinder onBind(Intent intent) {

        return null;
    }

    public MyService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {


        Log.e("ContentValues", "getToken:--------------------- 执行了一次");
        application = getApplication();
        // 获取，更新token
        HttpUtils.getInstance().get("/api/apps/getLdapToken", new HttpUtils.DataCallBack<TokenBean>() {
            @Override
            public void onSuccess(TokenBean tokenBean) {

                SPUtils.put(application, "Token", tokenBean.getResult());
                // stopSelf(startId) stops the service only if no later start command has arrived,
                // so a newer fetch keeps it running until that fetch ends.
                stopSelf(startId);
            }

            @Override
            public void onError(int code, String message) {

                stopSelf(startId);
            }
        });

        // Not sticky: if the process is killed before the response arrives, the service is not
        // restarted and the fetch is not retried.
        return Service.START_NOT_STICKY;
    }

}
