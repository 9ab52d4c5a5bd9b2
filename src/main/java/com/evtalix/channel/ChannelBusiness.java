/*
 * Bridges the game to the QuickSDK channel library: doActivityInit stores the activity and
 * callback, registers listeners for login, payment, account switch, logout and exit, and then
 * reports code 0 to the game. Listener results flow back through doNotificationGame as numeric
 * codes, while failed or cancelled logins and a completed logout offer a dialog that calls doLogin
 * again. Role events from the game are copied into GameRoleInfo objects filled with fixed values
 * and sent with User.setGameRoleInfo. The static mRoleInfo, written by reportLogin and doLevelUp,
 * supplies role fields to doPay, which builds an OrderInfo and starts payment. doActivityInit must
 * run before the other methods because the listeners, dialogs and doNotificationGame all use the
 * stored activity and callback.
 */
package com.evtalix.channel;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.widget.Button;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.QuickSDK;
import com.quicksdk.Sdk;
import com.quicksdk.User;
import com.quicksdk.entity.GameRoleInfo;
import com.quicksdk.entity.OrderInfo;
import com.quicksdk.entity.UserInfo;
import com.quicksdk.notifier.ExitNotifier;
import com.quicksdk.notifier.LoginNotifier;
import com.quicksdk.notifier.LogoutNotifier;
import com.quicksdk.notifier.PayNotifier;
import com.quicksdk.notifier.SwitchAccountNotifier;

import java.net.URLDecoder;

public  class ChannelBusiness extends BaseChannelBusiness {
    public ChannelBusiness() {
        super();
    }

    public Button loginbtn;
    public static String uid = "";

    @Override
    public void doApplicationInit(Context context) {
        super.doApplicationInit(context);
    }

    public static boolean islogined=false;
    public static boolean islogining=false;
    /**
     * Static, so it is shared across instances; written by reportLogin and by doLevelUp after a
     * role upload that does not throw, and read by doPay to fill role fields.
     */
    public static RoleInfo mRoleInfo;

    @Override
    public void doActivityInit(final Activity activity, ChannelCallback callback) {
        // Must run first: the listeners registered below and the final doNotificationGame call
        // read mActivity and mCallback, which the base method stores.
        super.doActivityInit(activity, callback);
        mGameUrl = "https://sdk.example/h5distribute/bridge/mcquicksdk/login/game_channel";
       // Login listener: success reports the UID to the game with code 1; cancel and failure clear
       // islogined and show a prompt whose confirm button calls doLogin again, while its other
       // button only closes the dialog.
       QuickSDK.getInstance().setLoginNotifier(new LoginNotifier() {

			@Override
			public void onSuccess(UserInfo userInfo) {
                String loginInfo=String.format("%s",userInfo.getUID());
                Log.d("QuickSDK--->>>","登录成功："+loginInfo);
                // 将登录成功的loginInfo通过doNotificationGame接口回调给游戏
                doNotificationGame(1,loginInfo);
                // Set only after the game has been notified; cancel, failure and account switch
                // set it back to false.
                islogined=true;


			}

			@Override
			public void onCancel() {
                islogined=false;

                // The dialog is built on mActivity, so it needs the activity stored by
                // doActivityInit and appears over that screen.
                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage("重新登录游戏?");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogin();
                    }
                });

                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
			}

			@Override
			public void onFailed(String code, String info) {
                islogined=false;

                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage("重新登录游戏?");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogin();
                    }
                });

                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();

			}
		});

        // Payment listener: only success reaches the game, as code 4 with message "success";
        // cancel and failure are only written to the log and nothing is sent to the callback.
        QuickSDK.getInstance().setPayNotifier(new PayNotifier() {

			@Override
			public void onSuccess(String sdkOrderID, String cpOrderID, String extrasParams) {
                doNotificationGame(4,"success");
                Log.d("QuickSDK", "支付成功：sdkOrderID=" + sdkOrderID + "  cpOrderID=" + cpOrderID);
			}

			@Override
			public void onCancel(String cpOrderID) {
                Log.d("QuickSDK", "支付取消：cpOrderID=" + cpOrderID);

			}

			@Override
			public void onFailed(String cpOrderID, String code, String errorMsg) {
				Log.d("QuickSDK", "支付失败：cpOrderID=" + cpOrderID + "  message=" + code + "  trace=" + errorMsg);
			}
		});

        QuickSDK.getInstance().setSwitchAccountNotifier(new SwitchAccountNotifier() {

			@Override
			public void onSuccess(UserInfo userInfo) {
				
				// Appends the channel type to the new UID, e.g. UID "u42" with channel type 3
				// gives "u42&channelid=3", which is sent with code 0.
				String switchinfo=String.format("%s&channelid=%d",userInfo.getUID(),Extend.getInstance().getChannelType());
                Log.d("QuickSDK--->>>","切换账号成功："+switchinfo);
				doNotificationGame(0,switchinfo);
                // Clears islogined after reporting the switch, the same as a failed or cancelled
                // login.
                islogined=false;

			}

			@Override
			public void onCancel() {
				// 切换取消
			}

			@Override
			public void onFailed(String code, String error) {
				// 切换账号失败
			}
		});

        // Logout listener: success does not notify the game and only offers the same re-login
        // prompt as a failed login; failure is only logged.
        QuickSDK.getInstance().setLogoutNotifier(new LogoutNotifier() {
			
			@Override
			public void onSuccess() {
                // 退出登录成功
                Log.d("web--->>>","退出登录成功");

                AlertDialog.Builder builder=new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Light_Dialog_Alert);
                builder.setMessage("重新登录游戏?");
                builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        doLogin();
                    }
                });

                builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
			}
			
			@Override
			public void onFailed(String code, String error) {
				Log.d("web--->>>","退出登录失败："+code+" " + error);
			}
		});

        // Exit listener: on success it reports code 7 with an empty message, asks the activity to
        // finish, then ends the process with status 0; failure is only logged.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {

            @Override
            public void onSuccess() {
                Log.d("web--->>>","退出游戏");
                doNotificationGame(7);
                mActivity.finish();

                System.exit(0);
            }

            @Override
            public void onFailed(String code, String error) {
                Log.d("web--->>>","退出游戏失败："+code+" " + error);
            }
        });
		
		// Reports code 0 with an empty message once all listeners are registered, so the game
		// hears from this method only after the SDK callbacks are in place.
		doNotificationGame(0);

    }

    @Override
    public void doLogin() {
        super.doLogin();
            // login returns nothing here; success, cancel and failure are handled by the login
            // listener registered in doActivityInit.
            User.getInstance().login(mActivity);
    }



    @Override
    public void doVerifiedInfo() {
        super.doVerifiedInfo();
    }

    @Override
    public void doUploadRoleInfo(RoleInfo roleinfo) {
        super.doUploadRoleInfo(roleinfo);
    }

    /**
     *  上报用户的角色升级
     */
    @Override
    public void doLevelUp(RoleInfo roleInfo) {
        // Copies the game's role into a GameRoleInfo and uploads it; any exception, including a
        // NullPointerException from a null roleInfo, is caught with nothing done, leaving
        // mRoleInfo unchanged.
        Log.d("QuickSDK web-->","角色升级");
        try {
            GameRoleInfo gameRoleInfo=new GameRoleInfo();

            gameRoleInfo.setServerID(roleInfo.getServerId());
            gameRoleInfo.setServerName(roleInfo.getServerName());
            gameRoleInfo.setGameRoleName(roleInfo.getRoleName());
            gameRoleInfo.setGameRoleID(roleInfo.getRoleId());
            gameRoleInfo.setGameBalance("0");//g购买时游戏币余额
            gameRoleInfo.setPartyName("default");
            // The role level fills both the VIP level and the user level; party, gender, power and
            // profession fields get fixed values.
            gameRoleInfo.setVipLevel(roleInfo.getRoleLevel());
            gameRoleInfo.setGameUserLevel(roleInfo.getRoleLevel());

            // Creation time is whole seconds since the epoch as text, e.g. 1,234,567 ms becomes
            // "1234".
            gameRoleInfo.setRoleCreateTime((String.format("%d",System.currentTimeMillis()/1000)));
            // UTC time  单位是秒
            gameRoleInfo.setPartyId("1100");
            gameRoleInfo.setGameRoleGender("男");
            gameRoleInfo.setGameRolePower("38");//战斗力
            gameRoleInfo.setPartyRoleId(roleInfo.getRoleId());
            gameRoleInfo.setPartyRoleName("帮主");
            gameRoleInfo.setProfessionId(roleInfo.getRoleId());
            gameRoleInfo.setProfession("法师");
            gameRoleInfo.setFriendlist("无");
                Log.d("QuickSDK web-->角色升级信息", gameRoleInfo.toString());
            // Passes false, as reportLogin and doPay do; only doCreateRole passes true.
            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
                // Stored only after the upload call returns without throwing, so doPay uses the
                // last role that was reported without error.
                mRoleInfo=roleInfo;
                } catch (Exception e) {

        }
    }

    @Override
    public void reportLogin(RoleInfo roleinfo) {
        // Same mapping as doLevelUp except that party role ID and profession ID are fixed strings
        // instead of the role ID; an exception prints its stack trace and skips the mRoleInfo
        // update.
        Log.d("web-->","角色登录");
        try {
            GameRoleInfo gameRoleInfo=new GameRoleInfo();

            gameRoleInfo.setServerID(roleinfo.getServerId());
            gameRoleInfo.setServerName(roleinfo.getServerName());
            gameRoleInfo.setGameRoleName(roleinfo.getRoleName());

            gameRoleInfo.setGameRoleID(roleinfo.getRoleId());
            gameRoleInfo.setGameBalance("0");//g购买时游戏币余额
            gameRoleInfo.setVipLevel(roleinfo.getRoleLevel());
            gameRoleInfo.setGameUserLevel(roleinfo.getRoleLevel());
            gameRoleInfo.setPartyName("default");


            gameRoleInfo.setRoleCreateTime((String.format("%d",System.currentTimeMillis()/1000)));

            // UTC time  单位是秒
            gameRoleInfo.setPartyId("1100");
            gameRoleInfo.setGameRoleGender("男");
            gameRoleInfo.setGameRolePower("38");//战斗力
            gameRoleInfo.setPartyRoleId("11");
            gameRoleInfo.setPartyRoleName("帮主");
            gameRoleInfo.setProfessionId("38");
            gameRoleInfo.setProfession("法师");
            gameRoleInfo.setFriendlist("无");
            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
            mRoleInfo=roleinfo;
        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    /**
     * 上报用户的角色创建
     */
    @Override
    public void doCreateRole(RoleInfo roleInfo)  {

        // Uploads a newly created role with true as the last setGameRoleInfo argument; unlike
        // reportLogin and doLevelUp it does not store the role in mRoleInfo, so doPay does not see
        // it.
        Log.d("QuickSDK web-->","角色建立");
        try {
            GameRoleInfo gameRoleInfo=new GameRoleInfo();

            gameRoleInfo.setServerID(roleInfo.getServerId());
            gameRoleInfo.setServerName(roleInfo.getServerName());
            gameRoleInfo.setGameRoleName(roleInfo.getRoleName());
            gameRoleInfo.setGameRoleID(roleInfo.getRoleId());
            gameRoleInfo.setGameBalance("0");//g购买时游戏币余额
            // A new role is reported at VIP and user level "0", while its role level is sent as
            // the role power.
            gameRoleInfo.setVipLevel("0");
            gameRoleInfo.setGameUserLevel("0");
            gameRoleInfo.setPartyName("default");
            gameRoleInfo.setRoleCreateTime((String.format("%d",System.currentTimeMillis()/1000)));
            // UTC time  单位是秒
            gameRoleInfo.setPartyId("1100");
            gameRoleInfo.setGameRoleGender("男");
            gameRoleInfo.setGameRolePower(roleInfo.getRoleLevel());//战斗力
            gameRoleInfo.setPartyRoleId(roleInfo.getRoleId());
            gameRoleInfo.setPartyRoleName("帮主");
            gameRoleInfo.setProfessionId("38");
            gameRoleInfo.setProfession("法师");
            gameRoleInfo.setFriendlist("无");
            User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, true);

       }catch (Exception e){
            e.printStackTrace();
        }}



    @Override
    public void doPay(PayParam payParam) {
        super.doPay(payParam);

        // money must be numeric text: parseDouble throws on null or unparsable input before any
        // order exists, and that exception is not caught here.
        double  amount =Double.parseDouble(payParam.getMoney());
        String orderId = payParam.getOrderId();
        try {
            URLDecoder.decode(payParam.getProductName(), "UTF-8");
        } catch (Exception e) {
        }
        // With no earlier reportLogin or doLevelUp, a fresh RoleInfo is created so the getters
        // below can be called; wherever a getter returns null, the conditionals pick defaults such
        // as "1".
        if(mRoleInfo==null){
         mRoleInfo=new RoleInfo();
        }
        int up = 10;

        // Count is the amount times 10, rounded by %.0f and parsed back, e.g. money "6.5" gives
        // 65.0, then "65", then 65.
        int  count= Integer.parseInt(String.format("%.0f",amount*up));
        GameRoleInfo gameRoleInfo=new GameRoleInfo();

        // Both server ID and server name come from servername; when it is null they fall back to
        // "0" and "s1" respectively.
        gameRoleInfo.setServerID(payParam.getServername()==null?"0":payParam.getServername());
        gameRoleInfo.setServerName(payParam.getServername()==null?"s1":payParam.getServername());
        gameRoleInfo.setGameRoleName(mRoleInfo.getRoleName()==null?" ":mRoleInfo.getRoleName());
        gameRoleInfo.setGameRoleID(mRoleInfo.getRoleId()==null?"1":mRoleInfo.getRoleId());
        gameRoleInfo.setGameUserLevel(mRoleInfo.getRoleLevel()==null?"1":mRoleInfo.getRoleLevel());

        gameRoleInfo.setVipLevel(mRoleInfo.getRoleLevel()==null?"1":mRoleInfo.getRoleLevel());

        gameRoleInfo.setGameBalance("0");//g购买时游戏币余额


        gameRoleInfo.setVipLevel("0");
        gameRoleInfo.setGameUserLevel("0");

        gameRoleInfo.setPartyName("default");
        gameRoleInfo.setRoleCreateTime((String.format("%d",System.currentTimeMillis()/1000)));
        // UTC time  单位是秒
        gameRoleInfo.setPartyId("1100");
        gameRoleInfo.setGameRoleGender("男");
        gameRoleInfo.setGameRolePower(mRoleInfo.getRoleLevel()==null?"1":mRoleInfo.getRoleLevel());
        gameRoleInfo.setPartyRoleId(mRoleInfo.getRoleId()!=null?mRoleInfo.getRoleId():"1");


        gameRoleInfo.setPartyRoleName("帮主");
        gameRoleInfo.setProfessionId("38");
        gameRoleInfo.setProfession("法师");
        gameRoleInfo.setFriendlist("无");

        //商品信息
        OrderInfo order = new OrderInfo();

        // 设置 CP 生成的订单号
        order.setCpOrderID(orderId);
        // 设置 游戏币名称
        order.setGoodsName("元宝");
        // 设置 购买数量
        order.setCount(count);
        // 设置 本次购买总金额
        order.setAmount(amount);
        // The goods ID is the amount rounded to a whole number as text, e.g. 6.5 becomes "7"
        // because %.0f rounds half up, and 6.0 becomes "6".
        String goodsid=String.format("%.0f",amount);

        // 设置 商品 ID或道具ID
        order.setGoodsID(goodsid);
        // 设置 透传参数
        order.setExtrasParams("额外参数");

        // The role is uploaded with false just before payment starts, and the same GameRoleInfo is
        // passed to pay.
        User.getInstance().setGameRoleInfo(mActivity, gameRoleInfo, false);
        // 启动SDK支付
        Payment.getInstance().pay(mActivity, order,gameRoleInfo);
    }

    @Override
    public void doResume() {
        super.doResume();
    }

    @Override
    public void doPause() {
        super.doPause();
    }
    private static final int waresid_with_times = 1;
    private static final int waresid_open_price = 2;

    @Override
    public void doExitGame(){
        super.doExitGame();
        // Installs its own exit listener before asking the SDK to exit; on success it reports code
        // 7 with "exit game" but, unlike the listener set in doActivityInit, neither finishes the
        // activity nor ends the process, and failure is ignored.
        QuickSDK.getInstance().setExitNotifier(new ExitNotifier() {
            @Override
            public void onSuccess() {
                // 关闭成功
                doNotificationGame(7, "exit game");
            }

            @Override
            public void onFailed(String code, String error) {
            }
        });

        Sdk.getInstance().exit(mActivity);
    }

    private void showDialog() {
        // Builds a two-button prompt: confirm asks the SDK to exit and then starts login again,
        // while the other button ends the process at once with status 0.
        AlertDialog.Builder builder=new AlertDialog.Builder(mActivity, R.style.Theme_AppCompat_Dialog);
        builder.setMessage("是否重新登录游戏4?");
        builder.setPositiveButton("确定",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Sdk.getInstance().exit(mActivity);
                doLogin();

            }
        });

        builder.setNegativeButton("退出",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                System.exit(0);
            }
        });

        builder.show();
    }
}
