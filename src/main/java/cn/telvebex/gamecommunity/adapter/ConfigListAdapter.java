/*
 * Shows each Config as a row with only a title and a check box, drawn by the shared
 * ListStateAdapter.row; the loading, empty and failed rows come from the base class.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.gamecommunity.resource.Config;

/**
 * The personal settings, each with its on/off state.
 */
public class ConfigListAdapter extends ListStateAdapter<Config> {

    public ConfigListAdapter(Context context) {
        super(context);
    }

    @Override
    protected View getItemView(Config config, View convertView, ViewGroup parent) {
        // The check state is boxed to a Boolean, which makes row show the check box.
        return row(mContext, convertView, parent, null, config.getName(), null, config.isChecked);
    }
}
