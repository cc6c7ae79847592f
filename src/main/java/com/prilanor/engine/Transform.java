/*
 * Holds a 2D position, angle and scale, with exact comparison, interpolation toward another
 * transform and combination with a parent.
 */
package com.prilanor.engine;

public class Transform {
	
	float x = 0.0f;
	float y = 0.0f; 

	float angle = 0.0f;
	float scale_x = 1.0f;
	float scale_y = 1.0f;
	
	Transform(){
		
	}
	
	Transform(float x , float y , float angle, float scale_x, float scale_y){
		this.x = x;
		this.y = y;
		this.angle = angle;
		this.scale_x = scale_x;
		this.scale_y = scale_y;
	}
	boolean equal(Transform t)
	{
		return	this.x == t.x && 
				this.y == t.y &&
				this.angle == t.angle &&
				this.scale_x == t.scale_x &&
				this.scale_y == t.scale_y ;
	}
	boolean nequal(Transform t)
	{
		return	this.x != t.x || 
				this.y != t.y ||
				this.angle != t.angle ||
				this.scale_x != t.scale_x ||
				this.scale_y != t.scale_y ;
	}
	/**
	 * With rot_dir 0 the angle stays unchanged. Otherwise the target is shifted by 360 so the turn
	 * goes the chosen way: angle 350, target 10 and rot_dir 1 interpolate toward 370.
	 */
	void lerp(Transform transform, float lerp,int rot_dir)
	{
		x = MathHelper.lerp(x, transform.x, lerp);
		y = MathHelper.lerp(y, transform.y, lerp);
		
		if(rot_dir != 0){
			
			if(rot_dir > 0 && this.angle > transform.angle){			
				this.angle = MathHelper.lerp(this.angle, transform.angle+360, lerp);
			}else
			if(rot_dir < 0 && this.angle < transform.angle){
				this.angle = MathHelper.lerp(this.angle, transform.angle-360, lerp);
			} else{
				this.angle = MathHelper.lerp(this.angle, transform.angle, lerp);
			}
		}
		scale_x = MathHelper.lerp(scale_x, transform.scale_x, lerp);
		scale_y = MathHelper.lerp(scale_y, transform.scale_y, lerp);
	}
	void apply_parent_transform(Transform parent)
	{
	
		x*=parent.scale_x;
		y*=parent.scale_y;
		
		
		final boolean yflip = parent.scale_x < 0 ^ parent.scale_y < 0;
		
		// One-element arrays let MathHelper.rotate_point write the rotated point back. yflip is
		// true when exactly one parent scale is negative.
		float px[]= {x};
		float py[]= {y};
		
		
		MathHelper.rotate_point(px, py, parent.angle, parent.x, parent.y, yflip);
		x = px[0];
		y = py[0];
		
		angle+=parent.angle;
		scale_x *=parent.scale_x;
		scale_y *=parent.scale_y;
		
	}
}
