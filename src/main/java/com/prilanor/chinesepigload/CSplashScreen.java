/*
 * Shows a splash background and delays the game's data load: update counts its calls and runs
 * mainGame.loadGameData once, on the third call, so the splash gets frames to draw first.
 */
package com.prilanor.chinesepigload;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CSplashScreen implements GameScreen {
	Texture2D backGround;
	SpriteBatch spriteBatch;
	MainActivity mainGame;
	
	/**
	 * Counts update calls and keeps counting after the load; the loaded flag guards against a
	 * second load.
	 */
	int loadGameData = 0;
	
	public boolean loaded = false;
	
	public CSplashScreen(MainActivity mGame)
	{
		 mainGame = mGame;
		 spriteBatch = MainActivity.spriteBatch;
	}
	
	@Override
	public void draw(Color defaultSceneColor) 
	{
		spriteBatch.Begin();
		spriteBatch.Draw(backGround, Vector2.Zero, defaultSceneColor);
		spriteBatch.End();
	}

	@Override
	public void update(float time) 
	{
		// Spieldaten erst nach ein paar Frames laden, damit der Splashscreen sichtbar ist
		if(loadGameData > 1 && !loaded)
		{
			loaded = true;
			mainGame.loadGameData();
		}
		
		loadGameData++;
	}

	@Override
	public void LoadContent(ContentManager Content) 
	{	
		backGround = Content.LoadTexture2D("gfx/splashScreen");
		mainGame.resetUpdateTimer();
	}
}
