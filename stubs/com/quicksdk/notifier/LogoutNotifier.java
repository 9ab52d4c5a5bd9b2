/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk.notifier;

public interface LogoutNotifier {
    void onSuccess();

    void onFailed(String code, String error);
}
