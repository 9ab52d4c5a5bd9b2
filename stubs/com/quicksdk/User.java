/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.UserInfo;

import java.util.UUID;

/** Signs in one guest account per process; role reports are only logged. */
public class User {
    private static final User INSTANCE = new User();
    private final UserInfo guest = new UserInfo("guest" + UUID.randomUUID().toString().substring(0, 8));

    public static User getInstance() {
        return INSTANCE;
    }

    public void login(Activity activity) {
        Log.d("QuickSDK", "login:" + guest.getUID());
        // Succeeds at once with the same guest and no login screen, unlike the real SDK.
        QuickSDK.getInstance().getLoginNotifier().onSuccess(guest);
    }

    public void setGameRoleInfo(Activity activity, GameRoleInfo gameRoleInfo, boolean isCreateRole) {
        Log.d("QuickSDK", "setGameRoleInfo:" + gameRoleInfo + ",isCreateRole=" + isCreateRole);
    }
}
