/*
 * Each hook matches a game or activity event: doActivityInit takes the ChannelCallback through
 * which later results reach the game, and doActivityResult passes the activity's result triple on
 * unchanged.
 */
package com.evtalix.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The hooks a channel offers the game; BaseChannelBusiness is the default that only logs.
 */
public interface ChannelInterface {
    void doApplicationInit(Context context);

    void doActivityInit(Activity activity, ChannelCallback callback);

    void doLogin();

    void doVerifiedInfo();

    void doUploadRoleInfo(RoleInfo roleInfo);

    /**
     * In BaseChannelBusiness, as its test shows, this and the level-up and create-role hooks all
     * log under the doUploadRoleInfo name.
     */
    void reportLogin(RoleInfo roleinfo);

    void doLevelUp(RoleInfo roleInfo);

    void doCreateRole(RoleInfo roleInfo);

    void doPay(PayParam payParam);

    void doExitGame();

    void doResume();

    void doPause();

    void doDestroy();

    void doActivityResult(int requestCode, int resultCode, Intent data);
}
