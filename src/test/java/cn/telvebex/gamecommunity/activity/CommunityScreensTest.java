/*
 * Robolectric tests of the community screens: most sign in through home, then drive views looked
 * up by resource name and check the screens, toasts, database rows and shares that follow. next
 * opens the activity whose start the parent recorded, tap sends a raw down and up, and waitFor or
 * waitForToast wait out replies from the server. Shares are counted from ScreenService.shares by
 * their kind prefix, and some tests swap a server handler with server.on so a call fails and the
 * cached data can be checked.
 */
package cn.telvebex.gamecommunity.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.CommunityTestBase;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.ShareCategoryView;
import cn.telvebex.stub.CommunityServer;
import cn.telvebex.stub.ScreenService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CommunityScreensTest extends CommunityTestBase {

    /**
     * Ids are resolved by name through ResourcesUtil, so the tests never depend on the numbers the
     * resources get.
     */
    private static int id(String name) {
        return ResourcesUtil.getId(name);
    }

    private String string(String name) {
        return activity.getString(ResourcesUtil.getString(name));
    }

    /**
     * setup() takes the activity through create, start and resume, so its views exist when this
     * returns.
     */
    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the activity the given one started last, checking its type. */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the recorded intent off the queue, so one start can be
        // followed only once; a missing start gives a null intent and a NullPointerException here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    private static void click(ListView list, int position) {
        // Builds the row from the adapter and passes the position as both position and id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static void tap(View view) {
        // A down then an up at (0, 0) with zero times, for views such as the bottom tabs that
        // react to touch events rather than to clicks.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private static void waitForToast(String text) {
        // The toast may come after a server reply, so this polls the latest toast text rather than
        // reading it once.
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private CommunityActivity home(String account) throws Exception {
        signIn(account, "pw");
        return open(CommunityActivity.class, null);
    }

    private static ListView latestDialogList(String listId) {
        return (ListView) ShadowDialog.getLatestDialog().findViewById(id(listId));
    }

    private static long shares(String kind) {
        // Matches the kind plus a space, so shares("sina") counts "sina ..." but not a kind that
        // only begins with sina.
        return ScreenService.shares.stream().filter(s -> s.startsWith(kind + " ")).count();
    }

    @Test
    public void enterGameCommunityOpensTheHomeOrLogsInFirst() throws Exception {
        GameCommunityMain main = GameCommunityMain.getInstance();
        // Keeps the real instance so it can be put back after checking the no-instance toast.
        GameCommunityMain.setInstance(null);
        GameCommunityMain.enterGameCommunity(activity);
        assertEquals(string("gc_sdk_no_instance"), ShadowToast.getTextOfLatestToast());
        GameCommunityMain.setInstance(main);

        register("ann", "pw1");
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        GameCommunityMain.enterGameCommunity(activity);
        // With the account registered but not signed in, entering must open the login screen.
        LoginActivity login = next(activity, LoginActivity.class);
        ((EditText) login.findViewById(id("gcEdtAccount"))).setText("ann");
        ((EditText) login.findViewById(id("gcEdtPassword"))).setText("pw1");
        login.findViewById(id("gcBtnLogin")).performClick();
        waitFor(() -> main.getLoginControllor().isUserLoggedIn());
        // A successful login moves on to the home screen.
        next(login, CommunityActivity.class);

        // Once logged in, entering goes straight to the home screen.
        GameCommunityMain.enterGameCommunity(activity);
        next(activity, CommunityActivity.class);
    }

    @Test
    public void bottomTabsSwitchScreensHighlightTheTabAndFetchIcons() throws Exception {
        CommunityActivity home = home("bob");
        FlipLayout flip = (FlipLayout) home.findViewById(id("gcFlipLayout"));
        View tabInteraction = home.findViewById(id("gcLnlInteraction"));
        View tabUser = home.findViewById(id("gcLnlUser"));
        ImageView icon = (ImageView) home.findViewById(id("gcIvGame"));
        Drawable defaultIcon = icon.getDrawable();
        assertEquals(0, flip.getCurScreen());
        // Screen 0 is shown first, with the interaction tab marked by a non-null background.
        assertNotNull(tabInteraction.getBackground());

        tap(tabUser);
        // The switch is not immediate, so the test waits for screen 1; the tab backgrounds then
        // swap between the two tabs.
        waitFor(() -> flip.getCurScreen() == 1);
        assertEquals(View.VISIBLE, flip.getChildAt(1).getVisibility());
        assertEquals(View.GONE, flip.getChildAt(0).getVisibility());
        assertNotNull(tabUser.getBackground());
        assertNull(tabInteraction.getBackground());

        tap(home.findViewById(id("gcLnlGame")));
        // The game screen fetches icons asynchronously; the wait ends when the icon drawable has
        // been replaced, and the STROLL category then holds its blob.
        waitFor(() -> flip.getCurScreen() == 2 && icon.getDrawable() != defaultIcon);
        assertNotNull(CommunityActivity.sCategory.get("STROLL").getBlob());
        assertNotSame(defaultIcon, icon.getDrawable());
    }

    @Test
    public void userHomeOpensInfoPasswordAndSettings() throws Exception {
        CommunityActivity home = home("cat");
        ListView entries = (ListView) home.findViewById(id("gcLvCategories"));

        // Rows 0, 1 and 2 of the list open the profile, password and settings screens in that
        // order.
        click(entries, 0);
        UserProfileActivity info = next(home, UserProfileActivity.class);
        assertTrue(((TextView) info.findViewById(id("gcTvUserInfo"))).getText().toString().contains("cat"));

        click(entries, 1);
        UserPwdSettingActivity pwd = next(home, UserPwdSettingActivity.class);
        ((EditText) pwd.findViewById(id("gcEdtOldPwd"))).setText("pw");
        ((EditText) pwd.findViewById(id("gcEdtNewPwd"))).setText("pw2");
        pwd.findViewById(id("gcBtnPwdSubmit")).performClick();
        waitForToast("密码修改成功");
        // A successful change finishes the password screen.
        assertTrue(pwd.isFinishing());

        click(entries, 2);
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        ConfigListActivity settings = open(ConfigListActivity.class, settingsIntent);
        ListView list = (ListView) settings.findViewById(id("gcLvSetting"));
        // The settings list fills asynchronously; row 2 starts unchecked, a click saves it
        // checked, and reopening with the same intent shows it checked, proving the value was
        // stored.
        waitFor(() -> list.getAdapter().getItem(2) != null);
        assertFalse(((Config) list.getAdapter().getItem(2)).isChecked);
        click(list, 2);
        waitForToast("设置已保存");

        ListView again = (ListView) open(ConfigListActivity.class, settingsIntent).findViewById(id("gcLvSetting"));
        waitFor(() -> again.getAdapter().getItem(2) != null);
        assertTrue(((Config) again.getAdapter().getItem(2)).isChecked);
    }

    @Test
    public void gamesComeFromTheServerOnceAndOpenTheGamePage() throws Exception {
        CommunityActivity home = home("dan");
        ListView games = (ListView) home.findViewById(id("gcLvGames"));
        waitFor(() -> games.getAdapter().getItem(2) != null);
        // The first load saves three hot games to the database.
        assertEquals(3, DBHelper.getHelper(home).getGames(GameType.HOT).size());

        // From now on game_list answers 500, so the second home screen can show games only from
        // the rows saved above.
        server.on("game_list", call -> {
            throw new CommunityServer.Fail(500, "down");
        });
        ListView cached = (ListView) open(CommunityActivity.class, null).findViewById(id("gcLvGames"));
        Game first = (Game) cached.getAdapter().getItem(0);
        assertEquals("连连看", first.getGameName());

        click(cached, 0);
        // The list's context is the second home activity, which records the start of the game
        // page.
        GameHomeActivity page = next((Activity) cached.getContext(), GameHomeActivity.class);
        assertEquals(first.getIntro(), ((TextView) page.findViewById(id("gcTvGameIntro"))).getText().toString());
        page.findViewById(id("gcBtnGameShare")).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The share dialog lists two categories: row 0 shares to the community, row 1 opens the
        // Sina login dialog.
        assertEquals(2, latestDialogList("gcLvShareCategory").getAdapter().getCount());
    }

    @Test
    public void sharesGoToTheCommunityAndToSina() throws Exception {
        CommunityActivity home = home("eve");
        home.findViewById(id("gcBtnShareGame")).performClick();
        click(latestDialogList("gcLvShareCategory"), 0);
        ShareCreateActivity create = next(home, ShareCreateActivity.class);
        // The share text starts as the game name between two hash marks.
        assertEquals("#连连看#", ((EditText) create.findViewById(id("gcEdtShareContent"))).getText().toString());
        create.findViewById(id("gcBtnShareSend")).performClick();
        waitForToast("分享成功");
        assertEquals(1, shares("community"));

        home.findViewById(id("gcBtnShareGame")).performClick();
        click(latestDialogList("gcLvShareCategory"), 1);
        Dialog sina = ShadowDialog.getLatestDialog();
        ((EditText) sina.findViewById(id("gcEdtAccount"))).setText("weibo");
        ((EditText) sina.findViewById(id("gcEdtPassword"))).setText("secret");
        ((CheckBox) sina.findViewById(id("gcCkdRememberPwd"))).setChecked(true);
        sina.findViewById(id("gcBtnShare")).performClick();
        waitForToast("已分享到新浪微博");
        assertEquals(1, shares("sina"));

        // Remember password was checked, so reopening the Sina dialog shows the saved account.
        home.findViewById(id("gcBtnShareGame")).performClick();
        click(latestDialogList("gcLvShareCategory"), 1);
        assertEquals("weibo", ((EditText) ShadowDialog.getLatestDialog().findViewById(id("gcEdtAccount"))).getText().toString());

        // A separately built ShareCategoryView must show its dialog again after that dialog is
        // dismissed.
        ShareCategoryView again = new ShareCategoryView(home);
        again.initView();
        again.showAsDialog(home);
        ShadowDialog.getLatestDialog().dismiss();
        again.showAsDialog(home);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void viewRecommendGamesNeedsANetwork() {
        Context context = activity;
        // Airplane mode is checked first and gets its own toast; it is turned off again before the
        // next case.
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        GameCommunityMain.viewRecommendGames(context);
        assertEquals(string("gc_network_is_airplane_mode"), ShadowToast.getTextOfLatestToast());
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network the error toast appears; the network is put back so the last call
        // can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        GameCommunityMain.viewRecommendGames(context);
        assertEquals(string("gc_error_network"), ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(network);

        GameCommunityMain.viewRecommendGames(context);
        // Recommended games open in GameNestingActivity, filled from the server's list.
        ListView games = (ListView) next(activity, GameNestingActivity.class).findViewById(id("gcLvGames"));
        waitFor(() -> games.getAdapter().getItem(1) != null);
        assertEquals("五子棋", ((Game) games.getAdapter().getItem(0)).getGameName());
    }

    @Test
    public void aFailedRefetchEmptiesTheCacheAndSaysSo() throws Exception {
        CommunityActivity home = home("fay");
        ListView games = (ListView) home.findViewById(id("gcLvGames"));
        waitFor(() -> games.getAdapter().getItem(2) != null);

        // After a good load, game_list now fails with message "down".
        server.on("game_list", call -> {
            throw new CommunityServer.Fail(500, "down");
        });
        ((GameListView) home.findViewById(id("gcGameListView"))).fetchData();
        // The failure shows the server's message, empties the cached hot games and leaves one row
        // carrying the failed-list title.
        waitForToast("down");
        assertTrue(DBHelper.getHelper(home).getGames(GameType.HOT).isEmpty());
        assertEquals(1, games.getAdapter().getCount());
        assertEquals(string("gc_list_failed"), ((TextView) games.getAdapter().getView(0, null, games)
            .findViewById(id("gcTvItemTitle"))).getText().toString());
    }

    @Test
    public void sinaShareChecksTheAccountAndSendsTheSameShareOnce() throws Exception {
        CommunityActivity home = home("gil");
        home.findViewById(id("gcBtnShareGame")).performClick();
        click(latestDialogList("gcLvShareCategory"), 1);
        Dialog sina = ShadowDialog.getLatestDialog();
        EditText account = (EditText) sina.findViewById(id("gcEdtAccount"));
        View share = sina.findViewById(id("gcBtnShare"));
        // With both fields empty the dialog refuses before any request, using the
        // account-or-password-empty toast.
        share.performClick();
        assertEquals(string("gc_login_account_or_password_null"), ShadowToast.getTextOfLatestToast());

        account.setText("weibo");
        ((EditText) sina.findViewById(id("gcEdtPassword"))).setText("secret");
        share.performClick();
        waitForToast("已分享到新浪微博");
        // Clicks the same share again, then idles, waits 300 ms and idles once more so any second
        // request can land; the count must still be one.
        share.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(1, shares("sina"));
    }

    @Test
    public void aWrongOldPasswordIsRefused() throws Exception {
        signIn("hal", "pw");
        UserPwdSettingActivity pwd = open(UserPwdSettingActivity.class, new Intent());
        ((EditText) pwd.findViewById(id("gcEdtOldPwd"))).setText("wrong");
        ((EditText) pwd.findViewById(id("gcEdtNewPwd"))).setText("pw2");
        pwd.findViewById(id("gcBtnPwdSubmit")).performClick();
        waitForToast("原密码错误");
        // A refused change leaves the password screen open.
        assertFalse(pwd.isFinishing());
    }
}
