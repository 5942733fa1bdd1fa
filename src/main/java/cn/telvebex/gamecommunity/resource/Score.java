/*
 * Sends a score to a leaderboard in one of two ways, both built on the same POST "score_submit"
 * args from args. With a SubmitToCallback the request is handed to UserRequest.send. With a
 * SubmitScoreCallback a UserRequest is launched whose onAnswer turns the answer's rankList array
 * and myScore object into Score instances. Score objects are only made from server JSON, through
 * the private constructor.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.UserRequest;
import cn.telvebex.gamecommunity.response.Response;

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

    public interface SubmitToCallback extends SimpleCallback {
    }

    public interface SubmitScoreCallback {
        void onSuccess(String resultMessage, List<Score> rankList, Score myScore);

        void onFailure(String exceptionMessage);
    }

    private int mRank;
    private String mUserName;
    private long mScore;

    /**
     * Uses the strict getters, so a missing or mistyped rank, userName or score throws
     * JSONException out of onAnswer instead of giving a default.
     */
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

    public static void submit(String leaderboardId, long score, SubmitToCallback callback) {
        UserRequest.send("POST", "score_submit", args(leaderboardId, score), callback);
    }

    /**
     * The rank list keeps the server's array order, and an empty array gives an empty list.
     * onSuccess is reached only when every entry and myScore parse.
     */
    public static void submit(String leaderboardId, long score, final SubmitScoreCallback callback) {
        new UserRequest("POST", "score_submit", args(leaderboardId, score)) {
            @Override
            protected void onAnswer(Response response) throws JSONException {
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

    /** Its "score" arg lets the login queue keep only the highest. */
    private static RequestArgs args(String leaderboardId, long score) {
        RequestArgs args = new RequestArgs();
        args.put("leaderboardId", leaderboardId);
        // The score travels as its decimal text, e.g. 1500 is sent as "1500".
        args.put("score", String.valueOf(score));
        return args;
    }
}
