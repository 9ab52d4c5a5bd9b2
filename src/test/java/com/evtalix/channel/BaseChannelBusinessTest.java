/*
 * Checks BaseChannelBusiness under Robolectric by reading the channel_log: tag through
 * WebBrowserActivityTest.messages. The first test calls every hook and expects one log line each,
 * plus callback calls for the two notifications. The second starts a local HttpServer and expects
 * checkLogin to pass on only a 2xx body and to log the other response.
 */
package com.evtalix.channel;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static h5game.chinatzw.net.h5platform.WebBrowserActivityTest.messages;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The default channel, as a channel subclass uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseChannelBusinessTest {
    /**
     * Callback calls, recorded as what:arg in arrival order.
     */
    private final List<String> results = new ArrayList<>();
    private final BaseChannelBusiness channel = new BaseChannelBusiness();

    @Test
    public void everyHookLogsAndNotificationsReachTheCallbackWithAnEmptyMessage() {
        // Registered first, so its own log line leads the expected list and the callback is in
        // place before the notifications.
        channel.doActivityInit(Robolectric.buildActivity(Activity.class).get(), (what, arg) -> results.add(what + ":" + arg));
        RoleInfo role = new RoleInfo();
        role.setRoleId("r1");
        PayParam payParam = new PayParam();
        payParam.setOrderId("cp-1");
        channel.doApplicationInit(null);
        channel.doLogin();
        channel.doVerifiedInfo();
        channel.doUploadRoleInfo(role);
        channel.reportLogin(role);
        channel.doLevelUp(role);
        channel.doCreateRole(role);
        channel.doPay(payParam);
        channel.doExitGame();
        channel.doResume();
        channel.doPause();
        channel.doDestroy();
        channel.doActivityResult(1, 0, null);
        channel.doNotificationGame(3);
        channel.doNotificationGame(4, "success");

        // reportLogin, doLevelUp and doCreateRole log under the doUploadRoleInfo name too, so four
        // equal entries follow; the one-argument notification logs an empty msg.
        assertEquals(Arrays.asList("doActivityInit", "doApplicationInit", "doLogin", "doVerifiedInfo",
                "doUploadRoleInfo:" + role, "doUploadRoleInfo:" + role, "doUploadRoleInfo:" + role,
                "doUploadRoleInfo:" + role, "doPay:" + payParam, "doExitGame", "doResume", "doPause", "doDestroy",
                "doActivityResult", "doNotificationGame_code=3,msg=", "doNotificationGame_code=4,msg=success"), messages("channel_log:"));
        // The one-argument form reaches the callback with an empty message, giving 3: rather than
        // 3:null.
        assertEquals(Arrays.asList("3:", "4:success"), results);
    }

    @Test
    public void checkLoginHandsOnlyASuccessfulResponseBodyToTheCallback() throws Exception {
        channel.doActivityInit(Robolectric.buildActivity(Activity.class).get(), (what, arg) -> results.add(what + ":" + arg));
        // Port 0 lets the system pick a free port, which is read back below to build the URLs.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = ("checked " + exchange.getRequestURI().getQuery()).getBytes(UTF_8);
            // Only the /check path answers 200; any other path gets 500. The body echoes the
            // query, e.g. checked token=t1.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/check") ? 200 : 500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            List<String> bodies = new ArrayList<>();
            channel.checkLogin(base + "/broken?token=t0", bodies::add);
            channel.checkLogin(base + "/check?token=t1", bodies::add);
            long deadline = System.currentTimeMillis() + 10000;
            // Waits for a body and for the second log line. Idling the main looper runs the posted
            // Runnable that delivers the body, and the 10-second deadline caps the wait.
            while ((bodies.isEmpty() || messages("channel_log:").size() < 2) && System.currentTimeMillis() < deadline) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Collections.singletonList("checked token=t1"), bodies);
            // Index 1, because index 0 is the doActivityInit line.
            assertEquals("http get failed:" + base + "/broken?token=t0,code=500", messages("channel_log:").get(1));
        } finally {
            server.stop(0);
        }
    }
}
