package cn.telvebex.gamecommunity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens: a progress dialog, a title, the layout set again when the screen turns,
 * and exit() to close them all.
 */
public class BaseActivity extends Activity {

    private static final List<BaseActivity> sOpened = new ArrayList<BaseActivity>();

    private ProgressDialog mProgressDialog;
    private int mLayoutResId;

    public static void exit() {
        for (BaseActivity activity : new ArrayList<BaseActivity>(sOpened)) {
            activity.finish();
        }
        sOpened.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sOpened.add(this);
    }

    @Override
    protected void onDestroy() {
        closeProgressDialog();
        sOpened.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        mLayoutResId = layoutResID;
        super.setContentView(layoutResID);
    }

    protected void showProgressDialog(int resId) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(getString(resId));
        mProgressDialog.show();
    }

    protected void closeProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    protected void initTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onUIResetedWhenLandscape();
        } else {
            onUIResetedWhenPortrait();
        }
    }

    /**
     * Sets the screen's layout again; subclasses then find their views anew.
     */
    protected void onUIResetedWhenLandscape() {
        if (mLayoutResId != 0) {
            super.setContentView(mLayoutResId);
        }
    }

    protected void onUIResetedWhenPortrait() {
        onUIResetedWhenLandscape();
    }
}
