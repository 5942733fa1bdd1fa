/*
 * Holds the app activity, context, main-thread handler and network state for the SDK, and decides
 * how to connect. The OMS flag, proxy and Wi-Fi flags and the current network are static, so every
 * instance shares them. The cached-check flag is per instance. checkNetwork picks the OMS or plain
 * Android check by the OMS flag. Both checks return false until initialize has supplied a context,
 * and return true at once while a previous success is cached.
 */
package cn.telvebex.sdk.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Handler;

import cn.telvebex.gamecommunity.network.NetworkChangeReceiver;
import cn.telvebex.gamecommunity.oms.ConnectByAp;
import cn.telvebex.gamecommunity.oms.WifiAdmin;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.sdk.util.Const.Network;

import java.io.File;

/**
 * 基类
 */

public class GameBase {

    /**
     * Set by each constructor from the presence of either file, so the most recently built
     * instance decides for all.
     */
    protected static boolean mIsOMS = false;
    protected static boolean mUseProxy = false;
    protected static boolean mUseWiFi = false;

    protected Activity mActivity;
    protected Context mContext;
    protected Handler mMainThreadHandler;
    /**
     * Once true, both checks return true without probing; initialize and a failed probe set it
     * back to false.
     */
    protected boolean mHasCheckedNetwork = false;
    protected static Network mCurrentNetwork;
    protected NetworkChangeReceiver mNetworkReceiver;

    /**
     * Not assigned in this class; checkNetworkForOMS treats a null sWlanManager as Wi-Fi
     * unavailable and creates sConnectHelper on demand.
     */
    public static ConnectByAp sConnectHelper;
    public static WifiAdmin sWlanManager;

    /**
     * Both constructors ignore their argument; mActivity and mContext stay null until initialize
     * is called.
     */
    public GameBase(Activity act) {
        setIsOMS((new File("/opl/etc/properties.xml")).exists()
                || (new File("/opl/etc/product_properties.xml")).exists());
    }

    public GameBase(Context act) {
        setIsOMS((new File("/opl/etc/properties.xml")).exists()
                || (new File("/opl/etc/product_properties.xml")).exists());
    }

    public void initialize(Activity act) {
        setAppActivity(act);
        setAppContext(act);
        setHasCheckedNetwork(false);
    }

    public synchronized boolean checkNetworkForAndroid() {
        if (mContext == null) {
            return false;
        }
        if (hasCheckedNetwork()) {
            return true;
        }
        // Reset first so the static current network reads NONE while probing and stays NONE if
        // nothing is found.
        setCurrentNetwork(Network.NONE);
        Network newNetwork = Network.NONE;
        mUseProxy = false;
        State wifi, mobile;
        ConnectivityManager conMan = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        wifi = info.getState();
        if (Util.activeNetwork(wifi)) {
            // WiFi网络可用。
            Util.log("Network", "Network.APType=Wi-Fi");
            newNetwork = Network.WIFI;
            mUseWiFi = true;
            setCurrentNetwork(newNetwork);
            setHasCheckedNetwork(true);
            return true;
        } else {
            NetworkInfo mobileNetworkInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // Mobile info can be null when the device has no mobile network type; the log line and
            // state guard against that.
            mobile = mobileNetworkInfo == null ? null : mobileNetworkInfo.getState();
            Util.log("Network", "Network.APType=" + (mobileNetworkInfo == null ? null : mobileNetworkInfo.getExtraInfo()));
            if (Util.activeNetwork(mobile)) {
                // Example: extra info "cmwap" gives CMWAP with the proxy on; any other value, such
                // as "cmnet" or null, gives CMNET without it. The match is case-sensitive.
                if (Const.ANDROID_NETWORK_CMWAP.equals(mobileNetworkInfo.getExtraInfo())) {
                    mUseProxy = true;
                    newNetwork = Network.CMWAP;
                } else {
                    mUseProxy = false;
                    newNetwork = Network.CMNET;
                }
                setCurrentNetwork(newNetwork);
                setHasCheckedNetwork(true);
                return true;
            } else {
                // Leaving the cache false makes the next call probe again instead of trusting this
                // failure.
                setHasCheckedNetwork(false);
                return false;
            }
        }
    }

    public boolean checkNetwork() {
        if (isOMS()) {
            return checkNetworkForOMS();
        } else {
            return checkNetworkForAndroid();
        }
    }

    /**
     * 连接WiFi,3G,0网网络。
     */
    public synchronized boolean checkNetworkForOMS() {
        // Preference order is Wi-Fi, then a wap access point through ConnectByAp, then an internet
        // access point.
        if (mContext == null) {
            return false;
        }
        if (hasCheckedNetwork()) {
            return true;
        }
        setCurrentNetwork(Network.NONE);
        boolean result = false;
        // WiFi优先级最高 
        boolean isWifi = sWlanManager != null
                && sWlanManager.isWifiEnabled() && sWlanManager.getNetworkId() > -1;
        // Wi-Fi counts only if the manager exists, Wi-Fi is enabled and a network id above -1 is
        // reported; any open access-point connection is then dropped.
        if (isWifi) {
            Util.log("Network", "Try to connect network [Wi-Fi] and result is <" + true + ">");
            setUseWiFi(isWifi);
            setUseProxy(false);
            setHasCheckedNetwork(true);
            setCurrentNetwork(Network.WIFI);
            result = true;
            if (sConnectHelper != null) {
                sConnectHelper.disconnect();
                sConnectHelper = null;
            }
        }
        else {
            if (sConnectHelper == null) {
                // Uses mActivity, so initialize must have run for the helper to get an activity.
                sConnectHelper = new ConnectByAp(mActivity);
            }
            // Proxy, cached flag and current network are set before connecting, so they describe
            // the attempt even while the call is blocking with its 10000 timeout.
            Const.OMS_NETWORK = Const.OMS_NETWORK_WAP;
            setUseProxy(true);
            setHasCheckedNetwork(true);
            setCurrentNetwork(Network.CMWAP);
            result = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
            Util.log("Network", "Try to connect network [cmwap] and result is <" + result + ">");
            if (!result) {
                Const.OMS_NETWORK = Const.OMS_NETWORK_INTERNET;
                setUseProxy(false);
                setHasCheckedNetwork(true);
                setCurrentNetwork(Network.CMNET);
                result = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
                Util.log("Network", "Try to connect network [cmnet] when wap connect failed, and result is <" + result + ">");
                // The cache keeps the internet result, so a failure here makes the next check
                // retry from the start.
                setHasCheckedNetwork(result);
            }
            // After a mobile access-point connection succeeds, Wi-Fi is disconnected and turned
            // off so traffic stays on that connection.
            if (result) {
                setUseWiFi(false);
                if (sWlanManager != null) {
                    sWlanManager.disconnectWifi();
                    sWlanManager.closeWifi();
                }
            }
        }
        return result;
    }

    /**
     * Always posts, even when already on the main thread; setMainThreadHandler must be called
     * first.
     */
    public final void runOnUiThread(Runnable action) {
        getMainThreadHandler().post(action);
    }

    /**
     * Posts the dialog build to the main thread. Both the builder and the button label read
     * mContext, so initialize must have set it.
     */
    public void displayErrorDialog(final CharSequence errorMessage) {
        getMainThreadHandler().post(new Runnable() {
            @Override
            public void run()
            {
                new AlertDialog.Builder(getContext()).setMessage(
                        errorMessage).setNegativeButton(
                        mContext.getResources().getString(ResourcesUtil.getString("gc_ok")), null).show();
            }
        });
    }

    public static void setIsOMS(boolean isOMS) {
        mIsOMS = isOMS;
    }

    public static boolean isOMS() {
        return mIsOMS;
    }

    public static void setUseWiFi(boolean useWifi) {
        mUseWiFi = useWifi;
    }

    public static boolean isUseWiFi() {
        return mUseWiFi;
    }

    public static boolean isUseProxy() {
        return mUseProxy;
    }

    public static void setUseProxy(boolean useProxy) {
        GameBase.mUseProxy = useProxy;
    }

    /**
     * Setting false forces the next checkNetwork call to probe again.
     */
    public void setHasCheckedNetwork(boolean hasCheckedNetwork) {
        this.mHasCheckedNetwork = hasCheckedNetwork;
    }

    public boolean hasCheckedNetwork() {
        return mHasCheckedNetwork;
    }

    /**
     * Static, so a check run by any instance changes the value every instance reads.
     */
    public static void setCurrentNetwork(Network currentNetwork) {
        GameBase.mCurrentNetwork = currentNetwork;
    }

    public static Network getCurrentNetwork() {
        return mCurrentNetwork;
    }

    public Context getContext() {
        return mContext;
    }

    public void setAppContext(Context context) {
        this.mContext = context;
    }

    public Activity getAppActivity() {
        return mActivity;
    }

    public void setAppActivity(Activity appActivity) {
        this.mActivity = appActivity;
    }

    public void setMainThreadHandler(Handler mainThreadHandler) {
        this.mMainThreadHandler = mainThreadHandler;
    }

    public Handler getMainThreadHandler() {
        return mMainThreadHandler;
    }

    public void setNetworkReceiver(NetworkChangeReceiver networkReceiver) {
        this.mNetworkReceiver = networkReceiver;
    }

    public NetworkChangeReceiver getNetworkReceiver() {
        return mNetworkReceiver;
    }

}
