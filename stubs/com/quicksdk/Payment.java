/* Stand-in for the QuickSDK sign-in and billing SDK, which is not rebuilt here: just what this app calls. */
package com.quicksdk;

import android.app.Activity;
import android.util.Log;

import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;

/** No billing behind it: every order is logged and answered unpaid. */
public class Payment {
    private static final Payment INSTANCE = new Payment();

    public static Payment getInstance() {
        return INSTANCE;
    }

    public void pay(Activity activity, OrderInfo orderInfo, GameRoleInfo gameRoleInfo) {
        Log.d("QuickSDK", "pay:" + orderInfo + "," + gameRoleInfo);
        // Answers before pay returns; the real SDK reports after its payment screen.
        QuickSDK.getInstance().getPayNotifier().onFailed(orderInfo.getCpOrderID(), "-1", "unpaid: no billing in the stand-in");
    }
}
