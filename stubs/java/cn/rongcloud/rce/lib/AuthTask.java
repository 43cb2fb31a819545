package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.LoginInfo;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the enterprise SDK's login: login accepts an account of the directory with its
 * stored password, fills CacheTask (user id, cookie, own staff entry) and connects the IM client;
 * loginWithCache does the same from the cached login; logout tells the tasks, disconnects, clears
 * the cache and reports the user inactive. Observers are called on the main thread.
 */
public class AuthTask {
    private static final AuthTask sInstance = new AuthTask();

    private final List<LoginStateObserver> observers = new CopyOnWriteArrayList<>();

    public interface LoginStateObserver {
        /** The directory accepted the login. */
        void onLoginSuccess();

        void onLoginFailure(RceErrorCode errorCode, LoginInfo loginInfo);

        /** The user logged out. */
        void onInactive();

        /** The cached login is no longer valid; the user has to sign in again. */
        void onReLogin(ITask.ReLoginType reLoginType);

        /** The IM client is connected for the signed-in user. */
        void onConnectSuccess();
    }

    private interface Notice {
        void tell(LoginStateObserver observer);
    }

    public static AuthTask getInstance() {
        return sInstance;
    }

    public void addLoginStateObserver(LoginStateObserver observer) {
        observers.add(observer);
    }

    /**
     * Signs in with an account name and password of the directory. The callback gets the login
     * (user id) once the IM client is connected.
     */
    public void login(String account, String password, final SimpleResultCallback<LoginInfo> callback) {
        Directory.Account entry = Directory.get().findAccount(account);
        if (entry == null || !entry.password.equals(password)) {
            final RceErrorCode code = entry == null ? RceErrorCode.ACCOUNT_NOT_FOUND : RceErrorCode.PASSWORD_WRONG;
            final LoginInfo attempt = new LoginInfo(null);
            notifyObservers(new Notice() {
                @Override
                public void tell(LoginStateObserver observer) {
                    observer.onLoginFailure(code, attempt);
                }
            });
            callback.onFail(code);
            return;
        }
        CacheTask.getInstance().saveLogin(entry.userId, entry.cookie(), entry.mobileAccess, Directory.get().findStaff(entry.userId));
        connect(new LoginInfo(entry.userId), callback);
    }

    /**
     * Signs in again with the cached login, as after a restart. A cached login whose account is
     * gone or whose cookie no longer matches is cleared and the observers are asked to re-login.
     */
    public void loginWithCache() {
        CacheTask cache = CacheTask.getInstance();
        Directory.Account entry = Directory.get().findAccountByUserId(cache.getUserId());
        final ITask.ReLoginType reason = entry == null ? ITask.ReLoginType.ACCOUNT_REMOVED
                : !entry.cookie().equals(cache.getCookie()) ? ITask.ReLoginType.COOKIE_EXPIRED : null;
        if (reason != null) {
            cache.clear();
            notifyObservers(new Notice() {
                @Override
                public void tell(LoginStateObserver observer) {
                    observer.onReLogin(reason);
                }
            });
            return;
        }
        connect(new LoginInfo(entry.userId), null);
    }

    private void connect(final LoginInfo loginInfo, final SimpleResultCallback<LoginInfo> callback) {
        notifyObservers(new Notice() {
            @Override
            public void tell(LoginStateObserver observer) {
                observer.onLoginSuccess();
            }
        });
        IMTask.getInstance().connect(loginInfo.getUserId(), new Callback<String>() {
            @Override
            public void onSuccess(String userId) {
                notifyObservers(new Notice() {
                    @Override
                    public void tell(LoginStateObserver observer) {
                        observer.onConnectSuccess();
                    }
                });
                if (callback != null) {
                    callback.onSuccess(loginInfo);
                }
            }

            @Override
            public void onFail(final RceErrorCode errorCode) {
                notifyObservers(new Notice() {
                    @Override
                    public void tell(LoginStateObserver observer) {
                        observer.onLoginFailure(errorCode, loginInfo);
                    }
                });
                // Only a fresh login passes a callback; its half-made login is not kept.
                if (callback != null) {
                    CacheTask.getInstance().clear();
                    callback.onFail(errorCode);
                }
            }
        });
    }

    /**
     * Logs out: the tasks hear of it first (while the IM client is still connected), then the IM
     * client disconnects and the cached login is cleared.
     */
    public void logout(SimpleResultCallback<Boolean> callback) {
        TaskManager.getInstance().getDispatcher().dispatchLogout();
        IMTask.getInstance().disconnect();
        CacheTask.getInstance().clear();
        notifyObservers(new Notice() {
            @Override
            public void tell(LoginStateObserver observer) {
                observer.onInactive();
            }
        });
        if (callback != null) {
            callback.onSuccess(true);
        }
    }

    private void notifyObservers(final Notice notice) {
        TaskManager.getInstance().getUiHandler().post(new Runnable() {
            @Override
            public void run() {
                for (LoginStateObserver observer : observers) {
                    notice.tell(observer);
                }
            }
        });
    }
}
