/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.quicksdk.notifier.ExitNotifier;

/** Init, exit and the lifecycle calls. Init succeeds when both the product code and key are given. */
public class Sdk {
    private static final Sdk INSTANCE = new Sdk();

    public static Sdk getInstance() {
        return INSTANCE;
    }

    public void init(Activity activity, String productCode, String productKey) {
        Log.d("QuickSDK", "init:productCode=" + productCode + ",productKey=" + productKey);
        // The real SDK checks the pair with its service; here any non-empty pair succeeds.
        if (productCode == null || productCode.isEmpty() || productKey == null || productKey.isEmpty()) {
            QuickSDK.getInstance().getInitNotifier().onFailed("product code or key missing", "");
        } else {
            QuickSDK.getInstance().getInitNotifier().onSuccess();
        }
    }

    public boolean isSDKShowExitDialog() {
        // Fixed false here; the real SDK answers per channel.
        return false;
    }

    public void exit(Activity activity) {
        Log.d("QuickSDK", "exit");
        // Nothing to answer before the game registers its exit notifier.
        ExitNotifier notifier = QuickSDK.getInstance().getExitNotifier();
        if (notifier != null) {
            notifier.onSuccess();
        }
    }

    public void onCreate(Activity activity) {
        Log.d("QuickSDK", "onCreate");
    }

    public void onStart(Activity activity) {
        Log.d("QuickSDK", "onStart");
    }

    public void onRestart(Activity activity) {
        Log.d("QuickSDK", "onRestart");
    }

    public void onResume(Activity activity) {
        Log.d("QuickSDK", "onResume");
    }

    public void onPause(Activity activity) {
        Log.d("QuickSDK", "onPause");
    }

    public void onStop(Activity activity) {
        Log.d("QuickSDK", "onStop");
    }

    public void onDestroy(Activity activity) {
        Log.d("QuickSDK", "onDestroy");
    }

    public void onNewIntent(Intent intent) {
        Log.d("QuickSDK", "onNewIntent");
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d("QuickSDK", "onActivityResult:" + requestCode + "," + resultCode);
    }
}
