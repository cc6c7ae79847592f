/*
 * Plays a sprite animation from an array of textures in one of two modes: evenly timed frames at a
 * fixed fps, or a keyframe table whose rows give a texture index and a duration in seconds. The
 * init overloads set the textures and timing, update advances the clock by elapsed seconds, and
 * getTexture reads that clock to pick the frame to draw, so init must run before either. In frame
 * mode loop counts full passes, with -1 meaning endless; in keyframe mode loop only chooses
 * between wrapping and holding at the end. The path-based init gathers frames from external
 * storage, a files.txt listing, or an asset folder.
 */
package com.prilanor.engine;

import android.content.res.AssetManager;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

public class CAnimObject
{
	public int currentKeyFrame;
	/**
	 * Seconds left before the current keyframe row ends.
	 */
	float currentKeyFrameTime;
	/**
	 * Seconds elapsed in the current frame-mode pass, from 0 up to animTime.
	 */
	float currentFrameTime;
	/**
	 * Passes to play in frame mode, or -1 for endless.
	 */
	int loop;
	double frameTime;
	float animTime;
	/**
	 * Each row holds the texture index in [0] and the duration in seconds in [1].
	 */
	float[][] keyframe = null;
	int count;
	int keyFrameCount;
	public boolean stopped;
	/**
	 * True only for the update call that finished a pass or reached the table's end.
	 */
	boolean bIsEnd = true;
	public BlendState blend;
	public boolean isBlend;
	public int currentloop;
	public Texture2D[] texture;
	GameActivity mainGame;

	/**
	 * Copies timing, keyframe table and blend settings from anim, sharing the keyframe array and
	 * the texture objects; currentloop and the play position start at zero.
	 */
	public CAnimObject(CAnimObject anim, GameActivity mGame)
	{
		texture = new Texture2D[anim.count];
		for (int i = 0; i < anim.count; i++)
		{
			texture[i] = anim.texture[i];
			// For a managed texture, each entry in the managed list with the same file name,
			// ignoring case, gains one count for this copy.
			if (mGame.Content.textureObjects[texture[i].ID].isManaged)
				for (ContentManager.ManagedTexture2D managedTexture : mGame.Content.managedTextureList)
				{
					if (managedTexture.name.equalsIgnoreCase(texture[i].file))
						managedTexture.count++;
				}
		}

		count = anim.count;
		frameTime = anim.frameTime;
		animTime = anim.animTime;
		keyframe = anim.keyframe;
		keyFrameCount = anim.keyFrameCount;
		if (keyframe != null)
			currentKeyFrameTime = keyframe[0][1];
		stopped = false;
		loop = anim.loop;
		blend = anim.blend;
		isBlend = anim.isBlend;
		mainGame = mGame;
	}

	public CAnimObject(GameActivity mGame)
	{
		mainGame = mGame;
	}



	/**
	 * count becomes the largest texture index in the table plus one, e.g. indices 0, 2, 1 give 3,
	 * so tex must hold at least that many textures; animTime adds each row's duration to its
	 * current value.
	 */
	public void init(float[][] kf, int kfcount, Texture2D[] tex, boolean lp)
	{
		count = 0;
		for (int i = 0; i < kfcount; i++)
			if (count < kf[i][0])
				count = (int) kf[i][0];
		count++;
		texture = new Texture2D[count];
		for (int i = 0; i < count; i++)
			texture[i] = tex[i];

		keyframe = kf;
		keyFrameCount = kfcount;

		if (lp)
			loop = -1;
		else
			loop = 0;

		if (keyframe != null)
		{
			for (int i = 0; i < keyFrameCount; i++)
				animTime += keyframe[i][1];
			currentKeyFrameTime = keyframe[0][1];
			currentKeyFrame = 0;
		}
	}

	/**
	 * fps 20 with cnt 10 gives frameTime 0.05 and animTime 0.5 seconds.
	 */
	public void init(Texture2D[] tex, int cnt, int fps, int loop, BlendState blend)
	{
		this.blend = blend;
		isBlend = true;
		texture = new Texture2D[cnt];
		for (int i = 0; i < cnt; i++)
			texture[i] = tex[i];
		count = cnt;
		frameTime = 1.0f / (float) (fps);
		animTime = (float) (frameTime * count);
		this.loop = loop;
		currentloop = 0;
	}

	/**
	 * Hands every texture back to the content manager and clears the array; it always returns
	 * null, so a caller can clear its field in the same assignment.
	 */
	public CAnimObject dispose()
	{
		if (texture != null)
		{
			for (int i = 0; i < count; i++)
				if (texture[i] != null)
				{
					mainGame.Content.deleteTexture(texture[i]);
					texture[i] = null;
				}
			texture = null;
			return null;
		}
		return null;
	}

	/**
	 * Frames load as managed textures from the folder at path; the external-storage branch drops
	 * files that fail to load, and the assets branch falls back to a single "1.png" when no
	 * listing is available.
	 */
	public void init(String path, int fps, int loop)
	{


		if (GameActivity.onSDCard)
		{
	    	String newPath;
	    	File[] list = null;
	 		try {
			    	File dir = Environment.getExternalStorageDirectory();
			    	String dirname = dir.getAbsolutePath();
			    	File ff = new File( dirname + "/" + GameActivity.Direcory + path);

					list = ff.listFiles();
					// File sorts by path name, so frames play in lexical order, e.g. "10.png"
					// before "2.png".
					Arrays.sort(list);
					int count = list.length;
					Texture2D[] tex = new Texture2D[count];
					int i =0;
					for ( File f: list)
					{

						newPath = path + "/" + f.getName();
						tex[i] = mainGame.Content.LoadManagedTexture2D(newPath);
						i++;
					}
					// Null results are squeezed out so count covers only textures that loaded.
					int ccur = 0;
					for (int j = 0; j < count; j++)
					{
						if (tex[j] != null)
							ccur++;
					}
					Texture2D[] tex2 = new Texture2D[ccur];
					ccur = 0;
					for (int j = 0; j < count; j++)
					{
						if (tex[j] != null)
						{
							tex2[ccur] = tex[j];
							ccur++;
						}
					}
					tex = null;
					count = ccur;
					init(tex2, count, fps, loop);


					return;
	 		} catch (Exception ex)
	 		{
	 			ex.printStackTrace();
			}


		}
		else
		{

			AssetManager asset = mainGame.getAssets();
			try {
				InputStream fis;
				        if (mainGame.dataIsInZip)
				        	fis = mainGame.expansionFile.getInputStream(path + "/files.txt");
				        else
				        	fis = asset.open(path + "/files.txt");

				        if (fis != null)
				        {
							BufferedReader br = new BufferedReader(new InputStreamReader(fis,Charset.forName("US-ASCII")));

							List<String> lis = new LinkedList<String>();

							String li = br.readLine();
							while ( li != null )
							{
								// The listing may name itself; that entry is not a frame.
								if (li.compareTo("files.txt") != 0)
									lis.add(li);
								li = br.readLine();
							}
							br.close();
							int count = lis.size();
							Texture2D[] tex = new Texture2D[count];
							int i =0;
							String newPath;
							for ( String f: lis)
							{

								newPath = path + "/" + f;
								tex[i] = mainGame.Content.LoadManagedTexture2D(newPath);
								i++;
							}
							init(tex, count, fps, loop);
				        }
				        else
				        {
			    			Texture2D[] tex = new Texture2D[1];
			    			tex[0] = mainGame.Content.LoadManagedTexture2D(path + "/1.png");
			    			init(tex, 1, fps, loop);
				        }
							return;
			    	} catch (IOException ex)
			    	{
			    		try {
			    			if ( !mainGame.dataIsInZip)
			    			{
					    		String[] flist = asset.list(path);
					    		int count = flist.length;
					    		Texture2D[] tex = new Texture2D[count];
								int i =0;
								String newPath;
								for ( String f: flist)
								{
									if (f.compareTo("files.txt") == 0)
									{
										// Skipping leaves tex's last slot unused, and the lower
										// count keeps init from copying it.
										count--;
										continue;
									}
									newPath = path + "/" + f;
									tex[i] = mainGame.Content.LoadManagedTexture2D(newPath);
									i++;
								}

								init(tex, count, fps, loop);
					    		return;
			    			}
			    			Texture2D[] tex = new Texture2D[1];
			    			tex[0] = mainGame.Content.LoadManagedTexture2D(path + "/1.png");
			    			init(tex, 1, fps, loop);
			    		} catch ( IOException ex2)
			    		{
				    		ex2.printStackTrace();
			    		}
			    	}
			}
	}

	public void init(Texture2D[] tex, int cnt, int fps, int loop)
	{
		texture = new Texture2D[cnt];
		for (int i = 0; i < cnt; i++)
			texture[i] = tex[i];
		count = cnt;
		frameTime = (float) (1.0 / fps);
		animTime = (float) (frameTime * (float) count);
		this.loop = loop;
		currentloop = 0;
	}

	/**
	 * Puts the table on its second-to-last row with no time left, so the next update reaches the
	 * end handling at once.
	 */
	public void setToEnd()
	{
		currentKeyFrame = keyFrameCount - 2;
		currentKeyFrameTime = 0;
	}

	/**
	 * Keyframe tables carry their own durations, so fps only affects frame mode.
	 */
	public void setFps(int fps)
	{
		if (keyframe == null)
		{
			frameTime = (float) (1.0 / fps);
			animTime = (float) (frameTime * count);
		}
	}

	/**
	 * With loop 0 and currentloop 0, frame-mode update returns at once, which is what freezes the
	 * animation, since update never reads stopped; stop also rewinds, while pause keeps the
	 * position.
	 */
	public void stop()
	{
		reset();
		currentloop = 0;
		stopped = true;
		loop = 0;
	}

	public void pause()
	{
		currentloop = 0;
		stopped = true;
		loop = 0;
	}

	public void reset()
	{
		if (keyframe == null)
		{
			currentFrameTime = 0;
		} else
		{
			currentKeyFrame = 0;
			currentKeyFrameTime = keyframe[0][1];
		}
		currentloop = 0;
		stopped = false;
		bIsEnd = false;
	}

	/**
	 * play() keeps the current loop value, so after stop or pause, which set it to 0, frame mode
	 * advances again only once play(int) sets a new count.
	 */
	public void play(int loop)
	{
		reset();
		this.loop = loop;
	}

	public void play()
	{
		reset();
	}

	public void update(float time)
	{
		// Cleared first so isEnd reports only the call that finished.
		bIsEnd = false;
		if (keyframe == null)
		{
			if (loop > -1 && currentloop >= loop)
				return;

			currentFrameTime += time;

			// fps 10, 5 frames, loop 2: animTime is 0.5; the first pass end raises currentloop to
			// 1 and restarts, the second raises it to 2, pins the time at 0.5 and flags the end;
			// time past animTime is dropped on restart.
			if (currentFrameTime >= animTime)
			{
				if (loop > -1)
				{
					currentloop++;
					if (currentloop < loop)
						currentFrameTime = 0;
					else
					{
						currentFrameTime = animTime;
						stopped = true;
						bIsEnd = true;
					}
				} else
				{
					currentFrameTime = 0;
				}
			}
		} else
		{

			// At most one row advances per call, however large time is.
			currentKeyFrameTime -= time;
			if (currentKeyFrameTime <= 0 )
			{
				currentKeyFrame++;
				// The last row serves only as an end marker: reaching its index wraps to row 0
				// when endless or steps back to the row before, so its texture is never shown.
				if (currentKeyFrame == keyFrameCount - 1)
				{
					currentKeyFrame = loop == -1 ? 0 : currentKeyFrame - 1;
					bIsEnd = true;
				}


				currentKeyFrameTime = keyframe[currentKeyFrame][1];
			}
		}
	}

	public Texture2D getTexture()
	{
		if (keyframe != null)
		{
			return texture[(int) (keyframe[currentKeyFrame][0])];
		}
		// At the pinned end time the quotient can reach count, e.g. 5 for 5 frames, so it is
		// clamped to the last frame.
		int frame = (int) (currentFrameTime / frameTime);
		if (frame < 0)
			frame = 0;
		else if (frame > count-1)
			frame = count - 1;
		return texture[frame];
	}

	public boolean isEnd()
	{
		return bIsEnd;
	}

	public void setFramePos(int index)
	{
		// Only frame mode reads this position; index 3 at 0.05 seconds per frame gives 0.15.
		currentFrameTime = (float) (frameTime * (float) index);
	}
}
