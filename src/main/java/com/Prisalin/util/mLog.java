/*
 * Wraps android.util.Log at verbose, error, debug and info levels, writing each message only when
 * Globales.isDebug() returns true; otherwise each call does nothing.
 */
package com.Prisalin.util;

import android.util.Log;

import com.Prisalin.Globales;

public class mLog {
    public static void SendLog(String TAG, String Data) {
        if (Globales.isDebug())
            Log.v(TAG, Data);
    }

    public static void SendLog_e(String TAG, String Data) {
        if (Globales.isDebug())
            Log.e(TAG, Data);
    }

    public static void SendLog_d(String TAG, String Data) {
        if (Globales.isDebug())
            Log.d(TAG, Data);
    }

    public static void SendLog_i(String TAG, String Data) {
        if (Globales.isDebug())
            Log.i(TAG, Data);

    }
}
