/*
 * Adapter for fixed user home entries, built from two parallel arrays of string resource ids and
 * drawn with ListStateAdapter.row as a title and a description, with no icon or check box.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The user home entries: a title and a description each, both string resource ids.
 */
public class ProfileCategoryAdapter extends BaseAdapter {

    private Context mContext;
    private int[] mTitles;
    /**
     * Must be at least as long as mTitles, since the count comes from mTitles alone.
     */
    private int[] mDescs;

    public ProfileCategoryAdapter(Context context, int[] titleResIds, int[] descResIds) {
        mContext = context;
        mTitles = titleResIds;
        mDescs = descResIds;
    }

    @Override
    public int getCount() {
        return mTitles.length;
    }

    @Override
    public Object getItem(int position) {
        // The title's resource id, boxed as an Integer.
        return mTitles[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ListStateAdapter.row(mContext, convertView, parent, null,
                mContext.getString(mTitles[position]), mContext.getString(mDescs[position]), null);
    }
}
