/*
 * A bottom menu bar of three tabs, each a LinearLayout holding an ImageView, that tracks which
 * screen of a FlipLayout is shown and gives that tab a selected background and a focused icon.
 * initView must run once the child views exist, and setHandler and setFlipLayout must be called
 * before the first tap, because every ACTION_UP reads the current screen and sends a message to
 * that handler. Icons are read as byte blobs from CommunityActivity.sCategory, under a plain key
 * or the same key with SUFFIX. When a blob is missing, fetchIcon loads it on a background thread
 * through Category.getCategoryIcon, and the result comes back through mHandlerRefreshIcon, which
 * draws it only if it still matches the tab's focus state.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class FuncMenuView extends LinearLayout {

  /**
   * Appended to a category key to name its focused icon, for example "USERHOME" becomes
   * "USERHOME_FOCUS".
   */
  private static final String SUFFIX = "_FOCUS";

  /**
   * Set by setHandler; each tap sends it what 0 with arg1 set to the tapped tab's index (0, 1 or
   * 2).
   */
  private Handler handler;
  private LinearLayout mLnlInteraction;
  private LinearLayout mLnlUser;
  private LinearLayout mLnlGame;
  private ImageView mImgInteraction;
  private ImageView mImgUser;
  private ImageView mImgGame;
  /**
   * Tab layouts in screen order, so list index i is the tab for FlipLayout screen i in
   * changeBackground.
   */
  private List<View> views = new ArrayList<View>();
  private FlipLayout mFlipLayout;

  /**
   * Created in a field initializer, so it is bound to the looper of the thread that constructs
   * this view; it is passed to Category.getCategoryIcon so that loaded icons are applied on that
   * thread.
   */
  private Handler mHandlerRefreshIcon = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      // Messages without a Category payload are ignored.
      if ((msg.obj != null) && (msg.obj instanceof Category)) {
        Category category = (Category) msg.obj;
        // The focused and plain icons share this handler; each tab takes the focused icon while
        // it is the screen shown and the plain one otherwise.
        if ((getFlipLayout().getCurScreen() == 0 ? "INTERACTION" + SUFFIX : "INTERACTION").equals(category.getKey())) {
          // Example: on screen 0, a "INTERACTION_FOCUS" result sets the interaction icon, while a
          // plain "INTERACTION" result matches none of the three tests and is dropped.
          mImgInteraction.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
        } else if ((getFlipLayout().getCurScreen() == 1 ? "USERHOME" + SUFFIX : "USERHOME").equals(category.getKey())) {
          mImgUser.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
        } else if ((getFlipLayout().getCurScreen() == 2 ? "STROLL" + SUFFIX : "STROLL").equals(category.getKey())) {
          mImgGame.setImageBitmap(Util.getBitmapFromBytes(category.getBlob()));
        }
      }
    }

  };

  public FuncMenuView(Context context) {
    super(context);
  }

  public FuncMenuView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Starts a new thread on each call and requests both the plain and the focused icon for the key.
   * A variant whose blob is already loaded, or that has no entry in sCategory, is skipped.
   */
  public void fetchIcon(final String key) {
    Thread thread = new Thread() {

      @Override
      public void run() {
        Category cg = CommunityActivity.sCategory.get(key);
        if (cg != null) {
          if (cg.getBlob() == null) {
            Category.getCategoryIcon(mContext, mHandlerRefreshIcon, cg);
          }
        }
        Category cgFocus = CommunityActivity.sCategory.get(key + SUFFIX);
        if (cgFocus != null) {
          if (cgFocus.getBlob() == null) {
            Category.getCategoryIcon(mContext, mHandlerRefreshIcon, cgFocus);
          }
        }

      }

    };
    thread.start();
  }

  /**
   * Draws the cached blob of the wanted variant at once. If that blob is missing, fetchIcon is
   * called, and the icon appears later through mHandlerRefreshIcon.
   */
  private void getImgIcon(String key, ImageView icon, boolean isFocused) {
    if (isFocused) {
      Category cgFocus = CommunityActivity.sCategory.get(key + SUFFIX);
      if ((cgFocus != null) && (cgFocus.getBlob() != null)) {
        icon.setImageBitmap(Util.getBitmapFromBytes(cgFocus.getBlob()));
      } else {
        fetchIcon(key);
      }
    } else {
      Category cg = CommunityActivity.sCategory.get(key);
      if ((cg != null) && (cg.getBlob() != null)) {
        icon.setImageBitmap(Util.getBitmapFromBytes(cg.getBlob()));
      } else {
        fetchIcon(key);
      }
    }
  }

  /**
   * An idx outside 0..views.size()-1 leaves the backgrounds unchanged and matches no case below,
   * so nothing happens. Example: idx 1 gives the user tab the selected drawable, clears the other
   * two, and shows the USERHOME focused icon with plain icons for the rest.
   */
  public void changeBackground(int idx) {
    if ((idx > -1) && (idx < views.size())) {
      for (int i = 0; i < views.size(); i++) {
        if (idx == i) {
          views.get(i).setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
        } else {
          views.get(i).setBackgroundDrawable(null);
        }
      }
    }
    switch (idx) {
      case 0:
        getImgIcon("INTERACTION", mImgInteraction, true);
        getImgIcon("USERHOME", mImgUser, false);
        getImgIcon("STROLL", mImgGame, false);
        break;
      case 1:
        getImgIcon("INTERACTION", mImgInteraction, false);
        getImgIcon("USERHOME", mImgUser, true);
        getImgIcon("STROLL", mImgGame, false);

        break;
      case 2:
        getImgIcon("INTERACTION", mImgInteraction, false);
        getImgIcon("USERHOME", mImgUser, false);
        getImgIcon("STROLL", mImgGame, true);

        break;

    }
  }

  /**
   * Clearing first keeps views at three entries if this is called again. findViewById needs the
   * children to be inflated already.
   */
  public void initView() {
    views.clear();
    mLnlInteraction = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlInteraction"));
    mLnlUser = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlUser"));
    mLnlGame = (LinearLayout) findViewById(ResourcesUtil.getId("gcLnlGame"));
    mImgInteraction = (ImageView) findViewById(ResourcesUtil.getId("gcIvInteraction"));
    mImgUser = (ImageView) findViewById(ResourcesUtil.getId("gcIvUser"));
    mImgGame = (ImageView) findViewById(ResourcesUtil.getId("gcIvGame"));

    views.add(mLnlInteraction);
    views.add(mLnlUser);
    views.add(mLnlGame);

    // ACTION_DOWN shows the pressed highlight. ACTION_UP replaces it with the selected drawable or
    // none, depending on whether this tab's screen is current, and then reports the tap. Returning
    // true consumes the gesture, so this listener also receives the ACTION_UP.
    mLnlInteraction.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));

            break;
          case MotionEvent.ACTION_UP:
            if (getFlipLayout().getCurScreen() == 0) {
              getImgIcon("INTERACTION", mImgInteraction, true);

              mLnlInteraction.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
            } else {
              getImgIcon("INTERACTION", mImgInteraction, false);

              mLnlInteraction.setBackgroundDrawable(null);
            }
            // handler must already be set by setHandler, or this call fails.
            handler.sendMessage(handler.obtainMessage(0, 0, 0));
            break;
        }

        return true;
      }

    });

    // Same as the interaction tab, for screen 1 and the USERHOME icons.
    mLnlUser.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));

            break;
          case MotionEvent.ACTION_UP:
            if (getFlipLayout().getCurScreen() == 1) {
              getImgIcon("USERHOME", mImgUser, true);

              mLnlUser.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
            } else {
              getImgIcon("USERHOME", mImgUser, false);

              mLnlUser.setBackgroundDrawable(null);
            }
            handler.sendMessage(handler.obtainMessage(0, 1, 0));
            break;
        }
        return true;
      }

    });

    // Same as the interaction tab, for screen 2 and the STROLL icons.
    mLnlGame.setOnTouchListener(new OnTouchListener() {

      @Override
      public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_hl"));

            break;
          case MotionEvent.ACTION_UP:
            if (getFlipLayout().getCurScreen() == 2) {
              getImgIcon("STROLL", mImgGame, true);

              mLnlGame.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_bottom_icon_selected"));
            } else {
              getImgIcon("STROLL", mImgGame, false);

              mLnlGame.setBackgroundDrawable(null);
            }
            handler.sendMessage(handler.obtainMessage(0, 2, 0));
            break;
        }

        return true;
      }

    });
  }

  /**
   * Reads the game tab's icon size, which is 0 until the view has been laid out.
   */
  public int getChildWidth() {
    return mImgGame.getWidth();
  }

  public int getChildHeight() {
    return mImgGame.getHeight();
  }

  public void setHandler(Handler handler) {
    this.handler = handler;
  }

  /**
   * Overrides View.getHandler so that callers get the handler from setHandler rather than the
   * view's own.
   */
  @Override
  public Handler getHandler() {
    return this.handler;
  }

  public void setFlipLayout(FlipLayout mFlipLayout) {
    this.mFlipLayout = mFlipLayout;
  }

  public FlipLayout getFlipLayout() {
    return this.mFlipLayout;
  }
}
