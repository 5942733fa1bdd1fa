/*
 * Builds Achievement objects from the server's list answer and sends unlock and list calls. Both
 * calls are UserRequest calls, which report wantsLogin true. Each call's outcome reaches exactly
 * one of its callback's onSuccess or onFailure.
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
 * An achievement of the game and whether the user has unlocked it (and when).
 */
public class Achievement {

    public interface UnlockCallback extends SimpleCallback {
    }

    public interface ListCallback {
        void onSuccess(List<Achievement> achievements);

        void onFailure(String exceptionMessage);
    }

    private String mAchievementId;
    private boolean mUnlocked;
    private String mUnlockDate;
    /**
     * Not read from the answer; it stays 0 until setType is called.
     */
    private int mType;

    /**
     * achievementId and unlocked are required, and a missing one throws JSONException, which
     * UserRequest turns into the unexpected-format failure. unlockDate is optional and stays null
     * when absent.
     */
    private Achievement(JSONObject o) throws JSONException {
        mAchievementId = o.getString("achievementId");
        mUnlocked = o.getBoolean("unlocked");
        mUnlockDate = o.optString("unlockDate", null);
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public boolean isUnlocked() {
        return mUnlocked;
    }

    public String getUnlockDate() {
        return mUnlockDate;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public static void unlock(String achievementId, UnlockCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("achievementId", achievementId);
        // The unlock answer carries only a message, which UserRequest.send passes to
        // callback.onSuccess.
        UserRequest.send("POST", "achievement_unlock", args, callback);
    }

    public static void getUserAchievements(String userId, final ListCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("userId", userId);
        new UserRequest("GET", "achievements", args) {
            @Override
            protected void onAnswer(Response response) throws JSONException {
                List<Achievement> list = new ArrayList<Achievement>();
                // A missing achievements array, or any entry lacking a required field, aborts the
                // whole list. The callback then gets onFailure and no partial list.
                JSONArray items = response.getData().getJSONArray("achievements");
                for (int i = 0; i < items.length(); i++) {
                    list.add(new Achievement(items.getJSONObject(i)));
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }
}
