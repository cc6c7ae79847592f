/*
 * Loads one clip into the game's SoundPool and plays it, finding the file on external storage, in
 * the expansion zip or in the app's assets depending on GameActivity flags. Each constructor tries
 * the name with ".wav", then as given, and the two-argument one then ".ogg", keeping the first id
 * that loads. The play overloads return -1 when sound is off or there is no pool; with
 * soundPoolWorkaround set they return 0 without playing unless mainGame.nextSoundPlay exceeds 0.1,
 * which they reset to 0 when they do play.
 */
package com.prilanor.engine;

import android.content.res.AssetFileDescriptor;
import android.os.Environment;

import java.io.File;
import java.io.IOException;

public class CSound
{
	/**
	 * SoundPool sample id; stays 0 if every load attempt fails.
	 */
	int sound;
	public int loop;
	float pitch;
	GameActivity mainGame;

	/**
	 * The existence check turns a missing external file into an IOException, so the constructor's
	 * chain moves on to the next name.
	 */
	private int loadSound(String filename, int prio) throws IOException 
	{
		AssetFileDescriptor assetDescriptor;

		if (GameActivity.onSDCard  ) 
		{
			File f = new File(filename);
			if ( !f.exists() )
			{
				throw new IOException();
			}
			return mainGame.soundPool.load(filename, prio);
		}
		else
		{
			if (mainGame.dataIsInZip)
		        assetDescriptor =  mainGame.expansionFile.getAssetFileDescriptor(filename); 
		    else
		    	assetDescriptor = mainGame.getAssets().openFd(filename);

		    
			int ret = mainGame.soundPool.load(assetDescriptor,prio);
			assetDescriptor.close();
			return ret;
		}
		
	}
	
	/**
	 * Any Exception moves on to the next name; pitch and loop are only set when a pool exists.
	 */
	public CSound(GameActivity mGame, String file)
	{
		mainGame = mGame;
		if ( mainGame.soundPool != null )
		{
			File dir = Environment.getExternalStorageDirectory();
			String dirname = dir.getAbsolutePath();
			
			try {
				if (GameActivity.onSDCard)
					sound = loadSound(dirname +"/" + GameActivity.Direcory + file + ".wav", 1);
				else
					sound = loadSound(file + ".wav", 1);
			} catch (Exception ex) {
				try {
					if (GameActivity.onSDCard)
						sound = loadSound(dirname +"/" + GameActivity.Direcory + file, 1);
					else
						sound = loadSound(file, 1);
				} catch (Exception ex2) {
					try {
						if (GameActivity.onSDCard)
							sound = loadSound(dirname +"/" + GameActivity.Direcory + file + ".ogg", 1);
						else
							sound = loadSound(file + ".ogg", 1);
					} catch (Exception ex3)
					{
						ex3.printStackTrace();
					}	
				}
			}
					
			pitch = 1.0f;
			loop = 0;
		}
	
	}

	/**
	 * Passes prio to SoundPool.load and tries only ".wav" and the bare name, catching IOException
	 * alone.
	 */
	public CSound(GameActivity mGame, String file, int prio)
	{
		mainGame = mGame;
		if ( mainGame.soundPool != null )
		{
			File dir = Environment.getExternalStorageDirectory();
			String dirname = dir.getAbsolutePath();
			
			try {			
				if (GameActivity.onSDCard)
					sound = loadSound(dirname +"/" + GameActivity.Direcory + file + ".wav", prio);
				else
					sound = loadSound(file + ".wav", prio);
			} catch (IOException ex) {
				try {
					if (GameActivity.onSDCard)
						sound = loadSound(dirname +"/" + GameActivity.Direcory + file, prio);
					else
						sound = loadSound(file, prio);
				} catch (IOException ex2) {
					ex2.printStackTrace();
				}			
			} 
		
			
			pitch = 1.0f;
			loop = 0;
		}
	}

	public void stop(int streamID)
	{
		// streamID is the value a play call returned.
		if ( mainGame.soundPool != null )
			mainGame.soundPool.stop(streamID);
	}

	public int play()
	{
		if (mainGame.noSound || mainGame.soundPool == null )
			return -1;

		// Each play overload records the pitch and loop it used in the fields.
		pitch = 1.0f;
		loop = 0;
		if (mainGame.soundPoolWorkaround)
		{
			if (mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0f;
			else
				return 0;
		}

		// Volume 1 on both channels, priority 1, no repeat, normal rate; the result is the
		// SoundPool stream id, or 0 when the pool could not start it.
		return mainGame.soundPool.play(sound, 1, 1, 1, 0, 1f);
	}


	public int play(float pitch)
	{
		if (mainGame.noSound || mainGame.soundPool == null )
			return -1;

		this.pitch = pitch;
		loop = 0;
		if (mainGame.soundPoolWorkaround)
		{
			if (mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0f;
			else
				return 0;
		}

		return mainGame.soundPool.play(sound, 1, 1, 1, 0, pitch);
	}

	public int play(int loop, float pitch)
	{
		if (mainGame.noSound || mainGame.soundPool == null )
			return -1;

		this.pitch = pitch;
		this.loop = loop;
		if (mainGame.soundPoolWorkaround)
		{
			if (mainGame.nextSoundPlay > 0.1f)
				mainGame.nextSoundPlay = 0f;
			else
				return 0;
		}

		// loop goes straight to SoundPool, where -1 repeats until stopped and n plays n extra
		// times.
		return mainGame.soundPool.play(sound, 1, 1, 1, loop, pitch);
	}

	
}
