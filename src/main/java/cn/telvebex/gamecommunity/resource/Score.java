package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A player's entry on a leaderboard: rank, name and best score. submit sends a score to a
 * leaderboard; the server keeps each player's best and answers the board's rank list.
 */
public class Score {

    public interface SubmitToCallback {
        void onSuccess(String resultMessage);

        void onFailure(String exceptionMessage);
    }

    public interface SubmitScoreCallback {
        void onSuccess(String resultMessage, List<Score> rankList, Score myScore);

        void onFailure(String exceptionMessage);
    }

    private int mRank;
    private String mUserName;
    private long mScore;

    private Score(JSONObject o) throws JSONException {
        mRank = o.getInt("rank");
        mUserName = o.getString("userName");
        mScore = o.getLong("score");
    }

    public int getRank() {
        return mRank;
    }

    public String getUserName() {
        return mUserName;
    }

    public long getScore() {
        return mScore;
    }

    public static void submit(String leaderboardId, long score, final SubmitToCallback callback) {
        new SubmitRequest(leaderboardId, score) {
            @Override
            void onSubmitted(Response response) {
                callback.onSuccess(response.getMessage());
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void submit(String leaderboardId, long score, final SubmitScoreCallback callback) {
        new SubmitRequest(leaderboardId, score) {
            @Override
            void onSubmitted(Response response) throws JSONException {
                JSONObject data = response.getData();
                JSONArray ranks = data.getJSONArray("rankList");
                List<Score> rankList = new ArrayList<Score>();
                for (int i = 0; i < ranks.length(); i++) {
                    rankList.add(new Score(ranks.getJSONObject(i)));
                }
                callback.onSuccess(response.getMessage(), rankList, new Score(data.getJSONObject("myScore")));
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    /** The score submit request; its "score" arg lets the login queue keep only the highest. */
    private abstract static class SubmitRequest extends NetRequest {

        SubmitRequest(String leaderboardId, long score) {
            super(new RequestArgs());
            getArgs().put("leaderboardId", leaderboardId);
            getArgs().put("score", String.valueOf(score));
        }

        abstract void onSubmitted(Response response) throws JSONException;

        @Override
        public String method() {
            return "POST";
        }

        @Override
        public String path() {
            return getRelatedPath("score_submit");
        }

        @Override
        public boolean wantsLogin() {
            return true;
        }

        @Override
        public void onSuccess(Object response) {
            try {
                onSubmitted((Response) response);
            } catch (JSONException e) {
                onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
            }
        }
    }
}
