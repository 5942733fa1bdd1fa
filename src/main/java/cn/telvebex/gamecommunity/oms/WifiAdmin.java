/*
 * Thin wrapper over the system Wi-Fi service, used to tell whether Wi-Fi is on and which network
 * it is associated with, and to drop or switch off the Wi-Fi link.
 */
package cn.telvebex.gamecommunity.oms;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;

public class WifiAdmin {

    private final WifiManager mWifiManager;

    public WifiAdmin(Activity activity) {
        // Taken from the application context, so the manager is tied to the application rather
        // than to this activity.
        mWifiManager = (WifiManager) activity.getApplicationContext()
            .getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isWifiEnabled() {
        return mWifiManager.isWifiEnabled();
    }

    /**
     * @return the id of the network Wi-Fi is associated with, or -1
     */
    public int getNetworkId() {
        return mWifiManager.getConnectionInfo().getNetworkId();
    }

    public void disconnectWifi() {
        mWifiManager.disconnect();
    }

    public void closeWifi() {
        mWifiManager.setWifiEnabled(false);
    }
}
