/*
 * Stand-in for the billing SDK's exit view (cn.telvebex.gamebilling), which is not in the tree: a
 * plain view asking whether to leave, with confirm and cancel buttons that call the callback.
 */
package cn.telvebex.gamebilling.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamebilling.api.GameInterface;

public class GameExitView extends LinearLayout {
	public final Button confirm, cancel;

	public GameExitView(Context context, final GameInterface.GameExitCallback callback) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		TextView ask = new TextView(context);
		ask.setText("确定退出游戏？");
		addView(ask);
		confirm = new Button(context);
		confirm.setText("确定");
		confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onConfirmExit();
			}
		});
		addView(confirm);
		cancel = new Button(context);
		cancel.setText("取消");
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				callback.onCancelExit();
			}
		});
		addView(cancel);
	}
}
