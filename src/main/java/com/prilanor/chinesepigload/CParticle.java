/*
 * A sprite particle with position, velocity, scale and rotation, optionally driven by a
 * CAnimObject. Every init overload leads to the five-argument texture version. update returns
 * false when the particle ends. With a positive maxLifeTime it lives that long and moves at
 * constant velocity. With a maxLifeTime of 0 it lives until its animation ends and moves further
 * each frame as it ages.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticle
{
	Texture2D mTexture;
	public boolean isThere = false;
	Vector2 pos;
	Vector2 velocity;
	Vector2 origin;
	float rotation;
	float scale;
	Color sceneColor;
	float maxLifeTime;
	float lifeTime;
	float fadeinTime;
	float curfadeinTime;
	float vscale;
	float vrotation;	
	GameActivity mGame;
	CAnimObject anim;
	
	public CParticle(GameActivity game)
	{
		mGame = game;
		vscale = 0;
		pos = new Vector2();
		origin = new Vector2();		
		velocity = new Vector2();
		sceneColor = new Color(Color.White);
	}

	public void init(Texture2D tex, Vector2 ipos, Vector2 vel)
	{
		init(tex, ipos, vel, 1, 0);
	}
	
	public void init(CAnimObject an, Vector2 ipos, Vector2 vel)
	{
		// anim is set after the call because the five-argument init resets it to null.
		init(an.getTexture(), ipos, vel, 1, 0);
		anim = an;
	}
	
	public void init(CAnimObject an, Vector2 ipos, Vector2 vel, float iscale, float imaxLifeTime)
	{
		init(an.getTexture(), ipos, vel, iscale, imaxLifeTime);
		anim = an;
	}
	
	public void init(Texture2D tex, Vector2 ipos, Vector2 vel, float iscale, float imaxLifeTime){
		anim = null;
		mTexture = tex;
		pos.X = ipos.X;
		pos.Y = ipos.Y;
		
		// The origin is the texture centre, so rotation and scale pivot there.
		origin.X = tex.halfWidth;
		origin.Y = tex.halfHeight;
		
		velocity.X = vel.X;
		velocity.Y = vel.Y;
		isThere = true;
		
		scale = iscale;
		lifeTime = 0.0f;
		
		maxLifeTime = imaxLifeTime;
		
		rotation = 0;	
	}
	
	public boolean update(float time)
	{
		lifeTime += time;
		
		if(curfadeinTime > 0)
			curfadeinTime -= time;
		
		if(anim != null){
			anim.update(time);
		}
		
		if(maxLifeTime > 0)
		{
			if(lifeTime > maxLifeTime){
				isThere = false;
				anim = null;
				return false;
			}
		}else{
			// With no lifetime and no animation the particle ends at once.
			if(anim == null){
				isThere = false;
				return false;
			}
			
			if(anim.isEnd())
			{
				anim = null;				
				isThere = false;
				return false;
			}
		}

		//set rotation, wrapped to [0, 2*PI)
		if(vrotation != 0){	
			rotation += vrotation * time;
		
			if(rotation >= MathHelper.TwoPi)
				rotation = 0;
			else if(rotation < 0)
				rotation = MathHelper.TwoPi;	
		}

		//add scale
		if(vscale != 0)
			scale += vscale * time;

		if(maxLifeTime > 0){
			pos.X += velocity.X * time;
			pos.Y += velocity.Y * time;
		}else{			
			// The step grows with age: velocity 100 at lifeTime 0.5 with time 0.1 moves 5 units
			// this frame.
			pos.X += velocity.X * lifeTime * time;
			pos.Y += velocity.Y * lifeTime * time;
		}
		
		return true;
	}
};
