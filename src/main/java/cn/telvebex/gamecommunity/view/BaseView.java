package cn.telvebex.gamecommunity.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.db.DBHelper;

/**
 * A community screen: a layout whose children are found by id, built inside an Activity.
 */
public abstract class BaseView extends LinearLayout {

  protected Activity mActivity;
  protected Context mContext;
  protected int mCurrentPage = 0;
  protected int mPageCount = 0;

  public BaseView(Context context) {
    super(context);
    init(context);
  }

  public BaseView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  private void init(Context context) {
    mContext = context;
    // The cast fails for a non-Activity context, so these views must be built with an Activity.
    mActivity = (Activity) context;
  }

  public abstract void refresh();

  public abstract void fetchData();

  /**
   * Does nothing here; subclasses free what they hold.
   */
  public void release() {
  }

  /**
   * Reads the paging status stored for a list; a list with none stored has no pages.
   */
  public void getStatus(Activity activity, String filterKey) {
    int[] status = DBHelper.getHelper(activity).getListStatus(filterKey);
    // status[0] is the current page and status[1] the page count.
    mCurrentPage = status == null ? 0 : status[0];
    mPageCount = status == null ? 0 : status[1];
  }
}
