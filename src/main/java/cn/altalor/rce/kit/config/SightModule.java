/*
 * Reaches an optional short-video message type and its UI through reflection, so none of those
 * classes is needed at compile time. Most helpers load the message class by name and act only when
 * the content's runtime class equals it exactly. They then call a getter by name and fall back to
 * a default (false, 0, an empty Uri or null) when the class is missing or a call fails.
 * copySightFile copies the local video to a time-named .mp4 in a folder on external storage and
 * asks the media scanner to index it.
 */
package cn.altalor.rce.kit.config;

import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;

import androidx.fragment.app.Fragment;

import cn.rongcloud.rce.lib.ITask;
import cn.rongcloud.rce.lib.log.RceLog;
import cn.altalor.rce.kit.R;

import io.rong.common.FileUtils;
import io.rong.imkit.utils.SystemUtils;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public class SightModule {

    private static final String TAG = SightModule.class.getSimpleName();
    private static final String SightTask = "cn.rongcloud.rce.SightTask";
    private static final String SIGHT_MESSAGE = "io.rong.message.SightMessage";
    private static final String SIGHT_MESSAGE_ITEM_PROVIDER = "io.rong.imkit.widget.provider.SightMessageItemProvider";
    private static final String sightViewPagerFragment = "io.rong.sight.SightViewPagerFragment";
    public static final String sightMessageObjectName = "RC:SightMsg";

    /**
     * Checks only the task class; false comes from the caught exception of Class.forName.
     */
    public static boolean isMounted() {
        try {
            Class taskClass = Class.forName(SightTask);
            if (taskClass != null) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns null when the class is missing, has no public no-argument constructor, or is not an
     * ITask.
     */
    public static ITask getTask() {
        try {
            Class cls = Class.forName(SightTask);
            Constructor constructor = cls.getConstructor();
            return (ITask) constructor.newInstance();
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSightDownloaded(MessageContent content) {
        boolean exists = false;
        try {
            if (content != null) {
                Class sightMessageClass = Class.forName(SIGHT_MESSAGE);
                if (content.getClass().equals(sightMessageClass)) {
                    Method localPathMethod = content.getClass().getMethod("getLocalPath");
                    String localPath = localPathMethod.invoke(content).toString();
                    if (localPath.startsWith("file://")) {
                        localPath = localPath.substring("file://".length());
                    }
                    exists = new File(localPath).exists();
                }
            }
        } catch (Exception e) {
            RceLog.e(TAG, "isSightDownloaded Exception: " + e.getMessage());
        }
        return exists;
    }

    /**
     * Returns null when the class is absent; the raw assignment is unchecked and assumes the class
     * extends MessageContent.
     */
    public static Class<? extends MessageContent> getSightMessageClass() {
        Class sightMessageClass = null;
        try {
             sightMessageClass = Class.forName(SIGHT_MESSAGE);
        } catch (Exception e) {
            RceLog.e(TAG, "isSightDownloaded Exception: " + e.getMessage());
        }
        return sightMessageClass;
    }

    /**
     * Builds a fresh provider on every call through its public no-argument constructor; failures
     * are logged and give null.
     */
    public static IContainerItemProvider.MessageProvider getSightMessageItemProvider(){
        IContainerItemProvider.MessageProvider messageProvider = null;
        try {
            Class sightMessageItemProviderClass = Class.forName(SIGHT_MESSAGE_ITEM_PROVIDER);
            Constructor constructor = sightMessageItemProviderClass.getConstructor();
            messageProvider = (IContainerItemProvider.MessageProvider) constructor.newInstance();
            return messageProvider;
        } catch (Exception e) {
            RceLog.e(TAG, "getSightMessageItemProviderClass Exception: " + e.getMessage());
        }
        return messageProvider;
    }

    /**
     * Passing null as the destination makes the overload below fall back to getSightSavePath.
     */
    public static void copySightFile(MessageContent messageContent, Activity activity) {
        copySightFile(messageContent, null, activity);
    }

    /**
     * The copy is named with the current time in milliseconds plus .mp4. The destination path gets
     * a trailing separator before the copy call, and the scan below rebuilds the same full path.
     */
    public static void copySightFile(MessageContent messageContent, File destinationFile, Activity activity) {
        String localPath = "";
        try {
            if (messageContent != null) {
                Class sightMessageClass = Class.forName(SIGHT_MESSAGE);
                if (messageContent.getClass().equals(sightMessageClass)) {

                    Method localPathMethod = messageContent.getClass().getMethod("getLocalPath");
                    localPath = localPathMethod.invoke(messageContent).toString();
                    if (localPath.startsWith("file://")) {
                        localPath = localPath.substring("file://".length());
                    }
                    File file = new File(localPath);
                    if (destinationFile == null) {
                        destinationFile = getSightSavePath(activity);
                    }
                    String newFileName = System.currentTimeMillis() + ".mp4";
                    file = FileUtils.copyFile(file, destinationFile.getPath() + File.separator, newFileName);

                    // Only a copy that exists is scanned, which makes it visible to media apps;
                    // FileUtils.copyFile returning null skips the scan.
                    if (file != null && file.exists()) {
                        MediaScannerConnection.scanFile(activity, new String[]{destinationFile.getPath() + File.separator + newFileName}, null, null);
                    }
                }
            }
        } catch (Exception e) {
            RceLog.e(TAG, "copySightFile Exception: " + e.getMessage());
        }
    }

    /**
     * The result is the external storage root plus the default saved-path string plus the app name
     * and a separator. When the app name is null, the folder is the default saved path alone, and
     * it is created if missing.
     */
    private static File getSightSavePath(Context context) {
        File sdRoot = Environment.getExternalStorageDirectory();
        String dir = context.getString(R.string.rc_image_default_saved_path);
        StringBuilder path = new StringBuilder(dir);
        String appName = SystemUtils.getAppName(context);

        if (appName != null) {
            path.append(appName).append(File.separator);
        }

        dir = path.toString();

        File destDir = new File(sdRoot, dir);
        if (!destDir.exists()) {
            destDir.mkdirs();
        }

        return destDir;
    }

    /**
     * The cast unboxes an Integer result; other content types and failures return 0.
     */
    public static int getSightDuration(MessageContent messageContent) {
        int duration = 0;
        try {
            if (messageContent != null) {
                Class sightMessageClass = Class.forName(SIGHT_MESSAGE);
                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method durationMethod = messageContent.getClass().getMethod("getDuration");
                    return (int) durationMethod.invoke(messageContent);
                }
            }
        } catch (Exception e) {
            RceLog.e(TAG, "isSightDownloaded Exception: " + e.getMessage());
        }
        return duration;
    }

    /**
     * The default is Uri.parse(""), not null, for other content or failures; a getter that itself
     * returns null still passes null through.
     */
    public static Uri getSightThumbUri(MessageContent messageContent) {
        Uri uri = Uri.parse("");
        try {
            if (messageContent != null) {
                Class sightMessageClass = Class.forName(SIGHT_MESSAGE);
                if (messageContent.getClass().equals(sightMessageClass)) {
                    Method thumbUriMethod = messageContent.getClass().getMethod("getThumbUri");
                    return (Uri) thumbUriMethod.invoke(messageContent);
                }
            }
        } catch (Exception e) {
            RceLog.e(TAG, "isSightDownloaded Exception: " + e.getMessage());
        }
        return uri;
    }

    /**
     * Calls the static factory newInstance(int, Message) by reflection, ignoring the receiver; a
     * missing class or method gives null.
     */
    public static Fragment getSightViewPagerFragment(int type, Message message){
        Fragment fragment = null;
        try {
            Class cls = Class.forName(sightViewPagerFragment);
            Method method = cls.getMethod("newInstance", int.class, Message.class);
            fragment = (Fragment) method.invoke(cls, type, message);
        }catch (Exception e){
            RceLog.e(TAG, "getSightViewPagerFragment Exception: " + e.getMessage());
        }
        return fragment;
    }
}
