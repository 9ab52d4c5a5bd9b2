/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk.notifier;

public interface PayNotifier {
    void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams);

    void onCancel(String cpOrderID);

    void onFailed(String cpOrderID, String code, String errorMsg);
}
