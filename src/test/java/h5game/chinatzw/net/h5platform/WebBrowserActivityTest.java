/*
 * Drives WebBrowserActivity under Robolectric against the QuickSDK classes and judges it by logs:
 * the SDK classes log under QuickSDK, and the channel logs under channel_log:, where
 * doNotificationGame_code=N,msg= lines show each code sent to the game. Helpers launch with
 * permissions granted, reach the WebView and the JSBRIDGE_MI page object, click dialog buttons and
 * trap System.exit. ChannelBusiness keeps islogined and mRoleInfo in statics and QuickSDK is a
 * singleton, so reset clears them before each test to keep state from carrying over.
 */
package h5game.chinatzw.net.h5platform;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtalix.channel.ChannelBusiness;
import com.quicksdk.Extend;
import com.quicksdk.QuickSDK;
import com.quicksdk.entity.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    /**
     * Order matters: assertArrayEquals compares this array with the one the activity requests.
     */
    static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
    /**
     * Tests expect the loaded page to be this URL plus ?userid= and the message that code 1
     * carried.
     */
    static final String GAME_URL = "https://sdk.example/h5distribute/bridge/mcquicksdk/login/game_channel";

    @Before
    public void reset() {
        ChannelBusiness.islogined = false;
        ChannelBusiness.mRoleInfo = null;
        // Drops any exit notifier an earlier activity registered; Sdk.exit skips the callback
        // while none is set.
        QuickSDK.getInstance().setExitNotifier(null);
    }

    static WebBrowserActivity launch() {
        // Granting before setup lets the activity skip its permission request; tests that build
        // without it see the request and the refusal dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        return Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
    }

    /**
     * Messages under the tag in the order they were logged; BaseChannelBusinessTest uses this
     * helper as well.
     */
    public static List<String> messages(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /** The rest of the last message logged under the tag that starts with the prefix, or null. */
    static String last(String tag, String prefix) {
        String rest = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Later matches overwrite earlier ones, so the last one wins; prefix init:productCode=
            // on init:productCode=A,productKey=B gives A,productKey=B.
            if (item.msg.startsWith(prefix)) {
                rest = item.msg.substring(prefix.length());
            }
        }
        return rest;
    }

    /** The message of the last code the channel sent the game, or null when none was sent. */
    static String sent(int code) {
        // An empty string means the code was sent with no message, which differs from null; the
        // payment test relies on this.
        return last("channel_log:", "doNotificationGame_code=" + code + ",msg=");
    }

    /** Runs the action with System.exit trapped; returns the status it asked for, or null. */
    static Integer exitStatus(Runnable action) {
        // A one-element array, so the anonymous manager can write the status back.
        final Integer[] status = {null};
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission check, so only exits are blocked while the manager is
            // installed.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing stops the exit; the exception unwinds out of action.run and is
                // swallowed below.
                throw new SecurityException("exit " + code);
            }
        });
        try {
            action.run();
        } catch (SecurityException trapped) {
        } finally {
            // Restored even if the action throws something else, so later tests run without the
            // trap.
            System.setSecurityManager(previous);
        }
        return status[0];
    }

    /** The latest dialog, checked to show the given message. */
    static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dismissed dialog fails here, so this also proves the dialog is still up.
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs whatever the button handler posted to the main looper before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static WebView webView(WebBrowserActivity activity) {
        return activity.findViewById(R.id.web_browser);
    }

    static WebBrowserActivity.WebAppInterface page(WebBrowserActivity activity) {
        // JSBRIDGE_MI is the name under which the activity registers its WebAppInterface in the
        // WebView.
        return (WebBrowserActivity.WebAppInterface) shadowOf(webView(activity)).getJavascriptInterface("JSBRIDGE_MI");
    }

    @Test
    public void launchLoadsTheGameForTheSignedInUser() {
        WebView web = webView(launch());

        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("JSBRIDGE_MI"));
        // Code 0 goes out with an empty message after a normal login.
        assertEquals("", sent(0));
        // The userid query holds the message that code 1 carried.
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(web).getLastLoadedUrl());
        // User.login answers at once, so the flag is already set.
        assertTrue(ChannelBusiness.islogined);
    }

    @Test
    public void firstLaunchAsksForPermissionsStartsWhenGrantedAndWhenRefusedAsksAgainOrExits() {
        // Built without granting, so the activity requests permissions; the results are then fed
        // in by hand.
        WebBrowserActivity refused = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        refused.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        final AlertDialog ask = dialog("申请运行游戏必要的权限失败，【是】继续申请，【否】退出游戏?");
        // The negative button exits with status 0 and finishes the activity.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(ask, BUTTON_NEGATIVE)));
        assertTrue(refused.isFinishing());

        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        click(dialog("申请运行游戏必要的权限失败，【是】继续申请，【否】退出游戏?"), BUTTON_POSITIVE);
        // The positive button requests again: a new request object, with the same two permissions.
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        // Granting starts SDK init with the product code and key, which Sdk.init accepts because
        // both are non-empty.
        assertEquals("YOUR_PRODUCT_CODE,productKey=YOUR_PRODUCT_KEY", last("QuickSDK", "init:productCode="));
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void cancelledOrFailedLoginOffersToLogInAgain() {
        WebView web = webView(launch());
        // Simulates a cancelled login by calling the notifier the activity registered.
        QuickSDK.getInstance().getLoginNotifier().onCancel();
        assertFalse(ChannelBusiness.islogined);
        AlertDialog offer = dialog("重新登录游戏?");
        // The negative button only closes the offer; no login follows.
        click(offer, BUTTON_NEGATIVE);
        assertFalse(offer.isShowing());
        assertFalse(ChannelBusiness.islogined);

        // Blanked first, so the URL check below proves the retried login loaded the game again.
        web.loadUrl("about:blank");
        QuickSDK.getInstance().getLoginNotifier().onFailed("-1", "network");
        assertFalse(ChannelBusiness.islogined);
        click(dialog("重新登录游戏?"), BUTTON_POSITIVE);
        assertTrue(ChannelBusiness.islogined);
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void accountSwitchSendsTheNewUserAndLogsInAgain() {
        WebView web = webView(launch());
        web.loadUrl("about:blank");
        QuickSDK.getInstance().getSwitchAccountNotifier().onSuccess(new UserInfo("u2"));
        // Code 0 now carries the new uid and the channel type, which is 0 from Extend, so
        // u2&channelid=0.
        assertEquals("u2&channelid=" + Extend.getInstance().getChannelType(), sent(0));
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(web).getLastLoadedUrl());
        // Switching reloads the game but leaves the flag false.
        assertFalse(ChannelBusiness.islogined);
    }

    @Test
    public void logoutOffersToLogInAgainAndAFailedOneIsOnlyLogged() {
        launch();
        QuickSDK.getInstance().getLogoutNotifier().onFailed("-1", "busy");
        // A failed logout shows no dialog; only a successful one offers a new login.
        assertNull(ShadowDialog.getLatestDialog());
        QuickSDK.getInstance().getLogoutNotifier().onSuccess();
        dialog("重新登录游戏?");
    }

    @Test
    public void roleReportsReachTheSdkAndPayUsesTheRoleOfTheLastLoginOrLevelUp() {
        WebBrowserActivity.WebAppInterface page = page(launch());
        // Arguments run server id, server name, role id, role name, level. Level 5 fills both
        // vipLevel and gameUserLevel, and the party and profession fields get the fixed values
        // asserted below.
        page.roleLogin("7", "s7", "r1", "Ann", "5");
        String role = last("QuickSDK", "setGameRoleInfo:");
        assertTrue(role, role.startsWith("GameRoleInfo{serverID='7', serverName='s7', gameRoleName='Ann', gameRoleID='r1', "
                + "gameBalance='0', vipLevel='5', gameUserLevel='5', partyName='default'"));
        assertTrue(role, role.endsWith(", partyRoleId='11', partyRoleName='帮主', professionId='38', profession='法师', "
                + "friendlist='无'},isCreateRole=false"));

        // Create-role reports use 0 for both levels, power 1, the role id as partyRoleId and
        // isCreateRole=true.
        page.doCreateRole("8", "s8", "r2", "Bob", "1");
        role = last("QuickSDK", "setGameRoleInfo:");
        assertTrue(role, role.startsWith("GameRoleInfo{serverID='8', serverName='s8', gameRoleName='Bob', gameRoleID='r2', "
                + "gameBalance='0', vipLevel='0', gameUserLevel='0'"));
        assertTrue(role, role.endsWith(", gameRolePower='1', partyRoleId='r2', partyRoleName='帮主', professionId='38', "
                + "profession='法师', friendlist='无'},isCreateRole=true"));
        // Pay takes the role of the last login, Ann, not the role just created.
        page.pay("0", "1", "礼包", "r1", "7", "s7", "cp-1", 6, "");
        assertTrue(last("QuickSDK", "pay:").contains("gameRoleName='Ann', gameRoleID='r1'"));

        // Level-up reports use the level for both levels, power 38 and the role id as
        // professionId, and they replace the role that pay uses.
        page.roleLevelUp("7", "s7", "r3", "Cid", "6");
        role = last("QuickSDK", "setGameRoleInfo:");
        assertTrue(role, role.startsWith("GameRoleInfo{serverID='7', serverName='s7', gameRoleName='Cid', gameRoleID='r3', "
                + "gameBalance='0', vipLevel='6', gameUserLevel='6'"));
        assertTrue(role, role.endsWith(", gameRolePower='38', partyRoleId='r3', partyRoleName='帮主', professionId='r3', "
                + "profession='法师', friendlist='无'},isCreateRole=false"));
        page.pay("0", "1", "礼包", "r3", "7", "s7", "cp-2", 6, "");
        assertTrue(last("QuickSDK", "pay:").contains("gameRoleName='Cid', gameRoleID='r3'"));
    }

    @Test
    public void payFromThePageOrdersTheAmountAndOnlyAPaidAnswerSendsCodeFour() {
        WebBrowserActivity.WebAppInterface page = page(launch());
        // Expected: 0.98 is ordered as count 10 with goodsID 1. With a null sixth argument the
        // role's serverID becomes 0, its serverName s1 and its name a single space.
        page.pay("0", "1", "礼包", "r1", "1", null, "cp-1", 0.98, "");
        String pay = last("QuickSDK", "pay:");
        assertTrue(pay, pay.startsWith("OrderInfo{cpOrderID='cp-1', goodsName='元宝', count=10, amount=0.98, goodsID='1', "));
        assertTrue(pay, pay.contains("GameRoleInfo{serverID='0', serverName='s1', gameRoleName=' ', gameRoleID='1', "
                + "gameBalance='0', vipLevel='0', gameUserLevel='0'"));
        assertTrue(pay, pay.contains("gameRolePower='1', partyRoleId='1'"));
        // Paying also reports the role to the SDK, as an existing role.
        assertTrue(last("QuickSDK", "setGameRoleInfo:").endsWith(",isCreateRole=false"));

        Locale locale = Locale.getDefault();
        // The German default locale writes decimals with a comma, so this checks that the order
        // still reads count=60, amount=6.0.
        Locale.setDefault(Locale.GERMANY);
        try {
            page.pay("0", "1", "礼包", "r1", "2", "s2", "cp-2", 6, "");
        } finally {
            Locale.setDefault(locale);
        }
        pay = last("QuickSDK", "pay:");
        assertTrue(pay, pay.startsWith("OrderInfo{cpOrderID='cp-2', goodsName='元宝', count=60, amount=6.0, goodsID='6', "));
        assertTrue(pay, pay.contains("GameRoleInfo{serverID='s2', serverName='s2', "));
        // Payment.pay answers every order as failed, so code 4 has not been sent.
        assertNull(sent(4));

        // A paid answer for cp-2 sends code 4 with the message success.
        QuickSDK.getInstance().getPayNotifier().onSuccess("sdk-2", "cp-2", "");
        assertEquals("success", sent(4));
    }

    @Test
    public void backAsksBeforeExitingAndExitSuccessSendsCodeSeven() throws Exception {
        WebBrowserActivity activity = launch();
        // Back shows the exit question instead of leaving.
        activity.onBackPressed();
        final AlertDialog ask = dialog("确定退出游戏?");
        // The positive button exits with status 0, sends code 7 with an empty message and finishes
        // the activity.
        assertEquals(Integer.valueOf(0), exitStatus(() -> click(ask, BUTTON_POSITIVE)));
        assertEquals("", sent(7));
        assertTrue(activity.isFinishing());

        // mBusiness is private, so reflection reaches the activity's ChannelBusiness.
        Field business = WebBrowserActivity.class.getDeclaredField("mBusiness");
        business.setAccessible(true);
        Dialog before = ShadowDialog.getLatestDialog();
        ((ChannelBusiness) business.get(activity)).doExitGame();
        // A channel-side exit sends code 7 with the message exit game and shows a fresh exit
        // dialog.
        assertEquals("exit game", sent(7));
        assertNotSame(before, dialog("确定退出游戏?"));
    }

    @Test
    public void lifecycleReachesTheSdkAndPauseAndResumeReachTheChannel() {
        // An activity that never got its permissions still exits with status 0 on destroy.
        assertEquals(Integer.valueOf(0), exitStatus(Robolectric.buildActivity(WebBrowserActivity.class).setup()::destroy));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        final ActivityController<WebBrowserActivity> controller = Robolectric.buildActivity(WebBrowserActivity.class).setup();
        // Recreating asks for no exit, and the new instance loads the game again.
        assertNull(exitStatus(controller::recreate));
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(webView(controller.get())).getLastLoadedUrl());
        // Clears the log so only the calls below are compared.
        ShadowLog.clear();
        controller.pause().stop().restart().resume().newIntent(new Intent());
        controller.get().onActivityResult(5, Activity.RESULT_OK, null);
        assertEquals(Integer.valueOf(0), exitStatus(controller::destroy));

        assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
                "onActivityResult:5," + Activity.RESULT_OK, "onDestroy"), messages("QuickSDK"));
        // Of all these steps, only pause and resume reach the channel.
        assertEquals(Arrays.asList("doPause", "doResume"), messages("channel_log:"));
    }
}
