/*
 * Emits and draws a fixed pool of reusable particles. init sets the spawn area, the velocity and
 * scale ranges, the lifetime and the emit timing, and switches the emitter on. The emitt variants
 * fill free pool slots, and update moves the emit timers and advances live particles. draw fades
 * the particles and renders them under the emitter's own blend state. An emitter that holds no
 * live particle when update runs switches itself off, so a particle must be emitted after init and
 * before the first update.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.BlendState;
import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.Color;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.MathHelper;
import com.prilanor.engine.SpriteEffects;
import com.prilanor.engine.SpriteSortMode;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CParticleEmitter {
	/**
	 * Pool of maxDrops particles, built once in the constructor; emitting reuses the slots whose
	 * isThere is false.
	 */
	CParticle[] drops;
	/**
	 * Static and shared by all emitters; it sizes each pool at construction and bounds every loop,
	 * so it must not grow after an emitter exists.
	 */
	static int maxDrops = 50;
	
	//für einen timer die partikel erzeugen
	float emittTime;
	/**
	 * Time since the last emission; once it reaches deltaEmitt, the next emission is allowed.
	 */
	float lastEmitt;
	float deltaEmitt;
		
	public boolean isThere;
	float maxLifeTime;
	float fadeinTime;
	//bitmap
	Texture2D texture;
	CAnimObject anim;
	//skalierungswert
	float minScale;
	float maxScale;
	float vscale;
	//rotationswert
	float vrotation;
	
	int hookId = 0;
	
	//offset
	float offsetX = 0;
	float offsetY = 0;

	//positionen und geschwindigkeiten
	Vector2 aPosition = new Vector2(0,0);	Vector2 bPosition = new Vector2(0,0);
	Vector2 aVelocity = new Vector2(0,0);	Vector2 bVelocity = new Vector2(0,0);
	 
	
	//helper
	Vector2 tempVector1 = new Vector2(0,0);
	Vector2 tempVector2 = new Vector2(0,0);
	
	BlendState blend;
	
	boolean dontFade = false;
	
	boolean emittAllParticles = false;
	
	public boolean noOffset = false;
	
	GameActivity mGame;
	
	public CParticleEmitter(GameActivity game)
	{
		drops = new CParticle[maxDrops];
		
		for(int i = 0;i < maxDrops;i++)
		{
			drops[i] = new CParticle(game);
		}
		mGame = game;
		
		blend = BlendState.Additive;
	}
	
	/**
	 * The texture overload clears anim, so anim is set only after delegating; the particle origin
	 * comes from the animation's current texture.
	 */
	public void init(CAnimObject an,Vector2 apos, Vector2 bpos, Vector2 avel, Vector2 bvel,float minscale, float maxscale, float imaxLifeTime, float emittTime,float deltaEmitt) 
	{
		init(an.getTexture(), apos,bpos,avel,bvel, minscale, maxscale, imaxLifeTime, emittTime, deltaEmitt);
		anim = an;
	}
	//init
	public void init(Texture2D tex,Vector2 apos, Vector2 bpos, Vector2 avel, Vector2 bvel,float minscale, float maxscale, float imaxLifeTime, float emittTime,float deltaEmitt) 
	{
		dontFade = false;
		noOffset = false;
		anim = null;
		blend = BlendState.Additive;
		vrotation = 0;
		vscale = 0;
		
		// Frees every slot and centres each particle's origin on the texture.
		for(int i = 0;i < maxDrops;i++)
		{
			drops[i].isThere = false;
			drops[i].origin.X = tex.halfWidth;
			drops[i].origin.Y = tex.halfHeight;
		}
		
		maxLifeTime = imaxLifeTime;
		texture = tex;
		
		//offset reseten
		offsetX = 0;
		offsetY = 0;
		
		aPosition.X = apos.X;
		aPosition.Y = apos.Y;
		bPosition.X = bpos.X;
		bPosition.Y = bpos.Y;
		
		aVelocity.X = avel.X;
		aVelocity.Y = avel.Y;
		bVelocity.X = bvel.X;
		bVelocity.Y = bvel.Y;
		
		this.minScale = minscale;
		this.maxScale = maxscale;
		
		this.isThere = true;
		
		// Starting at deltaEmitt lets the first emission happen without waiting.
		lastEmitt = deltaEmitt;
		this.emittTime = emittTime;
		this.deltaEmitt = deltaEmitt;
		
		fadeinTime = 0;
	}
	
	//1 Schuss
	public void emitt(Vector2 pos)
	{
		emittAllParticles = false;
		
		if(!isThere)
			return;
		
		if(lastEmitt < this.deltaEmitt)
			return;
		lastEmitt = 0;
		
		int i = 0;
		// Only the first free slot is used; with the pool full nothing is emitted, yet lastEmitt
		// has already been reset.
		while(i < maxDrops)
		{
			if(drops[i].isThere == true)
			{
				i++;
				continue;
			}
			
			// On each axis the velocity is mGame.randomNext of bVelocity plus twice aVelocity,
			// each truncated to int.
			tempVector1.X = mGame.randomNext((int)bVelocity.X) + 2*(int)aVelocity.X;
			tempVector1.Y = mGame.randomNext((int)bVelocity.Y) + 2*(int)aVelocity.Y;
			
			if(anim != null)
			{
				// Scale is drawn in thousandths so the integer random call keeps three decimals; a
				// minScale of 0.5 adds 1000, giving 1.0 plus the random part divided by 1000.
				drops[i].init(new CAnimObject(anim,mGame), pos, tempVector1,
						((float)((mGame.randomNext((int)(maxScale*1000)) + 2*(int)(minScale*1000))))/1000, maxLifeTime);
				drops[i].fadeinTime = drops[i].curfadeinTime = fadeinTime;
			}
			else
			{
				drops[i].init(texture, pos, tempVector1,
					((float)((mGame.randomNext((int)(maxScale*1000)) + 2*(int)(minScale*1000))))/1000, maxLifeTime);
				drops[i].fadeinTime = drops[i].curfadeinTime = fadeinTime;
			}
			
			drops[i].vscale = this.vscale;
			drops[i].vrotation = this.vrotation;
			
			break;
		}
	
	}
	
	//x Schuss
	public void emitt(int count)
	{
		if(!isThere)
			return;
		
		if(lastEmitt < this.deltaEmitt)
			return;
		lastEmitt = 0;
		
		// Caps the request at the pool size; each pass below rescans from slot 0, so once the pool
		// is full the later passes emit nothing.
		if(count > maxDrops)
			count = maxDrops;
		
		for(int n = 0;n < count;n++)
		{
			int i = 0;
			while(i < maxDrops)
			{
				if(drops[i].isThere == true)
				{
					i++;
					continue;
				}
				
				// Each value is picked between the a and b bounds in either order, or taken as is
				// when both are equal; the bounds are truncated to int first.
				if(aVelocity.X != bVelocity.X)
					tempVector2.X = mGame.randomNext((int)MathHelper.Min(aVelocity.X, bVelocity.X), (int)MathHelper.Max(aVelocity.X, bVelocity.X));
				else
					tempVector2.X = aVelocity.X;
				
				if(aVelocity.Y != bVelocity.Y)
					tempVector2.Y = mGame.randomNext((int)MathHelper.Min(aVelocity.Y, bVelocity.Y), (int)MathHelper.Max(aVelocity.Y, bVelocity.Y));
				else
					tempVector2.Y = aVelocity.Y;
				
				if(aPosition.X != bPosition.X)
					tempVector1.X = mGame.randomNext((int)MathHelper.Min(aPosition.X, bPosition.X), (int)MathHelper.Max(aPosition.X, bPosition.X));
				else
					tempVector1.X = aPosition.X;
				
				if(aPosition.Y != bPosition.Y)
					tempVector1.Y = mGame.randomNext((int)MathHelper.Min(aPosition.Y, bPosition.Y), (int)MathHelper.Max(aPosition.Y, bPosition.Y));
				else
					tempVector1.Y = aPosition.Y;
				
				float scale = minScale;
				
				// For example, a scale range of 0.8 to 1.2 becomes randomNext(800, 1200) / 1000.
				if(this.minScale != this.maxScale)
					scale = ((float)mGame.randomNext((int)(MathHelper.Min(this.minScale, this.maxScale)*1000), (int)(MathHelper.Max(this.minScale, this.maxScale)*1000)))/1000;
				
				if(anim != null)
				{
					drops[i].init(new CAnimObject(anim,mGame), tempVector1, tempVector2, scale, maxLifeTime);
					drops[i].fadeinTime = drops[i].curfadeinTime = fadeinTime;
				}
				else
				{
					drops[i].init(texture, tempVector1, tempVector2, scale, maxLifeTime);
					drops[i].fadeinTime = drops[i].curfadeinTime = fadeinTime;
				}
				
				drops[i].vscale = this.vscale;
				drops[i].vrotation = this.vrotation;
				
				break;
			}
		}
		
		emittAllParticles = false;
		return;
		
	}
	
	/**
	 * The flag is set after emitt(maxDrops) because that call clears it; the timed emitt() then
	 * refills the whole pool at each interval.
	 */
	public void emittAll() {
		emitt(maxDrops);
		emittAllParticles = true;
	}
	
	public void emitt() 
	{
		if(!isThere)
			return;
		
		// Timed emission runs only while emittTime, which update counts down, stays positive.
		if(emittTime <= 0)
			return;
		
		if(lastEmitt < this.deltaEmitt)
			return;
		
		if(!emittAllParticles)
			emitt(1);
		else
			emittAll();
		
		lastEmitt = 0;
	}

	public void update(float time) 
	{
		if(!isThere)
			return;
		
		emittTime -= time;
		lastEmitt += time;
		
		// Stays true when no slot is live, which turns the emitter off until init runs again.
		boolean raus = true;
		for(int i = 0;i < maxDrops;i++)
		{
			if(drops[i].isThere)
			{
				isThere = true;
				drops[i].update(time);
				raus = false;
			}
		}
		if(raus)
			isThere = false;
	}
	
	public void draw(Color defaultSceneColor)
	{
		if(!isThere)
			return;
		
		// Ends the caller's batch and restarts it back-to-front with this emitter's blend, so draw
		// must be called inside Begin/End; a default Begin restores the batch at the end.
		GameActivity.spriteBatch.End();
		GameActivity.spriteBatch.Begin(SpriteSortMode.BackToFront, blend);
		
		for(int i = 0;i < maxDrops;i++)
		{
			if(drops[i].isThere)
			{
				drops[i].sceneColor.A = defaultSceneColor.A;
				
				// While fading in, alpha rises with elapsed fade time: A 255, fadeinTime 1 and
				// curfadeinTime 0.25 give 191.
				if(drops[i].curfadeinTime > 0)
				{
					drops[i].sceneColor.A = (int)
							((float)defaultSceneColor.A*(1 - (drops[i].curfadeinTime/drops[i].fadeinTime)));
				}
				else
				{
					drops[i].sceneColor.A = defaultSceneColor.A;
					// After the fade-in, alpha drops by the share (lifeTime - fadeinTime) /
					// maxLifeTime of itself: A 255, lifeTime 1.5, fadeinTime 0 and maxLifeTime 3
					// give 255 - 127 = 128.
					if(!dontFade && maxLifeTime > 0)
						drops[i].sceneColor.A -= (int)
							((float)drops[i].sceneColor.A*((drops[i].lifeTime-drops[i].fadeinTime)/(this.maxLifeTime)));
				}

				// R, G and B copy the alpha, so the tint darkens together with the transparency.
				drops[i].sceneColor.G = drops[i].sceneColor.B = drops[i].sceneColor.R = drops[i].sceneColor.A;
				// offsetX and offsetY shift only the drawn position, not the stored particle
				// position.
				tempVector1.X = drops[i].pos.X + offsetX;
				tempVector1.Y = drops[i].pos.Y + offsetY;
				
				if(drops[i].anim != null)
				{
					GameActivity.spriteBatch.Draw(drops[i].anim.getTexture(), tempVector1, null,
							drops[i].sceneColor, drops[i].rotation, drops[i].origin, drops[i].scale, 
							SpriteEffects.None, 0);
				}
				else
				{
					GameActivity.spriteBatch.Draw(drops[i].mTexture, tempVector1, null,
						drops[i].sceneColor, drops[i].rotation, drops[i].origin, drops[i].scale, 
						SpriteEffects.None, 0);
				}
			}
		}
		
		
		GameActivity.spriteBatch.End();
		GameActivity.spriteBatch.Begin();
	}
}
