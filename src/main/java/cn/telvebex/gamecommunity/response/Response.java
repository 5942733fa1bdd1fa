package cn.telvebex.gamecommunity.response;

import org.json.JSONObject;

/**
 * A server answer: {"status": 0, "message": ..., payload...}. One that holds a user is a
 * LoginResponse.
 */
public class Response {

    private final JSONObject mData;

    protected Response(JSONObject data) {
        mData = data;
    }

    public static Response parse(byte[] body) throws Exception {
        // Throws for a body that is not a JSON object.
        JSONObject data = new JSONObject(new String(body, "UTF-8"));
        // Only the presence of the user key decides the type; its value is not checked.
        return data.has("user") ? new LoginResponse(data) : new Response(data);
    }

    public int getStatus() {
        // 0 when status is missing, the same as a status of 0.
        return mData.optInt("status");
    }

    public String getMessage() {
        return mData.optString("message");
    }

    public JSONObject getData() {
        return mData;
    }
}
