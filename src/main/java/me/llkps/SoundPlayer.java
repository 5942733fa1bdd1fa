/*
 * Keeps one SoundPool sample id per resource id, so each sound loads once; Play stays silent for a
 * resource never loaded or already unloaded, and removeAllSound frees every sample and empties the
 * map.
 */
package me.llkps;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

/**
 * Short sounds in a SoundPool, keyed by their resource id.
 */
public class SoundPlayer {
	private final Context context;
	private final SoundPool pool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
	private final HashMap<Integer, Integer> sounds = new HashMap<Integer, Integer>();

	public SoundPlayer(Context context) {
		this.context = context;
	}

	public void LoadRes(int resId) {
		if (!sounds.containsKey(resId)) {
			// SoundPool loads asynchronously, so a Play right after LoadRes may not sound yet.
			sounds.put(resId, pool.load(context, resId, 1));
		}
	}

	public void unload(int resId) {
		Integer id = sounds.remove(resId);
		if (id != null) {
			pool.unload(id);
		}
	}

	public void removeAllSound() {
		for (int id : sounds.values()) {
			pool.unload(id);
		}
		sounds.clear();
	}

	public void Play(int resId) {
		Integer id = sounds.get(resId);
		if (id != null) {
			pool.play(id, 1, 1, 0, 0, 1);
		}
	}
}
