/*
 * Stand-in for the carrier's billing SDK (cn.telvebex.gamebilling), which is not in the tree: a
 * plain stand-in with only what the game calls. It charges nothing.
 */
package cn.telvebex.gamebilling.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.telvebex.sdk.util.Const;

public class GameInterface {

	/** What the exit view reports back to the game. */
	public interface GameExitCallback {
		void onConfirmExit();

		void onCancelExit();
	}

	/** Opens the carrier's more-games page. */
	public static void viewMoreGames(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Const.G_10086_CN_MORE)));
	}
}
