/*
 * Before each test, starts a CommunityServer, points the SDK at it through the gc.server system
 * property, clears the cached DBHelper, builds a plain activity and initializes the SDK on it,
 * then waits for its network check; after each test the SDK exits and the server stops. Subclasses
 * use waitFor to run the main looper until asynchronous work lands, and register or signIn to
 * create accounts and log in.
 */
package cn.telvebex.gamecommunity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.stub.CommunityServer;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the community server stand-in and the SDK on a plain activity, as a game does.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class CommunityTestBase {

    protected CommunityServer server;
    protected Activity activity;

    @Before
    public void startCommunity() throws Exception {
        server = CommunityServer.start(0);
        // The property is set before initializeSDK runs, so the SDK started below sees this
        // server's address.
        System.setProperty("gc.server", server.url());
        // Resets the static sHelper by reflection so each test builds a fresh DBHelper instead of
        // reusing one tied to an earlier test's activity.
        Field helper = DBHelper.class.getDeclaredField("sHelper");
        helper.setAccessible(true);
        helper.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameCommunityMain.initializeSDK(activity, "连连看", "key", "secret", "1", "me.llkps");
        waitFor(() -> GameCommunityMain.getInstance().hasCheckedNetwork());
    }

    @After
    public void stopCommunity() {
        GameCommunityMain.exit();
        // Runs what exit posted to the main looper before the server goes away.
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    protected static void waitFor(BooleanSupplier condition) {
        // Each pass idles the looper, checks, then sleeps 10 ms, so the condition is seen only
        // after pending main-thread tasks have run; fail throws, which ends the loop after the 10
        // 000 ms deadline.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Makes an account on the server stand-in. */
    protected void register(String account, String password) throws Exception {
        // Posts a form body of user_name and user_pwd, each URL-encoded; any status other than 200
        // fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/register").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("user_name=" + URLEncoder.encode(account, "UTF-8") + "&user_pwd="
                + URLEncoder.encode(password, "UTF-8")).getBytes("UTF-8"));
        }
        if (c.getResponseCode() != 200) {
            fail("register: " + c.getResponseCode());
        }
    }

    /** Registers the account and signs in with it through the SDK. */
    protected void signIn(String account, String password) throws Exception {
        register(account, password);
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan(account, password, null,
            true, new cn.telvebex.gamecommunity.callback.IHttpRsp() {
                @Override
                public void onSuccess(Object response) {
                }

                @Override
                public void onFailure(String errorMessage) {
                    fail(errorMessage);
                }
            });
        // Login finishes asynchronously, so signIn returns only once the controller reports a
        // logged-in user, or fails after 10 s.
        waitFor(() -> GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn());
    }
}
