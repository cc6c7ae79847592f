/*
 * Drives the EEntity instances built from one Data file: load creates one entity per entity in the
 * data, all sharing one EFileSystem. update advances every entity in milliseconds while not
 * paused, and draw renders each at the same position, angle, scale and colour. The object starts
 * paused until play or resume is called, and play starts the same animation on every entity.
 */
package com.prilanor.engine;

import java.util.LinkedList;
import java.util.List;

public class CSpriterAnim
{
	Data data;
	EFileSystem fs;
	List<EEntity> entities = new LinkedList<EEntity>();
	boolean m_isPaused = true;
	int currentAnimationIndex = 0;

	public CSpriterAnim()
	{
		fs = new EFileSystem();
	}
	
	public void load(String filename)
	{
		data = new Data(filename);
		fs.load(data);

		for (Data.Entity e : data.entities.values() )
		{
			EEntity entity = new EEntity(data, e.id);
			entity.setFileSystem(fs);
			entities.add(entity);	
		}
	}

	public void update(float time)
	{
		if (!m_isPaused)
			for (EEntity e : entities)
			{
				// Entities take whole milliseconds, so 0.0166 seconds becomes 16.
				e.update((int) (time *1000));
			}
	}
	
	public void draw(float x, float y)
	{
		draw(x, y, 0, 1, 1, null);
	}

	public void draw(float x, float y, float angle)
	{
		draw(x, y, angle, 1, 1, null);
	}

	public void draw(float x, float y, float angle, float xscale, float yscale)
	{
		draw(x, y, angle, xscale, yscale, null);
	}


	public void draw(float x, float y, float angle, float xscale, float yscale, Color defaultSceneColor)
	{
		for (EEntity e : entities)
		{
			e.draw(x, y, angle, xscale, yscale, defaultSceneColor);
		}
	}
	
	/**
	 * Changes the looping flag on the shared animation data of each entity's current animation.
	 */
	public void setLoop(boolean value)
	{
		for (EEntity e : entities)
		{
		  Data.Animation animation = e.getAnimation(e.animation);
		  animation.looping = value ? "true" : "false";
		}
	}
			
	public void play(int animIndex)
	{
		m_isPaused = false;
		for (EEntity e : entities)
		{
			e.startAnimation(animIndex);
			// Set inside the loop, so it holds animIndex only when at least one entity exists.
			currentAnimationIndex = animIndex;
		}
	}
	
	public void play(String animName)
	{
		m_isPaused = false;
		for (EEntity e : entities)
		{
			e.startAnimation(animName);
			// Ends holding the index the last entity resolved from the name.
			currentAnimationIndex = e.animation;
		}
	}
	
	public void pause()
	{
		m_isPaused = true;
	}
	
	public void resume()
	{
		m_isPaused = false;
	}
	
	public void dispose()
	{
		// data is only set by load, so load must have run first.
		entities.clear();
		fs.clear();
		data.clear();
	}
}
