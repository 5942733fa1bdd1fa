/*
 * Builds and shows a dialog with two share choices, given by the index-aligned arrays
 * shareDrawables and shareTexts; the class is a helper, not a View. initView inflates the dialog
 * layout once and wires the list, initData stores the game to share, and showAsDialog puts the
 * inflated view into a new Dialog, so initView must run before showAsDialog. Choice 0 opens
 * ShareCreateActivity, with game extras when a game id is set. Choice 1 opens a ShareLoginView
 * dialog for the game id.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.ShareCreateActivity;
import cn.telvebex.gamecommunity.adapter.ShareCategoryAdapter;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

public class ShareCategoryView {

  private Context mContext;

  private String mGameId;

  private String mGameName;

  private String mGameDetailUrl;

  private ListView mLvShare;

  private View shareView;

  private Dialog mDialog;

  private ShareCategoryAdapter mAdapterShare;

  /**
   * Resolved when this object is constructed. The index matches the list position handled in
   * onItemClick.
   */
  private Drawable[] shareDrawables = { ResourcesUtil.getDrawable("gc_icon"),
      ResourcesUtil.getDrawable("gc_xinlang_logo") };

  /**
   * Holds string resource ids as ints, in the same order as shareDrawables.
   */
  private int[] shareTexts = { ResourcesUtil.getString("gc_share_category_community"),
      ResourcesUtil.getString("gc_share_category_xinlang") };

  /**
   * A new ShareLoginView is created for each tap on choice 1.
   */
  private ShareLoginView shareDialog;

  public ShareCategoryView(Context context) {
    this.mContext = context;
  }

  public void initView() {
    LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    shareView = inflater.inflate(ResourcesUtil.getLayout("gc_dialog_share_category"), null);
    mLvShare = (ListView) shareView.findViewById(ResourcesUtil.getId("gcLvShareCategory"));
    mAdapterShare = new ShareCategoryAdapter(mContext, shareDrawables, shareTexts);
    mLvShare.setAdapter(mAdapterShare);
    mLvShare.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
          case 0:

            // mDialog is assigned in showAsDialog, so taps are handled only after the dialog has
            // been shown.
            mDialog.dismiss();
            // TextUtils.isEmpty treats both null and "" as empty, so without a game the activity
            // starts with no extras.
            if (TextUtils.isEmpty(mGameId)) {
              mContext.startActivity(new Intent(mContext, ShareCreateActivity.class));
            } else {
              Intent intentShare = new Intent(mContext, ShareCreateActivity.class);
              intentShare.putExtra("gameId", mGameId);
              intentShare.putExtra("gameName", mGameName);
              intentShare.putExtra("gameUrl", mGameDetailUrl);
              mContext.startActivity(intentShare);
            }

            break;
          case 1:

            mDialog.dismiss();
            shareDialog = new ShareLoginView(mContext);
            shareDialog.initView(mGameId, 0);
            shareDialog.showAsDialog(mContext);
            break;
        }

      }

    });
  }

  /**
   * Sets all three fields; the game name and URL are used only by choice 0.
   */
  public void initData(String gameId, String gameName, String gameDetailUrl) {
    this.mGameId = gameId;
    this.mGameName = gameName;
    this.mGameDetailUrl = gameDetailUrl;
  }

  /**
   * Sets only the id, so a name and URL from an earlier three-argument call stay in place.
   */
  public void initData(String currentGameId) {
    this.mGameId = currentGameId;
  }

  /**
   * Builds a new Dialog on every call around the one shareView inflated by initView, taken out of
   * the dialog shown before.
   */
  public void showAsDialog(Context context) {
    // An Android view can have only one parent. Re-adding shareView while it is still inside the
    // previous dialog's container would throw IllegalStateException.
    if (shareView.getParent() != null) {
      ((ViewGroup) shareView.getParent()).removeView(shareView);
    }
    mDialog = new Dialog(context, ResourcesUtil.getStyle("dialog"));
    mDialog.setContentView(shareView);
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.show();
  }

}
