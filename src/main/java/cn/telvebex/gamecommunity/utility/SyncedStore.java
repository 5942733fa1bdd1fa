/*
 * Wraps the private SharedPreferences file "gamecommunity". read returns a Reader that fetches
 * strings directly. edit returns an Editor whose putString and remove calls are staged until
 * commit writes them synchronously. Each edit call starts a separate batch, and Reader.complete
 * does nothing.
 */
package cn.telvebex.gamecommunity.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The SDK's saved settings. An Editor's changes are written together by commit().
 */
public class SyncedStore {

    private final SharedPreferences mPrefs;

    public SyncedStore(Context context) {
        mPrefs = context.getSharedPreferences("gamecommunity", Context.MODE_PRIVATE);
    }

    public Editor edit() {
        return new Editor(mPrefs.edit());
    }

    public Reader read() {
        return new Reader();
    }

    public class Reader {
        public String getString(String key, String defValue) {
            return mPrefs.getString(key, defValue);
        }

        public void complete() {
        }
    }

    public static class Editor {
        private final SharedPreferences.Editor mEditor;

        Editor(SharedPreferences.Editor editor) {
            mEditor = editor;
        }

        public void putString(String key, String value) {
            mEditor.putString(key, value);
        }

        public void remove(String key) {
            mEditor.remove(key);
        }

        public void commit() {
            mEditor.commit();
        }
    }
}
