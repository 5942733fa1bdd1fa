/*
 * Both calls are UserRequest calls and so are marked as needing a signed-in user. submitScore
 * builds its arguments, reads an optional follow-up challenge out of the answer's data and wraps
 * it in a new Challenge. endChallenge only relays the server's message.
 */
package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.UserRequest;
import cn.telvebex.gamecommunity.response.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A challenge the player takes part in, at one of its crosses (stages). Submitting a score may
 * answer a follow-up challenge to go on with; ending a challenge gives it up.
 */
public class Challenge {

    public interface SubmitScoreChallengeCallback {
        /** @param nextChallenge the follow-up challenge, or null when there is none */
        void onSuccess(String message, Challenge nextChallenge);

        void onFailure(String exceptionMessage);
    }

    public interface EndChallengeCallback extends SimpleCallback {
    }

    public interface SubmitScoreCallback {
        void onSuccess(String message);

        void onFailure(String exceptionMessage);
    }

    private String mChallengeId;
    private String mChallengeCrossId;

    /**
     * challengeId is required, and its absence fails the answer. challengeCrossId is optional and
     * null when absent.
     */
    private Challenge(JSONObject o) throws JSONException {
        mChallengeId = o.getString("challengeId");
        mChallengeCrossId = o.optString("challengeCrossId", null);
    }

    public String getChallengeId() {
        return mChallengeId;
    }

    public String getChallengeCrossId() {
        return mChallengeCrossId;
    }

    public static void submitScore(String challengeId, String challengeCrossId, long score,
            final SubmitScoreChallengeCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("challengeId", challengeId);
        // A null or empty cross id is left out of the form rather than sent blank, so the server
        // then sees only challengeId and the score.
        if (!TextUtils.isEmpty(challengeCrossId)) {
            args.put("challengeCrossId", challengeCrossId);
        }
        // The score goes as its decimal text, e.g. 1200 is sent as "1200".
        args.put("challenge_score", String.valueOf(score));
        new UserRequest("POST", "challenge_submit", args) {
            @Override
            protected void onAnswer(Response response) throws JSONException {
                // optJSONObject gives null when "challenge" is missing or not an object, and the
                // callback receives that as no follow-up. A present object without challengeId
                // throws, which turns the whole answer into a failure.
                JSONObject next = response.getData().optJSONObject("challenge");
                callback.onSuccess(response.getMessage(), next == null ? null : new Challenge(next));
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void endChallenge(String challengeId, EndChallengeCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("challengeId", challengeId);
        UserRequest.send("POST", "challenge_end", args, callback);
    }
}
