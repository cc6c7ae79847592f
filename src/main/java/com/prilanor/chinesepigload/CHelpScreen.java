package com.prilanor.chinesepigload;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

/**
 * How to play screen: one help picture drawn over the running game loop screen. Any touch or
 * Back, on release, returns to the menu. The picture is only in video memory while the screen is
 * shown: makeReady wakes it, goSleep frees it again.
 */
public class CHelpScreen implements GameScreen
{
	MainActivity mainGame;
	SpriteBatch spriteBatch;
	
	Texture2D helpTexture;
	
	CHelpScreen(MainActivity mGame)
	{
		//init
		mainGame = mGame;
		// Taken once here, so MainActivity.spriteBatch must already exist when the screen is
		// built.
		spriteBatch = MainActivity.spriteBatch;
	}
	
	@Override
	public void draw(Color defaultSceneColor)
	{
		// The game loop screen is drawn first so the help picture sits on top of it.
		mainGame.gameLoopScreen.draw(defaultSceneColor);
		spriteBatch.Begin();
		
			spriteBatch.Draw(helpTexture, Vector2.Zero, defaultSceneColor);
		
		spriteBatch.End();
	}

	@Override
	public void update(float time)
	{
		// The game loop keeps updating behind the help picture.
		mainGame.gameLoopScreen.update(time);
		
		// Back or a touch, on release, returns to the menu.
		if((mainGame.currentBack == false && mainGame.previouseBack == true)
			|| (mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true))
		{
			mainGame.switchGameMode(EGMODE.GMODE_MENU);
		}
	}

	/**
	 * Called when the menu switches to this screen: loads the picture back into video memory.
	 */
	public void makeReady()
	{
		mainGame.Content.makeReady(helpTexture);
	}

	/**
	 * Called once the fade away from this screen is over: deletes the GL texture but keeps the
	 * file name, so makeReady can reload it.
	 */
	public void goSleep()
	{
		mainGame.Content.goSleep(helpTexture);
	}

	@Override
	public void LoadContent(ContentManager Content)
	{
		// A managed texture, so goSleep and makeReady can drop it and reload it by its file name.
		helpTexture = Content.LoadManagedTexture2D("gfx/help");
	}
}
