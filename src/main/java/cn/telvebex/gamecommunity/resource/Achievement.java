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
 * An achievement of the game and whether the user has unlocked it (and when).
 */
public class Achievement {

    public interface UnlockCallback {
        void onSuccess(String resultMessage);

        void onFailure(String exceptionMessage);
    }

    public interface ListCallback {
        void onSuccess(List<Achievement> achievements);

        void onFailure(String exceptionMessage);
    }

    private String mAchievementId;
    private boolean mUnlocked;
    private String mUnlockDate;
    private int mType;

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

    public static void unlock(String achievementId, final UnlockCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("achievementId", achievementId);
        new AchievementRequest(args, "POST", "achievement_unlock") {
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

    public static void getUserAchievements(String userId, final ListCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("userId", userId);
        new AchievementRequest(args, "GET", "achievements") {
            @Override
            public void onSuccess(Object response) {
                List<Achievement> list = new ArrayList<Achievement>();
                try {
                    JSONArray items = ((Response) response).getData().getJSONArray("achievements");
                    for (int i = 0; i < items.length(); i++) {
                        list.add(new Achievement(items.getJSONObject(i)));
                    }
                } catch (JSONException e) {
                    onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    return;
                }
                callback.onSuccess(list);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    private static class AchievementRequest extends NetRequest {
        private final String mMethod;
        private final String mName;

        AchievementRequest(RequestArgs args, String method, String name) {
            super(args);
            mMethod = method;
            mName = name;
        }

        @Override
        public String method() {
            return mMethod;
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
