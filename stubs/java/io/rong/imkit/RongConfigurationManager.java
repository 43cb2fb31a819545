package io.rong.imkit;

import android.content.Context;

/**
 * Stand-in for the IM UI kit's configuration manager: gives activities the context their
 * resources resolve through. The kit follows the system language, so the context handed in
 * already carries the right configuration and is returned as it is.
 */
public class RongConfigurationManager {

    private static final RongConfigurationManager sInstance = new RongConfigurationManager();

    public static RongConfigurationManager getInstance() {
        return sInstance;
    }

    public Context getConfigurationContext(Context newBase) {
        return newBase;
    }
}
