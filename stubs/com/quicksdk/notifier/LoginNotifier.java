/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk.notifier;

import com.quicksdk.entity.UserInfo;

public interface LoginNotifier {
    void onSuccess(UserInfo userInfo);

    void onCancel();

    void onFailed(String code, String info);
}
