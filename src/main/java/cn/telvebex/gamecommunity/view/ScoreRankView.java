/*
 * Keeps one instance for the whole process. initView inflates the rank layout by resource name,
 * adds one TextView per rank entry and fills the player's own line. showAsDialog dismisses any
 * dialog still showing, then opens a new one holding the view built by the latest initView, so
 * initView must have run before it.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import java.util.List;

/**
 * Dialog showing a leaderboard's rank list and the player's own score; call initView, then
 * showAsDialog. There is one at a time: a new rank list replaces the dialog shown.
 */
public class ScoreRankView {

  private static ScoreRankView sInstance;

  private Context mContext;

  private View mRankView;

  private Dialog mDialog;

  private ScoreRankView(Context context) {
    this.mContext = context;
  }

  /**
   * The context from the first call is kept until initView replaces it; contexts passed to later
   * getInstance calls are ignored.
   */
  public static ScoreRankView getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new ScoreRankView(context);
    }
    return sInstance;
  }

  public void initView(Context context, List<Score> rankList, Score myScore) {
    // Replacing the context makes the next dialog attach to the caller's current context.
    this.mContext = context;
    mRankView = LayoutInflater.from(context).inflate(ResourcesUtil.getLayout("gc_dialog_score_rank"), null);
    LinearLayout list = (LinearLayout) mRankView.findViewById(ResourcesUtil.getId("gcLnlScoreRank"));
    for (Score score : rankList) {
      TextView row = new TextView(context);
      // gc_score_rank_item receives rank, user name and score in that order, so its placeholders
      // must match that order and those types.
      row.setText(context.getString(ResourcesUtil.getString("gc_score_rank_item"), score.getRank(),
          score.getUserName(), score.getScore()));
      list.addView(row);
    }
    TextView mine = (TextView) mRankView.findViewById(ResourcesUtil.getId("gcTvMyScore"));
    mine.setText(context.getString(ResourcesUtil.getString("gc_score_rank_mine"), myScore.getRank(),
        myScore.getScore()));
  }

  public void showAsDialog() {
    if (mDialog != null && mDialog.isShowing()) {
      mDialog.dismiss();
    }
    mDialog = new Dialog(mContext);
    mDialog.setTitle(ResourcesUtil.getString("gc_score_rank_title"));
    mDialog.setContentView(mRankView);
    // A touch outside the dialog closes it.
    mDialog.setCanceledOnTouchOutside(true);
    mDialog.show();
  }

}
