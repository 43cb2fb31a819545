package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.StaffInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the enterprise SDK's user task: staff entries from the directory, and changes to
 * the signed-in user's own entry, which the staff observers hear of on the main thread.
 */
public class UserTask {
    private static final UserTask sInstance = new UserTask();

    private final List<StaffChangedObserver> observers = new CopyOnWriteArrayList<>();

    public interface StaffChangedObserver {
        void onChanged(StaffInfo staffInfo);
    }

    public static UserTask getInstance() {
        return sInstance;
    }

    public void getStaffInfo(String userId, SimpleResultCallback<StaffInfo> callback) {
        StaffInfo info = Directory.get().findStaff(userId);
        if (info != null) {
            callback.onSuccess(info);
        } else {
            callback.onFail(RceErrorCode.NOT_FOUND);
        }
    }

    /**
     * The users whose name, alias, mobile or staff number contains the keyword, ignoring case.
     */
    public void searchStaff(String keyword, SimpleResultCallback<List<StaffInfo>> callback) {
        String key = keyword.toLowerCase(Locale.ROOT);
        List<StaffInfo> found = new ArrayList<>();
        for (StaffInfo staff : Directory.get().allStaff()) {
            for (String field : new String[]{staff.getName(), staff.getAlias(), staff.getMobile(), staff.getStaffNo()}) {
                if (field != null && field.toLowerCase(Locale.ROOT).contains(key)) {
                    found.add(staff);
                    break;
                }
            }
        }
        callback.onSuccess(found);
    }

    /**
     * Reads the entry from the directory itself rather than from the login cache.
     */
    public void getStaffInfoFromServer(String userId, SimpleResultCallback<StaffInfo> callback) {
        getStaffInfo(userId, callback);
    }

    /**
     * Stores the signed-in user's changed entry in the directory and the login cache and tells
     * the staff observers.
     */
    public void updateCurrentUserInfo(final StaffInfo staffInfo) {
        Directory.get().updateStaff(staffInfo);
        CacheTask.getInstance().setMyStaffInfo(staffInfo);
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (StaffChangedObserver observer : observers) {
                    observer.onChanged(staffInfo);
                }
            }
        });
    }

    public void addStaffChangedObserverObserver(StaffChangedObserver observer) {
        observers.add(observer);
    }

    public void removeStaffChangedObserver(StaffChangedObserver observer) {
        observers.remove(observer);
    }
}
