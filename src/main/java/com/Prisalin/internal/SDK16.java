package com.Prisalin.internal;

import android.annotation.TargetApi;
import android.view.View;

/**
 * This class contains all butler-related interaction with public APIs specific
 * to Android 4.1 (API Level 16). The main reason this class exists is to
 * prevent {@link NoClassDefFoundError} being thrown on older devices.
 * Specifically: This class uses APIs which are only present in Android 4.1 and
 * newer.
 */
@TargetApi(16)
public class SDK16 {

    /**
     * @see View#postOnAnimation(Runnable)
     */
    public static void postOnAnimation(View view, Runnable runnable) {
        // Callers must check the SDK level first, because View.postOnAnimation does not exist
        // below API 16.
        view.postOnAnimation(runnable);
    }
}
