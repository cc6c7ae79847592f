/*
 * Moves a texture in a straight line from start to end over the time passed as speed, while
 * shrinking it. update returns false once the item should go: when scale reaches zero, or when
 * alpha reaches zero; alpha falls by elapsed time only while pos.Y is at most 1200.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSideStuff {
	public Texture2D texture;
	public Vector2 origin = new Vector2();
	Vector2 startPos = new Vector2();
	Vector2 endPos = new Vector2();
	public Vector2 pos = new Vector2();
	float alpha = 1;
	
	float driveTime;
	float endDrive;
	
	Vector2 speed = new Vector2();
	public float scale;
	Vector2 tmpVector = new Vector2();
	
	public CSideStuff(Texture2D texture, Vector2 startpos, Vector2 endpos, int speed, boolean norm)
	{
		this.texture = texture;
		
		startPos.X = startpos.X;
		startPos.Y = startpos.Y;
		
		endPos.Y = endpos.Y;
		endPos.X = endpos.X;
		
		driveTime  = 0;
		endDrive = speed;
		
		scale = 1;
		// With norm the texture is anchored at its bottom-left corner, otherwise at its
		// bottom-right.
		origin.X = norm ? 0 : texture.Width;
		origin.Y = texture.Height;
		
		alpha = 1;
	}
	
	boolean update(float t)
	{

		if(driveTime < endDrive)
		{
			driveTime += t;
			if(driveTime > endDrive)
				driveTime = endDrive;
		}
		
		if(driveTime > endDrive)
			driveTime = endDrive;
		
		pos.X = startPos.X + (endPos.X - startPos.X)*(driveTime/endDrive);
		pos.Y = startPos.Y + (endPos.Y - startPos.Y)*(driveTime/endDrive);
		
		if(pos.Y <= 1200)
		{
			alpha -= t;
			if(alpha <= 0)
				return false;
		}
		
		// Starting at 1, scale reaches zero after 1.9 times endDrive.
		scale -= t/(endDrive*1.9f);
		if(scale <= 0)
			return false;
		
		return true;
	}

}
