/*
 * Holds a user's unlocked achievement as three strings: user id, achievement id and unlock date.
 * They are set once in the constructor and only read afterwards.
 */
package cn.telvebex.gamecommunity.resource;

/**
 * An achievement a user has unlocked, as stored on the device.
 */
public class UserAchievement {

    private String mUserId;
    private String mAchievementId;
    private String mUnlockDate;

    public UserAchievement(String userId, String achievementId, String unlockDate) {
        mUserId = userId;
        mAchievementId = achievementId;
        mUnlockDate = unlockDate;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getAchievementId() {
        return mAchievementId;
    }

    public String getUnlockDate() {
        return mUnlockDate;
    }
}
