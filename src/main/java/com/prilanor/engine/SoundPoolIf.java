/*
 * Declares a sound player contract: load by file path (optionally from assets) or by resource id,
 * play with volume and optional loop and rate, stop, release, and pause/resume hooks.
 */
package com.prilanor.engine;

import android.content.Context;

import java.io.IOException;

public interface SoundPoolIf {
	
	public int load(Context context, String file, boolean fromassets) throws IOException;
	public int load(Context context, int resId);
	public int play(int sound, float volume);
	public int play(int sound, float volume, int loop);
	public int play(int sound, float volume, int loop, float rate);
	public void stop(int sound);
	public void release();
	public void onResume();
	public void onPause();
}
