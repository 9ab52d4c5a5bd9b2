/*
 * Sends debug messages to Android's log, all under one fixed tag.
 */
package com.evtalix.channel;

import android.util.Log;

public class Logger {
    private static final String TAG="channel_log:";
    public static void d(String message){
        Log.d(TAG,message);
    }
}
