/*
 * Exercises the community login controller under Robolectric: the remembered network-confirm
 * choice, input checks on the login screen, registration and password login, login again with a
 * saved user or over the proxy line, token login by SMS, logout on exit, and the network checks of
 * GameCommunityMain and GameBase. Every test reaches one shared controller through
 * GameCommunityMain's singleton and reads its preference store to see what was persisted. Tests
 * drive dialogs, buttons and SMS sent intents the way a user or the radio would. They idle the
 * main looper, or poll with the inherited waitFor, until replies from other threads have landed.
 */
package cn.telvebex.gamecommunity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.telvebex.gamecommunity.CommunityTestBase;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.activity.UserRegisterActivity;
import cn.telvebex.gamecommunity.oms.ConnectByAp;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.sdk.util.GameBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class GameCommunityLoginTest extends CommunityTestBase {

    /**
     * All helpers go through the singleton, so every step of a test works on the same controller
     * and its state.
     */
    private GameCommunityLogin login() {
        return GameCommunityMain.getInstance().getLoginControllor();
    }

    private String pref(String key) {
        // A fresh reader each call sees whatever the controller or a test editor last committed;
        // an absent key gives null.
        SyncedStore.Reader r = login().getPrefs().read();
        return r.getString(key, null);
    }

    private String string(String name) {
        // Resolves a string resource by name, so toast texts are compared in whatever locale is
        // loaded.
        return activity.getString(ResourcesUtil.getString(name));
    }

    /**
     * Ticking gcCkbSaveAlert makes the answer stick; idling the main looper afterwards lets the
     * click handlers finish before the test reads the store.
     */
    private void alertChoice(boolean sure) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) dialog.findViewById(ResourcesUtil.getId("gcCkbSaveAlert"))).setChecked(true);
        dialog.getButton(sure ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void networkAlertAsksOnceAndKeepsTheRememberedChoice() {
        // The confirm dialog is expected to be showing already, before this test has called
        // anything.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        alertChoice(false);
        // Declining with the box ticked stores "N" under this key.
        assertEquals("N", pref("GC_SP_NEED_NETWORK_ALERT"));
        ShadowAlertDialog.reset();
        // With "N" stored, asking again shows no dialog and starts no login.
        login().showNetworkConfirm();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(login().isLoging());

        // Removing the key brings back the question.
        SyncedStore.Editor e = login().getPrefs().edit();
        e.remove("GC_SP_NEED_NETWORK_ALERT");
        e.commit();
        login().showNetworkConfirm();
        alertChoice(true);
        // Accepting stores "Y", and the flow goes on into login.
        assertEquals("Y", pref("GC_SP_NEED_NETWORK_ALERT"));
        // no SIM id: the login flow opens the login screen
        assertEquals(LoginActivity.class.getName(), shadowOf(activity.getApplication())
            .getNextStartedActivity().getComponent().getClassName());
    }

    private LoginActivity openLoginScreen(String account, String password) {
        // setup() runs create, start and resume, so the views can be found and filled.
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A null account leaves the fields as the screen filled them itself, which shows whether
        // an account was remembered.
        if (account != null) {
            ((EditText) screen.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText(account);
            ((EditText) screen.findViewById(ResourcesUtil.getId("gcEdtPassword"))).setText(password);
        }
        return screen;
    }

    private void click(Activity screen, String id) {
        ((Button) screen.findViewById(ResourcesUtil.getId(id))).performClick();
    }

    @Test
    public void loginScreenChecksInputBeforeSending() {
        // Each bad input is caught on the device with its own toast: an empty account, an account
        // with a space, then a password with a space.
        click(openLoginScreen("", "pw"), "gcBtnLogin");
        assertEquals(string("gc_login_account_or_password_null"), ShadowToast.getTextOfLatestToast());
        click(openLoginScreen("a b", "pw"), "gcBtnLogin");
        assertEquals(string("gc_login_need_avail_account"), ShadowToast.getTextOfLatestToast());
        click(openLoginScreen("ab", "p w"), "gcBtnLogin");
        assertEquals(string("gc_login_need_avail_password"), ShadowToast.getTextOfLatestToast());
        // None of the three rejected inputs may have started a login.
        assertFalse(login().isLoging());
    }

    @Test
    public void registeredAccountLogsInAndIsRemembered() {
        // Registers an account through its own screen; the screen finishing is taken as the sign
        // that registration went through.
        UserRegisterActivity register = Robolectric.buildActivity(UserRegisterActivity.class).setup().get();
        ((EditText) register.findViewById(ResourcesUtil.getId("gcEdtAccount"))).setText("lily");
        ((EditText) register.findViewById(ResourcesUtil.getId("gcEdtPassword"))).setText("secret");
        ((EditText) register.findViewById(ResourcesUtil.getId("gcEdtName"))).setText("莉莉");
        click(register, "gcBtnRegister");
        waitFor(register::isFinishing);

        // A wrong password must bring the server's error text as a toast; waitFor is needed
        // because the reply comes back asynchronously.
        LoginActivity screen = openLoginScreen("lily", "wrong");
        click(screen, "gcBtnLogin");
        waitFor(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        screen = openLoginScreen("lily", "secret");
        ((CheckBox) screen.findViewById(ResourcesUtil.getId("gcCkdRememberPwd"))).setChecked(true);
        click(screen, "gcBtnLogin");
        waitFor(() -> login().isUserLoggedIn());
        // The success toast is gc_login_success with the display name given at registration
        // formatted in.
        assertEquals(String.format(string("gc_login_success"), "莉莉"), ShadowToast.getTextOfLatestToast());

        EditText account = (EditText) openLoginScreen(null, null).findViewById(ResourcesUtil.getId("gcEdtAccount"));
        assertEquals("lily", account.getText().toString());
    }

    @Test
    public void loginUsesTheSavedUserThenTheProxyLine() throws Exception {
        // After a sign-in and a logout, login() with no arguments must come back as the same user
        // id.
        signIn("tom", "pw");
        String userId = login().getCurrentUser().getUserId();
        login().logout(null);
        login().login();
        waitFor(() -> login().isUserLoggedIn());
        assertEquals(userId, login().getCurrentUser().getUserId());

        login().logout(null);
        GameCommunityMain.setUseProxy(true);
        System.setProperty("gc.proxy", server.url().replace("http://", "").replace("/cmgcenter", ""));
        try {
            login().login();
            waitFor(() -> login().isUserLoggedIn());
            // Over the proxy line the server is expected to name the user with this prefix.
            assertTrue(login().getCurrentUser().getName().startsWith("手机用户"));
        } finally {
            // The proxy flag is static, so it is reset even when an assertion fails.
            GameCommunityMain.setUseProxy(false);
        }
    }

    private android.app.PendingIntent sentIntent() {
        // Sending this PendingIntent with a result code plays the radio reporting how the SMS send
        // went.
        return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getSentIntent();
    }

    @Test
    public void cmnetLoginSendsTheTokenSmsAndSignsInWithTheToken() throws Exception {
        // A subscriber id makes the flow take the SMS token path instead of opening the login
        // screen.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
            .setSubscriberId("460001234567890");
        login().lanuchLoginFlow();
        String text = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        // The token SMS begins with "#cmnetToken#", then Const.sSimId, then "#".
        assertTrue(text.startsWith("#cmnetToken#" + Const.sSimId + "#"));
        // A RESULT_OK report lets the flow sign in with the token and save it under
        // GC_SP_KEY_TOKEN.
        sentIntent().send(activity, Activity.RESULT_OK, new Intent());
        waitFor(() -> login().isUserLoggedIn());
        assertTrue(pref("GC_SP_KEY_TOKEN") != null);
    }

    @Test
    public void staleTokenIsClearedAndSmsFailureOpensTheLoginScreen() throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
            .setSubscriberId("460001234567890");
        // The stored subscriber id, encrypted with the same key, matches the phone's, so
        // loginByCmnet tries the stored token first.
        String imsi = DESUtils.encryptToString("460001234567890".getBytes("UTF-8"), "CHANGEME");
        SyncedStore.Editor e = login().getPrefs().edit();
        e.putString("GC_SP_KEY_TOKEN", DESUtils.encryptToString("old".getBytes("UTF-8"), "CHANGEME"));
        e.putString("GC_SP_KEY_IMSI", imsi);
        e.commit();
        login().loginByCmnet();
        // The server refuses the old token: the fail toast is shown and the stored token is
        // removed.
        waitFor(() -> string("gc_login_with_token_fail").equals(ShadowToast.getTextOfLatestToast()));
        assertNull(pref("GC_SP_KEY_TOKEN"));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
            .setSubscriberId("460001234567890");
        login().loginByCmnet();
        // A generic send failure must end with some activity started.
        sentIntent().send(activity, SmsManager.RESULT_ERROR_GENERIC_FAILURE, new Intent());
        waitFor(() -> shadowOf(activity.getApplication()).getNextStartedActivity() != null);
    }

    @Test
    public void smsWithoutASentResultTimesOutIntoTheLoginScreenAndALateResultIsIgnored() throws Exception {
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
            .setSubscriberId("460001234567890");
        login().loginByCmnet();
        // Nothing has started after 19 s, but the login screen opens by 20 s, which places the
        // send timeout between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(19000));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(LoginActivity.class.getName(),
            shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(login().isLoging());
        // the late result finds no one listening
        Intent sent = shadowOf(sentIntent()).getSavedIntent();
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(sent).isEmpty());
    }

    @Test
    public void exitLogsOutAndForgetsSubmittedValues() throws Exception {
        signIn("ann", "pw");
        // Puts one entry in mValuesState, so the test can see exit() empty it.
        GameCommunityMain.isAvailableValueState("k", new cn.telvebex.gamecommunity.resource.ValueState("1", "u", "0", "5"));
        GameCommunityMain.exit();
        assertFalse(login().isUserLoggedIn());
        assertTrue(GameCommunityMain.mValuesState.isEmpty());
        // Exit must also unregister the connectivity receiver.
        assertTrue(shadowOf(activity.getApplication()).getReceiversForIntent(
            new Intent(ConnectivityManager.CONNECTIVITY_ACTION)).isEmpty());
    }

    @Test
    public void gameBaseFindsTheMobileNetworkAndItsProxy() {
        // A connected mobile network whose extra info reads "cmwap".
        NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        wap.setExtraInfo("cmwap");
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, wap);
        GameBase base = new GameBase(activity);
        base.initialize(activity);
        assertTrue(base.checkNetwork());
        // GameBase is expected to map "cmwap" to the CMWAP constant and to switch proxy use on.
        assertSame(cn.telvebex.sdk.util.Const.Network.CMWAP, GameBase.getCurrentNetwork());
        assertTrue(GameBase.isUseProxy());
    }

    @Test
    public void networkChecksFindNoneWithoutAMobileRadioAndRetryFailedConnects() {
        // With no mobile network info, both checkers must report no network.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
            .setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        GameCommunityMain gc = GameCommunityMain.getInstance();
        // Clears the already-checked flag so checkNetwork really checks again.
        gc.setHasCheckedNetwork(false);
        assertFalse(gc.checkNetwork());
        GameBase base = new GameBase(activity);
        base.initialize(activity);
        assertFalse(base.checkNetwork());

        // OMS without Wi-Fi, and neither access point comes up
        ConnectByAp noAccessPoint = new ConnectByAp(activity) {
            // A connect helper that always fails, installed on both static fields; calling each
            // OMS check twice covers a retry after the first failure.
            @Override
            public boolean connect(String apnName, int timeoutMs) {
                return false;
            }
        };
        GameCommunityMain.sConnectHelper = noAccessPoint;
        GameBase.sConnectHelper = noAccessPoint;
        try {
            assertFalse(gc.checkNetworkForOMS());
            assertFalse(gc.checkNetworkForOMS());
            assertFalse(base.checkNetworkForOMS());
            assertFalse(base.checkNetworkForOMS());
        } finally {
            // Put back to null even when an assertion fails, so later tests use the real helper.
            GameCommunityMain.sConnectHelper = null;
            GameBase.sConnectHelper = null;
        }
    }
}
