/*
 * Base adapter that turns a paged server list into rows, mixing real items with state rows.
 * getCount and getItem depend on whether the header is shown, whether there are items, and whether
 * a next page exists. getView draws an item through the subclass's getItemView, or otherwise a
 * state row chosen by the same flags. row() fills the shared list item layout, and the other
 * adapters here use it directly.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list fetched from the server. Until setShowHeader(true) it shows one loading row; a loaded
 * empty list shows one row saying it is empty or, after notifyDataChanged(true), that loading
 * failed; a list with a next page ends with a "more" row. These rows have no item (null).
 */
public abstract class ListStateAdapter<T> extends BaseAdapter {

    protected Context mContext;
    /**
     * setItems keeps the caller's list itself, so later changes to that list appear at the next
     * notify.
     */
    private List<T> mItems = new ArrayList<T>();
    /**
     * false means the list is still loading.
     */
    private boolean mShowHeader = false;
    private boolean mHasNextPage = false;
    private boolean mFailed = false;

    public ListStateAdapter(Context context) {
        mContext = context;
    }

    public void setItems(List<T> items) {
        mItems = items;
    }

    public void setShowHeader(boolean showHeader) {
        mShowHeader = showHeader;
        if (!showHeader) {
            // Hiding the header also clears the failed flag, so the next load starts with no
            // failure state.
            mFailed = false;
        }
    }

    public void setHasNextPage(boolean hasNextPage) {
        mHasNextPage = hasNextPage;
    }

    /**
     * The failed flag shows only when the header is shown and the list is empty.
     */
    public void notifyDataChanged(boolean failed) {
        mFailed = failed;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // With no header, or an empty list, exactly one state row is shown. With the header and 5
        // items, the count is 5, or 6 with a next page, the sixth being the "more" row.
        if (!mShowHeader || mItems.isEmpty()) {
            return 1;
        }
        return mItems.size() + (mHasNextPage ? 1 : 0);
    }

    @Override
    public Object getItem(int position) {
        // Returns null before the header is shown and for the position just past the items, and
        // getView treats null as a state row.
        return mShowHeader && position < mItems.size() ? mItems.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        // The unchecked cast holds because getItem only returns elements of mItems.
        T item = (T) getItem(position);
        if (item != null) {
            return getItemView(item, convertView, parent);
        }
        // Chosen in order: no header gives loading; items present means this is the position past
        // them, giving "more"; then failed; then the subclass's empty text.
        String state = !mShowHeader ? "gc_list_loading"
                : !mItems.isEmpty() ? "gc_list_more" : mFailed ? "gc_list_failed" : getEmptyText();
        // The state key is a resource name, turned into an id by ResourcesUtil.getString and then
        // into text.
        return row(mContext, convertView, parent, null, mContext.getString(ResourcesUtil.getString(state)), null, null);
    }

    /**
     * Subclasses return a string resource name, not an id.
     */
    protected String getEmptyText() {
        return "gc_list_empty";
    }

    protected abstract View getItemView(T item, View convertView, ViewGroup parent);

    /**
     * Fills the shared list row; a null icon, description or check state hides that part.
     */
    static View row(Context context, View convertView, ViewGroup parent, Drawable icon,
            CharSequence title, CharSequence desc, Boolean checked) {
        // Every adapter here inflates the same row layout, so any recycled row can be refilled.
        View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(
                ResourcesUtil.getLayout("gc_list_item"), parent, false);
        ImageView ivIcon = (ImageView) row.findViewById(ResourcesUtil.getId("gcIvItemIcon"));
        ivIcon.setImageDrawable(icon);
        // GONE rather than INVISIBLE, so a hidden part takes no space.
        ivIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        ((TextView) row.findViewById(ResourcesUtil.getId("gcTvItemTitle"))).setText(title);
        TextView tvDesc = (TextView) row.findViewById(ResourcesUtil.getId("gcTvItemDesc"));
        tvDesc.setText(desc);
        tvDesc.setVisibility(desc == null ? View.GONE : View.VISIBLE);
        CheckBox ckb = (CheckBox) row.findViewById(ResourcesUtil.getId("gcCkbItem"));
        // A null state leaves the box unchecked and hidden.
        ckb.setChecked(checked != null && checked);
        ckb.setVisibility(checked == null ? View.GONE : View.VISIBLE);
        return row;
    }
}
