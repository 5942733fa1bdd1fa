/*
 * Carries a user's identity and credentials and converts them to and from JSON text. fromJson
 * reads a server or saved object, generate writes userId, name, account, password and
 * rememberPassword, and fromString reverses generate. mId and mProfileBlob are never part of the
 * JSON, so a generate/fromString round trip drops them and they must be set again through setId
 * and setProfileBlob. copyFrom copies every field, those two included.
 */
package cn.telvebex.gamecommunity.resource;

import org.json.JSONObject;

public class User {

    private long mId;
    private String mUserId;
    private String mName;
    private String mAccount;
    private String mPassword;
    private boolean mRememberPassword;
    private byte[] mProfileBlob;

    public static User fromJson(JSONObject o) {
        User u = new User();
        // A missing userId or name becomes an empty string, and a missing rememberPassword becomes
        // false.
        u.mUserId = o.optString("userId");
        u.mName = o.optString("name");
        // A missing account or password stays null, so callers can tell an absent credential from
        // an empty one.
        u.mAccount = o.optString("account", null);
        u.mPassword = o.optString("password", null);
        u.mRememberPassword = o.optBoolean("rememberPassword");
        return u;
    }

    public static User fromString(String text) {
        try {
            // Any parse failure, such as malformed text, gives null instead of throwing.
            return fromJson(new JSONObject(text));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The saved form of this user, read back by fromString.
     */
    public String generate() {
        try {
            // JSONObject.put with a null value removes the key, so a null account or password is
            // left out and fromJson reads it back as null.
            return new JSONObject().put("userId", mUserId).put("name", mName)
                .put("account", mAccount).put("password", mPassword)
                .put("rememberPassword", mRememberPassword).toString();
        } catch (Exception e) {
            // Gives an empty object on failure, which fromString reads back as a user with empty
            // userId and name.
            return "{}";
        }
    }

    public void setId(long id) {
        mId = id;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getName() {
        return mName;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public boolean isRememberPassword() {
        return mRememberPassword;
    }

    public void setRememberPassword(boolean rememberPassword) {
        mRememberPassword = rememberPassword;
    }

    public byte[] getProfileBlob() {
        return mProfileBlob;
    }

    public void setProfileBlob(byte[] profileBlob) {
        mProfileBlob = profileBlob;
    }

    /**
     * The profile blob array reference is shared, not copied, so later changes to its bytes show
     * in both users.
     */
    protected void copyFrom(User u) {
        mId = u.mId;
        mUserId = u.mUserId;
        mName = u.mName;
        mAccount = u.mAccount;
        mPassword = u.mPassword;
        mRememberPassword = u.mRememberPassword;
        mProfileBlob = u.mProfileBlob;
    }
}
