/*
 * Default channel adapter: every interface method only writes a debug line through Logger, except
 * doActivityInit, which also stores the activity and callback that subclasses use later.
 * Subclasses override the hooks they need and report results to the game through
 * doNotificationGame, which forwards a code and message to the stored callback.
 */
package com.evtalix.channel;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class BaseChannelBusiness implements ChannelInterface
{
    /**
     * Set by doActivityInit and null until then, so subclass dialogs and SDK calls that use it
     * need that call first.
     */
    protected Activity mActivity;
    protected ChannelCallback mCallback;
    /**
     * ChannelBusiness assigns mGameUrl in its doActivityInit.
     */
    public String mGameUrl = "";
    public String mNotifyUrl = "";

    @Override
    public void doApplicationInit(Context context)
    {
        Logger.d("doApplicationInit");
    }

    @Override
    public void doActivityInit(Activity activity, ChannelCallback callback)
    {
        Logger.d("doActivityInit");
        mActivity = activity;
        mCallback = callback;
    }

    @Override
    public void doLogin()
    {
        Logger.d("doLogin");
    }

    @Override
    public void doVerifiedInfo()
    {
        Logger.d("doVerifiedInfo");
    }

    @Override
    public void doUploadRoleInfo(RoleInfo roleInfo)
    {
        Logger.d("doUploadRoleInfo:" + roleInfo);
    }

    @Override
    public void reportLogin(RoleInfo roleinfo)
    {
        Logger.d("doUploadRoleInfo:" + roleinfo);
    }

    @Override
    public void doLevelUp(RoleInfo roleInfo)
    {
        Logger.d("doUploadRoleInfo:" + roleInfo);
    }

    @Override
    public void doCreateRole(RoleInfo roleInfo)
    {
        Logger.d("doUploadRoleInfo:" + roleInfo);
    }

    @Override
    public void doPay(PayParam payParam)
    {
        Logger.d("doPay:" + payParam);
    }

    @Override
    public void doExitGame()
    {
        Logger.d("doExitGame");
    }

    @Override
    public void doResume()
    {
        Logger.d("doResume");
    }

    @Override
    public void doPause()
    {
        Logger.d("doPause");
    }

    @Override
    public void doDestroy()
    {
        Logger.d("doDestroy");
    }

    @Override
    public void doActivityResult(int requestCode, int resultCode, Intent data)
    {
        Logger.d("doActivityResult");
    }

    /**
     * Reports a code with an empty message, e.g. doNotificationGame(7) sends code 7 with "".
     */
    protected void doNotificationGame(int code)
    {
        doNotificationGame(code, "");
    }

    protected void doNotificationGame(int code, String message)
    {
        Logger.d("doNotificationGame_code=" + code + ",msg=" + message);
        // mCallback is null until doActivityInit runs, so calling this earlier throws
        // NullPointerException.
        mCallback.onResult(code, message);
    }

    protected void checkLogin(String loginResult, final CheckLoginCallback checkLoginCallback)
    {
        // Hands loginResult and the activity to OkHttpHelper.get; only onSuccess is overridden
        // here, so only a successful response reaches checkLoginCallback, with the response string
        // passed through unchanged.
        OkHttpHelper.instance().get(mActivity, loginResult, new OkHttpHelper.HttpCallback()
        {
            @Override
            public void onSuccess(String result)
            {
                checkLoginCallback.onCheckSuccess(result);
            }
        });
    }

    /**
     * Package-private callback for checkLogin that receives the response string.
     */
    interface CheckLoginCallback
    {
        void onCheckSuccess(String param);
    }
}
