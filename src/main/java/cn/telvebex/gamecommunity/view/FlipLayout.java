/*
 * Shows one child at a time by making it VISIBLE and every other child GONE. onFinishInflate
 * applies the stored index, so after XML inflation the layout starts on screen 0.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Holds the community screens as children and shows one of them at a time.
 */
public class FlipLayout extends FrameLayout {

  private int mCurScreen = 0;

  public FlipLayout(Context context) {
    super(context);
  }

  public FlipLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    setToScreen(mCurScreen);
  }

  /**
   * An index outside 0..childCount-1 hides every child, yet it is still stored and returned by
   * getCurScreen.
   */
  public void setToScreen(int screen) {
    mCurScreen = screen;
    for (int i = 0; i < getChildCount(); i++) {
      getChildAt(i).setVisibility(i == screen ? View.VISIBLE : View.GONE);
    }
  }

  public int getCurScreen() {
    return mCurScreen;
  }
}
