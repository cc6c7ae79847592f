/*
 * A cloud that drifts right from x -400 with a random scale and height. Smaller clouds move
 * slower; update returns false once the cloud passes x 2500.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.GameActivity;
import com.prilanor.engine.Vector2;

public class CCloud{
	Vector2 pos;
	float speed;
	float scale;
	
	CCloud(GameActivity mGame){
		speed = 100;
		
		int s = mGame.randomNext(0, 300);
		int y = mGame.randomNext(0, 500) + 200;
		
		// A draw under 100 gives full size, under 200 gives 0.8, otherwise 0.5; speed scales to
		// match.
		if(s < 100)
			scale = 1;
		else if(s < 200)
			scale = 0.8f;
		else
			scale = 0.5f;
		
		speed *= scale;
		
		pos = new Vector2(-400, y);
	}
	
	boolean update(float time){
		pos.X += speed * time;
		
		if(pos.X > 2500)//not visible
			return false;
		return true;
	}
}
