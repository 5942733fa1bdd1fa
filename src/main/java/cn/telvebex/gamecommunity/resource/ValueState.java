package cn.telvebex.gamecommunity.resource;

import java.util.Arrays;

/**
 * A submitted value, the app and user (or key) that made it, and its target. Equal when all four
 * are equal.
 */
public class ValueState {

    private final String[] mParts;

    public ValueState(String appId, String userOrKey, String target, String value) {
        // Position matters, so the same strings in another order are not equal. Null parts are
        // allowed and equal only to null.
        mParts = new String[] { appId, userOrKey, target, value };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ValueState && Arrays.equals(mParts, ((ValueState) o).mParts);
    }

    @Override
    public int hashCode() {
        // Agrees with equals, so instances work as set or map keys.
        return Arrays.hashCode(mParts);
    }
}
