/*
 * Drives GameCommunityMain's score, challenge, SMS score and achievement calls against the test
 * server, after signing in through the inherited signIn. The callbacks for all three submit
 * interfaces append to one results list, a success as its message and a failure prefixed "failed:
 * ", so a test can assert how many replies came and in what order. Replies arrive from other
 * threads. Tests therefore poll with waitFor. When a request should not have gone out, they call
 * settle first and then assert that nothing came.
 */
package cn.telvebex.gamecommunity.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.CommunityTestBase;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** The game's score, challenge, SMS score and achievement calls against the server stand-in. */
public class ScoreCallsTest extends CommunityTestBase {

    /**
     * JUnit builds a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> results = new ArrayList<String>();

    private GameCommunityMain gc() {
        return GameCommunityMain.getInstance();
    }

    private String string(String name) {
        return activity.getString(ResourcesUtil.getString(name));
    }

    /**
     * Polls until the latest toast equals the given text exactly.
     */
    private void waitForToast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Gives a request under way (or one that should not have been sent) the time to come back. */
    private void settle() throws InterruptedException {
        // Thirty rounds of idling the main looper with a 10 ms sleep give about 300 ms for replies
        // posted back to the main thread.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private final Score.SubmitToCallback submitted = new Score.SubmitToCallback() {
        @Override
        public void onSuccess(String resultMessage) {
            results.add(resultMessage);
        }

        @Override
        public void onFailure(String exceptionMessage) {
            results.add("failed: " + exceptionMessage);
        }
    };

    private final Score.SubmitScoreCallback ranked = new Score.SubmitScoreCallback() {
        @Override
        public void onSuccess(String resultMessage, List<Score> rankList, Score myScore) {
            // Each row becomes rank, user name and score run together, then a space; for example
            // rank 1, name "x", score 500 gives "1x500 ", and the player's own rank and score come
            // last.
            StringBuilder s = new StringBuilder();
            for (Score score : rankList) {
                s.append(score.getRank()).append(score.getUserName()).append(score.getScore()).append(' ');
            }
            results.add(s + "mine " + myScore.getRank() + " " + myScore.getScore());
        }

        @Override
        public void onFailure(String exceptionMessage) {
            results.add("failed: " + exceptionMessage);
        }
    };

    private final Challenge.SubmitScoreCallback challenged = new Challenge.SubmitScoreCallback() {
        @Override
        public void onSuccess(String message) {
            results.add(message);
        }

        @Override
        public void onFailure(String exceptionMessage) {
            results.add("failed: " + exceptionMessage);
        }
    };

    @Test
    public void commitScoreShowsTheResultAndSendsTheSameValueOnce() throws Exception {
        signIn("amy", "pw");
        // The one-argument form reports only through a toast.
        gc().commitScore(120);
        waitForToast(string("gc_commit_score_ok"));

        // 120 and then 150 sent back to back must produce a single reply, and it must mention 150
        // and the new-record text.
        gc().commitScore("0", 120, submitted);
        gc().commitScore("0", 150, submitted);
        waitFor(() -> !results.isEmpty());
        settle();
        assertEquals(1, results.size());
        assertTrue(results.get(0), results.get(0).contains("150") && results.get(0).contains("新纪录"));

        // Sending 150 again gives no reply at all: a value already sent is not sent twice.
        gc().commitScore("0", 150, submitted);
        settle();
        assertEquals(1, results.size());
        // a failed value may be sent again
        ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // With no active network, 170 fails; once the network is back, 170 is accepted, so a
        // failed value is not counted as sent.
        shadowOf(cm).setActiveNetworkInfo(null);
        gc().commitScore("0", 170, submitted);
        shadowOf(cm).setActiveNetworkInfo(network);
        gc().commitScore("0", 170, submitted);
        waitFor(() -> results.size() == 3);
        assertTrue(results.get(1), results.get(1).startsWith("failed: "));
        assertTrue(results.get(2), results.get(2).contains("170"));
    }

    @Test
    public void loggedOutScoresWaitForLoginAndOnlyTheHighestIsSent() throws Exception {
        signIn("fay", "pw");
        // After logout, three ranked scores give no reply at first; they are held until login
        // comes back, and only the highest, 30, is sent, ranked 1st.
        gc().getLoginControllor().logout(null);
        settle();
        gc().commitScoreWithRank(10, ranked);
        gc().commitScoreWithRank(30, ranked);
        gc().commitScoreWithRank(20, ranked);
        assertTrue(results.isEmpty());
        waitFor(() -> !results.isEmpty());
        settle();
        assertEquals("[1fay30 mine 1 30]", results.toString());
    }

    @Test
    public void commitScoreWithRankGivesTheRankListAndShowsIt() throws Exception {
        // One user sends 500, then a second user signs in and sends 200, so the rank list puts the
        // second user 2nd behind 500.
        signIn("cat", "pw");
        gc().commitScore(500);
        waitForToast(string("gc_commit_score_ok"));
        gc().getLoginControllor().logout(null);
        settle();
        signIn("bob", "pw");

        gc().commitScoreWithRank(200, ranked);
        waitFor(() -> !results.isEmpty());
        assertEquals("[1cat500 2bob200 mine 2 200]", results.toString());

        // The activity form shows a dialog instead of calling back; the rank view appears only
        // once the reply has filled it, which is why the test waits for it.
        gc().commitScoreWithRank(activity, 300);
        int rankId = ResourcesUtil.getId("gcLnlScoreRank");
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(rankId) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        LinearLayout rows = (LinearLayout) dialog.findViewById(rankId);
        // Two rows, one for each player, and the my-score line formatted from gc_score_rank_mine
        // with rank 2 and score 300.
        assertEquals(2, rows.getChildCount());
        assertEquals(activity.getString(ResourcesUtil.getString("gc_score_rank_mine"), 2, 300L),
            ((TextView) dialog.findViewById(ResourcesUtil.getId("gcTvMyScore"))).getText().toString());
    }

    @Test
    public void commitChallengeScoreNeedsAChallengeAndAsksAboutTheFollowUp() throws Exception {
        signIn("dan", "pw");
        // With no current challenge id, nothing is sent and no callback runs.
        gc().commitChallengeScore(activity, 10, challenged);
        settle();
        assertTrue(results.isEmpty());

        // Challenge "2" finishes in one go: its message is reported and the current challenge id
        // is cleared.
        gc().setCurrentChallengeId("2");
        gc().commitChallengeScore(activity, 10, challenged);
        waitFor(() -> !results.isEmpty());
        assertEquals("[挑战完成，成绩 10 已记录]", results.toString());
        assertNull(gc().getCurrentChallengeId());

        gc().setCurrentChallengeId("1");
        ShadowAlertDialog.reset();
        // Challenge "1" asks about continuing to the next stage instead of calling back, so
        // results still holds only the earlier reply.
        gc().commitChallengeScore(activity, 20, challenged);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("第1关成绩 20 已记录，继续挑战第2关吗？",
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, results.size());
    }

    /**
     * Submits a score, waits for the follow-up question and answers it; idling the looper lets the
     * click's effects take place.
     */
    private void answerFollowUp(long score, int button) {
        ShadowAlertDialog.reset();
        gc().commitChallengeScore(activity, score, challenged);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptingTheFollowUpMakesItCurrentAndDecliningEndsTheChallenge() throws Exception {
        signIn("eli", "pw");
        gc().setCurrentChallengeId("1");
        // Accepting keeps challenge "1" current and makes stage "2" the current cross id.
        answerFollowUp(20, AlertDialog.BUTTON_POSITIVE);
        assertEquals("1", gc().getCurrentChallengeId());
        assertEquals("2", gc().getCurrentChallengeCrossId());

        // Declining clears the challenge and shows the ended toast.
        answerFollowUp(30, AlertDialog.BUTTON_NEGATIVE);
        assertNull(gc().getCurrentChallengeId());
        waitForToast("挑战已结束");

        gc().setCurrentChallengeId("1");
        gc().setCurrentChallengeCrossId("3");
        // A later score for stage "3" of the same challenge is refused with the server's ended
        // message.
        gc().commitChallengeScore(activity, 40, challenged);
        waitFor(() -> !results.isEmpty());
        assertEquals("[failed: 挑战已经结束]", results.toString());
    }

    @Test
    public void sendScoreMessageNeedsASimAndReportsTheSentResult() throws Exception {
        ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a SIM, only the no-SIM toast appears and no SMS goes out.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        gc().sendScoreMessage("abc", 1200);
        assertEquals(string("gc_error_no_sim_card"), ShadowToast.getTextOfLatestToast());
        assertNull(sms.getLastSentTextMessageParams());

        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        gc().sendScoreMessage("abc", 1200);
        assertEquals("1065000000", sms.getLastSentTextMessageParams().getDestinationAddress());
        // The SMS text is the name and the score joined by "|": "abc" and 1200 give "abc|1200".
        assertEquals("abc|1200", sms.getLastSentTextMessageParams().getText());
        // Reporting RESULT_OK on the sent intent brings the ok toast.
        sms.getLastSentTextMessageParams().getSentIntent().send(activity, Activity.RESULT_OK, new Intent());
        waitForToast(string("gc_send_score_with_message_ok"));

        // A caller's SmsSendCallback receives a generic send failure together with the destination
        // and the text.
        gc().sendScoreMessage("abc", 1300, new SmsSendCallback(activity) {
            @Override
            public void onSendSuccess(String to, String text) {
                results.add("sent " + text);
            }

            @Override
            public void onSendFailure(String to, String text) {
                results.add("failed " + to + " " + text);
            }

            @Override
            public void onTimeout() {
                results.add("timeout");
            }
        });
        sms.getLastSentTextMessageParams().getSentIntent().send(activity,
            SmsManager.RESULT_ERROR_GENERIC_FAILURE, new Intent());
        waitFor(() -> !results.isEmpty());
        assertEquals("[failed 1065000000 abc|1300]", results.toString());
    }

    @Test
    public void openAchievementUnlocksOnceAndLoginFetchesTheUnlockedOnes() throws Exception {
        // An empty id is refused with its own toast, even before anyone signs in.
        gc().openAchievement("");
        assertEquals(string("gc_achievement_unlock_no_id"), ShadowToast.getTextOfLatestToast());

        signIn("gus", "pw");
        String userId = gc().getCurrentUser().getUserId();
        // Unlocking "1" while signed in shows the unlock toast and stores a row for this user in
        // the local database.
        gc().openAchievement("1");
        waitForToast("解锁成就「初次消除」");
        assertNotNull(DBHelper.getHelper(activity).getUserAchievement(userId, "1"));
        Achievement.UnlockCallback unlocked = new Achievement.UnlockCallback() {
            @Override
            public void onSuccess(String resultMessage) {
                results.add(resultMessage);
            }

            @Override
            public void onFailure(String exceptionMessage) {
                results.add("failed: " + exceptionMessage);
            }
        };
        // Even with mValuesState cleared, unlocking "1" again gets no reply, so the repeat check
        // does not rest on that map alone.
        GameCommunityMain.mValuesState.clear();
        gc().openAchievement("1", unlocked);
        settle();
        assertTrue(results.isEmpty());

        // A direct unlock of "2" reaches the server but stores nothing locally; after a logout and
        // a login, the login fetches "2" into the database and "1" stays there.
        Achievement.unlock("2", unlocked);
        waitFor(() -> !results.isEmpty());
        assertNull(DBHelper.getHelper(activity).getUserAchievement(userId, "2"));
        gc().getLoginControllor().logout(null);
        settle();
        gc().getLoginControllor().login();
        waitFor(() -> DBHelper.getHelper(activity).getUserAchievement(userId, "2") != null);
        assertNotNull(DBHelper.getHelper(activity).getUserAchievement(userId, "1"));
    }
}
