/*
 * Shows a list of on/off configuration entries and saves each toggle to the server. onCreate
 * builds the adapter over the shared mCfgDetails list, then refresh clears it and starts one
 * fetch. The fetch result fills that same list, so the adapter sees new items without being handed
 * a new list. A tap flips an entry's isChecked at once, then sends the new value; if the update
 * fails, the flip is undone. mIsFetchingData stops a second fetch from starting while one is still
 * pending.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.adapter.ConfigListAdapter;
import cn.telvebex.gamecommunity.resource.Config;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class ConfigListActivity extends BaseActivity
{
    /**
     * Backing list shared with the adapter, which is created in initControl; it is cleared and
     * refilled in place, never replaced.
     */
    private List<Config> mCfgDetails = new ArrayList<Config>();
    private ListView mLvProfile;
    private ConfigListAdapter mAdapter;
    /**
     * Set on fetch start and cleared in both callbacks; fetchData skips any call made while this
     * is true.
     */
    private boolean mIsFetchingData = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(ResourcesUtil.getLayout("gc_activity_profile_personal_setting"));
        Intent intent = this.getIntent();
        if (intent != null)
        {
            String title = intent.getStringExtra("title");
            initTitle(title);
            // The adapter and list view are only built here, when the launching intent is present;
            // refresh below uses mAdapter.
            initControl();
        }

        refresh();
    }

    private void initControl()
    {
        mAdapter = new ConfigListAdapter(this);
        mAdapter.setItems(mCfgDetails);
        mLvProfile = (ListView) findViewById(ResourcesUtil.getId("gcLvSetting"));
        mLvProfile.setAdapter(mAdapter);
        mLvProfile.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The toggle is applied before the server answers, so the row updates immediately;
                // updateConfig reverts it on failure.
                Config profile = (Config) parent.getItemAtPosition(position);
                if (profile != null)
                {
                    profile.isChecked = !profile.isChecked;
                    mAdapter.notifyDataSetChanged();
                    updateConfig(profile);
                }
            }
        });
    }

    private void getProfileList()
    {
        mIsFetchingData = true;
        Config.getCfgDetails(new Config.ListCallback()
        {
            @Override
            public void onFailure(String exceptionMessage)
            {
                mIsFetchingData = false;
                Util.showMessage(ConfigListActivity.this, exceptionMessage);
                mAdapter.setShowHeader(true);
                mAdapter.notifyDataChanged(true);
            }

            @Override
            public void onSuccess(List<Config> config)
            {
                mIsFetchingData = false;
                // Items are added before isChecked is set, but they are the same objects, so the
                // loop still updates what the adapter holds.
                mCfgDetails.addAll(config);
                mAdapter.setShowHeader(true);
                for (Config temp : config)
                {
                    // A config value of 0 maps to unchecked and any other value to checked, e.g. 2
                    // shows as checked.
                    temp.isChecked = temp.getConfigValue() == 0 ? false : true;
                }

               mAdapter.notifyDataSetChanged();      
            }
        });
    }

    private void updateConfig(final Config pro)
    {
        // Sends 1 for checked and 0 for unchecked, the reverse of the mapping used when loading.
        Config.UpdateConfig(pro.getConfigId(), pro.isChecked ? 1 : 0, new Config.UpdateCallback()
        {
            @Override
            public void onFailure(String exceptionMessage)
            {
                // Undoes the flip made by the click handler, so the row again matches the last
                // saved value.
                pro.isChecked = !pro.isChecked;
                mAdapter.notifyDataSetChanged();
                Util.showMessage(ConfigListActivity.this, exceptionMessage);
            }

            @Override
            public void onSuccess(String resultMessage)
            {
               Util.showMessage(ConfigListActivity.this, resultMessage);
            }
        });
    }

    private void refresh()
    {
        fetchData();
    }

    private void fetchData()
    {
        if (!mIsFetchingData)
        {
            // Empties the list and hides the header until a response arrives; both callbacks turn
            // the header back on.
            mCfgDetails.clear();
            mAdapter.setShowHeader(false);
            mAdapter.notifyDataSetChanged();
            getProfileList();
        }
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();
        // Rebinds to the views of the new layout; the new adapter gets the existing mCfgDetails,
        // so loaded entries and their checked state are kept without refetching.
        initControl();
        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        super.onUIResetedWhenPortrait();
    }
}
