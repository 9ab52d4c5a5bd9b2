package h5game.chinatzw.net.h5platform;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evtalix.channel.ChannelBusiness;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebBrowserActivityTest {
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
}
