/*
 * Ordered string parameters of a request. Client sends them after app_key in first-put order, and
 * putting an existing key again replaces its value in place.
 */
package cn.telvebex.gamecommunity.request;

import java.util.LinkedHashMap;
import java.util.Map;

public class RequestArgs {

    private final Map<String, String> mValues = new LinkedHashMap<String, String>();

    public void put(String key, String value) {
        mValues.put(key, value);
    }

    public String getValue(String key) {
        return mValues.get(key);
    }

    Map<String, String> getValues() {
        return mValues;
    }
}
