/*
 * Static Android helpers used across the SDK: toasts, a two-button confirm dialog, debug logging,
 * checks for network, airplane mode and SIM, the screen size class, and conversions from saved
 * text to User and from bytes to Bitmap. They hold no state and query system services at call
 * time. The dialog's button labels come from ResourcesUtil, so ResourcesUtil.init must run first.
 */
package cn.telvebex.gamecommunity.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.telvebex.gamecommunity.resource.User;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

public class Util {

    public static void showMessage(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showMessage(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows message with a sure and a cancel button; each button closes the dialog and then calls
     * its listener. A non-null title is shown above the message.
     */
    public static void showConfirmDialog(Context context, String message,
        final View.OnClickListener sureListener, final View.OnClickListener cancelListener,
        String title) {
        // setTitle(null) leaves no title. Listeners get a null View, and a null listener means the
        // button only closes the dialog.
        new AlertDialog.Builder(context).setTitle(title).setMessage(message)
            .setPositiveButton(ResourcesUtil.getString("gc_dialog_sure"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (sureListener != null) sureListener.onClick(null);
                    }
                })
            .setNegativeButton(ResourcesUtil.getString("gc_dialog_clear"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cancelListener != null) cancelListener.onClick(null);
                    }
                }).show();
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text "null", so Log.d never receives null.
        Log.d(tag, String.valueOf(message));
    }

    private static ConnectivityManager connectivity(Context context) {
        return (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = connectivity(context).getActiveNetworkInfo();
        // With no active network the info is null, which counts as not connected.
        return info != null && info.isConnected();
    }

    public static boolean isAirplaneModeOn(Context context) {
        // A missing setting defaults to 0, which reads as off.
        return Settings.Global.getInt(context.getContentResolver(),
            Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    /**
     * True when Wi-Fi and mobile data are both connected at the same time.
     */
    public static boolean isMultiNetworks(Context context) {
        // A network type the device lacks gives null info, and so false.
        NetworkInfo wifi = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connectivity(context).getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        return wifi != null && wifi.isConnected() && mobile != null && mobile.isConnected();
    }

    public static boolean isAvailableMultiNetworks(Context context) {
        // Gives the same answer as isMultiNetworks; nothing more is checked.
        return isMultiNetworks(context);
    }

    public static boolean isSimcardAvailable(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Only the READY state counts, so an absent, locked or unknown SIM gives false.
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    /**
     * The screen size class of the activity's configuration (1 small to 4 extra large).
     */
    public static int getScreenType(Activity activity) {
        // The mask drops the aspect and direction bits, so a large screen gives 3 whatever its
        // shape.
        return activity.getResources().getConfiguration().screenLayout
            & android.content.res.Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean activeNetwork(NetworkInfo.State state) {
        return state == NetworkInfo.State.CONNECTED;
    }

    public static User userFromString(String text) {
        // Null text gives null without parsing, and unparsable text also gives null through
        // User.fromString.
        return text == null ? null : User.fromString(text);
    }

    public static Bitmap getBitmapFromBytes(byte[] data) {
        // Bytes BitmapFactory cannot decode also give null.
        return data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    public static DateFormat getDateFormat(String pattern) {
        // Returns a fresh instance on every call, using the default locale. SimpleDateFormat keeps
        // internal parse state, so callers should not share one instance between threads.
        return new SimpleDateFormat(pattern);
    }
}
