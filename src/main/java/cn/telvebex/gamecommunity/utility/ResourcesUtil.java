/*
 * Keeps the application context passed to init and resolves resource ids by name and type through
 * Resources.getIdentifier against this app's package. init must run before any lookup, because
 * every method reads the static context. An unknown name gives 0, which getIdentifier returns when
 * nothing matches.
 */
package cn.telvebex.gamecommunity.utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * Looks this app's resources up by name, so the SDK's code needs no R class of its own.
 */
public class ResourcesUtil {

    private static Context sContext;

    public static void init(Activity activity) {
        sContext = activity.getApplicationContext();
    }

    private static int find(String name, String type) {
        return sContext.getResources().getIdentifier(name, type, sContext.getPackageName());
    }

    public static int getString(String name) {
        return find(name, "string");
    }

    public static int getLayout(String name) {
        return find(name, "layout");
    }

    public static int getId(String name) {
        return find(name, "id");
    }

    public static int getStyle(String name) {
        return find(name, "style");
    }

    public static int getDrawableId(String name) {
        return find(name, "drawable");
    }

    public static Drawable getDrawable(String name) {
        return sContext.getResources().getDrawable(getDrawableId(name), null);
    }
}
