package cn.telvebex.gamecommunity.exception;

import org.json.JSONObject;

/**
 * The server's error answer: {"exceptionClass": ..., "message": ...}.
 */
public class ServerException {

    private String mExceptionClass;
    private String mMessage;

    public void setExceptionClass(String exceptionClass) {
        mExceptionClass = exceptionClass;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    /**
     * Builds the same JSON shape that messageOf reads back. If the object cannot be built, the
     * bare message is sent instead.
     */
    public String generate() {
        try {
            return new JSONObject().put("exceptionClass", mExceptionClass)
                .put("message", mMessage).toString();
        } catch (Exception e) {
            return String.valueOf(mMessage);
        }
    }

    /**
     * @return the message of an error answer, or its text when it is no error answer
     */
    public static String messageOf(byte[] body) {
        // A null body is read as no text at all. Bytes are decoded with the platform's default
        // charset.
        String text = body == null ? "" : new String(body);
        try {
            // A body that is not JSON, or has no message field, falls through to the raw text.
            return new JSONObject(text).getString("message");
        } catch (Exception e) {
            return text;
        }
    }
}
