/*
 * Wraps Android's SoundPool on the music stream: load returns a sound ID, play starts that sound
 * and returns a stream ID, and stop takes the stream ID. Sounds come from the app's assets, from
 * an expansion file when dataIsInZip is set, or from a plain file path for SD-card data.
 */
package com.prilanor.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;

import java.io.File;
import java.io.IOException;

public class JavaSoundPool implements SoundPoolIf {

	SoundPool pool;
	GameActivity gameActivity;
	
	public JavaSoundPool(int maxSoundCount, GameActivity mGame){
		gameActivity = mGame;
		// The last argument is SoundPool's srcQuality, which it ignores.
		this.pool = new SoundPool(maxSoundCount, AudioManager.STREAM_MUSIC, 0);
	}

	public void stop(int streamID){
		pool.stop(streamID);
	}
	
	public int play(int buffer, float streamVolume) {
		// Same volume on both channels, priority 0, no repeat, normal rate 1.0.
		return pool.play(buffer, streamVolume, streamVolume, 0, 0, 1.0f);
	}
	
	/**
	 * loops is the number of extra repeats in SoundPool terms: 0 plays once and -1 loops forever.
	 */
	public int play(int buffer, float streamVolume, int loops) {
		return pool.play(buffer, streamVolume, streamVolume, 0, loops, 1.0f);
	}
	
	public int play(int buffer, float streamVolume, int loops, float pitch) {
		return pool.play(buffer, streamVolume, streamVolume, 0, loops, pitch);
	}

	public int load(Context ctx, int resourceId) {
		return pool.load(ctx, resourceId, 1);
	}
	/**
	 * Closes the descriptor right after loading, and throws IOException when an SD-card path does
	 * not exist.
	 */
	public int load(Context ctx, String assetPath, boolean inSDCard) throws IOException {
		int retVal;
		 if (!inSDCard) {
			 AssetFileDescriptor fd;
			 if (gameActivity.dataIsInZip)
				 fd = gameActivity.expansionFile.getAssetFileDescriptor(assetPath);
			 else
				 fd = ctx.getAssets().openFd(assetPath);
			 retVal = pool.load(fd, 1);
			 fd.close();
		 }
		 else {	 
			 File extStore = new File(assetPath);
			  if (extStore.exists())
				  retVal = pool.load(assetPath, 1);
			  else
				  throw new IOException();
		 }
		 return retVal;
	 }

	/**
	 * pool is null afterwards, so any later call on this object throws NullPointerException.
	 */
	public void release() {
		pool.release();
		pool = null;
	}

	/**
	 * Empty: pause and resume need no handling here.
	 */
	@Override
	public void onResume() {
	    
	}
	
	@Override
	public void onPause() {
	   
	}
}
