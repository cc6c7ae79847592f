/*
 * One screen of a game: loads its content, then is updated with a time step and drawn with a
 * viewport color.
 */
package com.prilanor.engine;

public interface GameScreen  {
	
	public void LoadContent( ContentManager content );
	
 	public void draw(Color viewportColor);
	
	public void update(float deltaTime);

}
