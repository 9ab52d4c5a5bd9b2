package h5game.chinatzw.net.h5platform;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.webkit.WebView;
import android.widget.TextView;

import com.evtalix.channel.ChannelBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;


@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
    static final String[] PERMISSIONS = {READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE};
    static final String GAME_URL = "https://sdk.example/h5distribute/bridge/mcquicksdk/login/game_channel";

    @Before
    public void reset() {
        ChannelBusiness.islogined = false;
        ChannelBusiness.mRoleInfo = null;
    }

    static WebBrowserActivity launch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE);
        return Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
    }

    /** The message of the last code the channel sent the game, or null when none was sent. */
    static String sent(int code) {
        String prefix = "doNotificationGame_code=" + code + ",msg=";
        String message = null;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("channel_log:")) {
            if (item.msg.startsWith(prefix)) {
                message = item.msg.substring(prefix.length());
            }
        }
        return message;
    }

    static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) {
                return true;
            }
        }
        return false;
    }

    /** The latest dialog, checked to show the given message. */
    static AlertDialog dialog(String message) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(message, ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static WebView webView(WebBrowserActivity activity) {
        return activity.findViewById(R.id.web_browser);
    }

    @Test
    public void launchLoadsTheGameForTheSignedInUser() {
        WebView web = webView(launch());

        assertTrue(web.getSettings().getJavaScriptEnabled());
        assertNotNull(shadowOf(web).getJavascriptInterface("JSBRIDGE_MI"));
        assertEquals("", sent(0));
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(web).getLastLoadedUrl());
        assertTrue(ChannelBusiness.islogined);
    }

    @Test
    public void firstLaunchAsksForPermissionsAgainWhenRefusedAndStartsWhenGranted() {
        WebBrowserActivity activity = Robolectric.buildActivity(WebBrowserActivity.class).setup().get();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(PERMISSIONS, asked.requestedPermissions);

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_DENIED, PERMISSION_DENIED});
        click(dialog("申请运行游戏必要的权限失败，【是】继续申请，【否】退出游戏?"), BUTTON_POSITIVE);
        assertNotSame(asked, shadowOf(activity).getLastRequestedPermission());
        assertArrayEquals(PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{PERMISSION_GRANTED, PERMISSION_GRANTED});
        assertTrue(logged("QuickSDK", "init:productCode=YOUR_PRODUCT_CODE,productKey=YOUR_PRODUCT_KEY"));
        assertEquals(GAME_URL + "?userid=" + sent(1), shadowOf(webView(activity)).getLastLoadedUrl());
    }
}
