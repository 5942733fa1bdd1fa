package me.llkps;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Background music: one MediaPlayer for the track last asked for, keyed by its resource id.
 */
public class MusicPlayer {
	private final Context context;
	private MediaPlayer player;
	private MediaPlayer.OnCompletionListener listener;

	public MusicPlayer(Context context) {
		this.context = context;
	}

	/** Starts the track from its beginning; -1 (no track yet) does nothing. */
	public void Play(int resId, boolean loop) {
		if (resId == -1) {
			return;
		}
		// The previous track is released before a new one is made, so at most one player exists.
		if (player != null) {
			player.release();
		}
		// create returns null when the track can't be prepared; nothing plays then.
		player = MediaPlayer.create(context, resId);
		if (player != null) {
			player.setLooping(loop);
			// The listener set earlier carries over to each new track.
			player.setOnCompletionListener(listener);
			player.start();
		}
	}

	public void Pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public void Resume() {
		if (player != null) {
			player.start();
		}
	}

	public void setAlllistener(MediaPlayer.OnCompletionListener listener) {
		this.listener = listener;
		// Applies to the current track as well as to later ones.
		if (player != null) {
			player.setOnCompletionListener(listener);
		}
	}
}
