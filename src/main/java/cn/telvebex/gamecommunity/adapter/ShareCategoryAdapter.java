/*
 * Adapter for the fixed share targets, built from parallel arrays of icons and name resource ids
 * and drawn with ListStateAdapter.row as an icon and a title.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The places a share can go, each an icon and a name (a string resource id).
 */
public class ShareCategoryAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must have at least as many entries as mTexts, which sets the count.
     */
    private Drawable[] mIcons;
    private int[] mTexts;

    public ShareCategoryAdapter(Context context, Drawable[] icons, int[] textResIds) {
        mContext = context;
        mIcons = icons;
        mTexts = textResIds;
    }

    @Override
    public int getCount() {
        return mTexts.length;
    }

    @Override
    public Object getItem(int position) {
        // The name's resource id, which tells which target a row stands for.
        return mTexts[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return ListStateAdapter.row(mContext, convertView, parent, mIcons[position],
                mContext.getString(mTexts[position]), null, null);
    }
}
