package cn.telvebex.gamecommunity.resource;

import android.text.TextUtils;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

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

    public interface EndChallengeCallback {
        void onSuccess(String message);

        void onFailure(String exceptionMessage);
    }

    public interface SubmitScoreCallback {
        void onSuccess(String message);

        void onFailure(String exceptionMessage);
    }

    private String mChallengeId;
    private String mChallengeCrossId;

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
        if (!TextUtils.isEmpty(challengeCrossId)) {
            args.put("challengeCrossId", challengeCrossId);
        }
        args.put("challenge_score", String.valueOf(score));
        new ChallengeRequest(args, "challenge_submit") {
            @Override
            public void onSuccess(Object response) {
                JSONObject next = ((Response) response).getData().optJSONObject("challenge");
                try {
                    callback.onSuccess(((Response) response).getMessage(), next == null ? null : new Challenge(next));
                } catch (JSONException e) {
                    onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void endChallenge(String challengeId, final EndChallengeCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("challengeId", challengeId);
        new ChallengeRequest(args, "challenge_end") {
            @Override
            public void onSuccess(Object response) {
                callback.onSuccess(((Response) response).getMessage());
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    private static class ChallengeRequest extends NetRequest {
        private final String mName;

        ChallengeRequest(RequestArgs args, String name) {
            super(args);
            mName = name;
        }

        @Override
        public String method() {
            return "POST";
        }

        @Override
        public String path() {
            return getRelatedPath(mName);
        }

        @Override
        public boolean wantsLogin() {
            return true;
        }
    }
}
