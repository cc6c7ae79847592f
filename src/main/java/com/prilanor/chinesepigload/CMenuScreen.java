/*
 * The title menu is drawn on top of the live game board. draw renders gameLoopScreen first and
 * then the logo, buttons and score readouts. update also advances gameLoopScreen, exits on a
 * back-key release, and handles a touch only on its release frame. Buttons are tested in a fixed
 * order and only the first hit acts. LoadContent must fill the textures before draw uses them.
 */
package com.prilanor.chinesepigload;

import android.content.Intent;
import android.net.Uri;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameScreen;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

public class CMenuScreen implements GameScreen
{
	MainActivity mainGame;
	SpriteBatch spriteBatch;
	
	Texture2D gameLogoTexture;
	Vector2 gameLogo;
	
	//buttons
	Texture2D buttonPlayTexture;
	Texture2D buttonHelpTexture;
	Texture2D buttonSoundOnTexture;
	Texture2D buttonSoundOffTexture;
	Texture2D buttonSoundFxTexture;
	Texture2D buttonPrilaNorTexture;	
	Texture2D buttonFacebookTexture;
	
	Texture2D iconLastScoreTexture;
	Texture2D iconHighScoreTexture;
	
	Rectangle buttonPlay;
	Rectangle buttonHelp;
	Rectangle buttonSound;
	Vector2 buttonPrilaNorPos;
	Rectangle buttonPrilaNorRect;
	
	Texture2D buttonHighscoreTexture;
	
	Vector2 iconLastScore;
	Vector2 iconHighScore;
	Rectangle buttonFacebook;
	Rectangle sendScore;
	Vector2 lastScorePos;
	Vector2 highScorePos;
	
	CMenuScreen(MainActivity mGame)
	{
		//init
		mainGame = mGame;
		// Uses the shared static batch from MainActivity, not a batch of its own.
		spriteBatch = MainActivity.spriteBatch;
		
		//logo
		gameLogo = new Vector2(109, 278);
		
		//main menu buttons
		buttonPlay = new Rectangle(176, 726, 214, 126);
		buttonHelp = new Rectangle(176, 1008, 155, 88);
		buttonSound = new Rectangle(1805, 270, 62, 68);
		
		// Y is 1494 − 339 = 1155. draw places the texture at this point, while touches are tested
		// against the 420×66 rectangle built from it.
		buttonPrilaNorPos = new Vector2(176, 1494 - 339);
		buttonPrilaNorRect = new Rectangle(buttonPrilaNorPos, 420, 66);
		
		//pos
		iconLastScore = new Vector2(805, 1200);
		iconHighScore = new Vector2(1420, 1200);
		
		buttonFacebook = new Rectangle(1915, 270, 84, 59);
		
		sendScore = new Rectangle(176, 920, 579, 90);
		
		// Score text sits 270 or 260 units right of its icon and 15 − 23 = 8 units above the
		// icon's top.
		lastScorePos = new Vector2(iconLastScore.X + 270, iconLastScore.Y + 15 - 23);
		highScorePos = new Vector2(iconHighScore.X + 260, iconHighScore.Y + 15 - 23);
	}
	
	@Override
	public void draw(Color defaultSceneColor)
	{
		// The board is drawn first so the menu sprites overlay it.
		mainGame.gameLoopScreen.draw(defaultSceneColor);
		spriteBatch.Begin();
		
			spriteBatch.Draw(gameLogoTexture, gameLogo, defaultSceneColor);
			
			spriteBatch.Draw(buttonPlayTexture, buttonPlay, defaultSceneColor);
			spriteBatch.Draw(buttonHelpTexture, buttonHelp, defaultSceneColor);
			
			// The highscore button appears only when a games client exists; update applies the
			// same check before handling a tap on it.
			if(mainGame.mGamesClient != null)
				spriteBatch.Draw(buttonHighscoreTexture, sendScore, defaultSceneColor);
			
			//sound button
			if(mainGame.noSound == false && mainGame.noMusic == false)
			{
				spriteBatch.Draw(buttonSoundOnTexture, buttonSound, defaultSceneColor);
			}
			else if(mainGame.noSound == false && mainGame.noMusic == true)
			{
				spriteBatch.Draw(buttonSoundFxTexture, buttonSound, defaultSceneColor);
			}
			else
			{
				spriteBatch.Draw(buttonSoundOffTexture, buttonSound, defaultSceneColor);
			}

			// The more-games button is hidden on the TSTORE market, and update also ignores taps
			// on it there.
			if(mainGame.market != MainActivity.EMARKET.EMARKET_TSTORE){
				spriteBatch.Draw(buttonPrilaNorTexture, buttonPrilaNorPos, defaultSceneColor);
			}
			spriteBatch.Draw(buttonFacebookTexture, buttonFacebook, defaultSceneColor);
		
			//statistiken
			spriteBatch.Draw(iconLastScoreTexture, iconLastScore, defaultSceneColor);
			spriteBatch.DrawString(mainGame.stdFont, mainGame.lastScoreString, lastScorePos, defaultSceneColor);
			
			spriteBatch.Draw(iconHighScoreTexture, iconHighScore, defaultSceneColor);
			spriteBatch.DrawString(mainGame.stdFont, mainGame.highScoreString, highScorePos, defaultSceneColor);
		
		spriteBatch.End();
	}

	@Override
	public void update(float time)
	{
		mainGame.gameLoopScreen.update(time);
		// The exit fires on the frame the back key is released (current false, previous true), not
		// while it is held.
		if(mainGame.currentBack == false && mainGame.previouseBack == true)
		{
			mainGame.Exit();
		}
		
		// A tap counts on release, so one press triggers one action, at the position reported by
		// getCurrentTouchPos.
		if(mainGame.currentToucheState.AnyTouch() == false && mainGame.previousToucheState.AnyTouch() == true)
		{
			Vector2 tPos = mainGame.getCurrentTouchPos();
			if(buttonPrilaNorRect.Intersects(tPos) && mainGame.market != MainActivity.EMARKET.EMARKET_TSTORE)
			{
				try{
					// Any exception from starting the browser activity is caught and ignored, so
					// the menu keeps running.
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(mainGame.MoreGamesLink));
					mainGame.startActivity(viewIntent);
				}catch(Exception e){
					
				}
			}
			else if(buttonHelp.Intersects(tPos))
			{
				mainGame.switchGameMode(EGMODE.GMODE_HOWTOPLAY);
			}
			else if(buttonPlay.Intersects(tPos))
			{
				// showPause is cleared before switching, so play does not start on the pause
				// overlay.
				mainGame.gameLoopScreen.showPause = false;
				mainGame.switchGameMode(EGMODE.GMODE_GAME);
			}
			else if(buttonSound.Intersects(tPos))
			{
				// Each tap advances the cycle all on → music off → all off → all on, starting or
				// stopping the title song. saveConfig stores the result after every tap.
				if(mainGame.noSound == false && mainGame.noMusic == false)
				{
					mainGame.noMusic = true;
					mainGame.stopTitleSong();
				}
				else if(mainGame.noSound == false && mainGame.noMusic == true)
				{
					mainGame.noMusic = true;
					mainGame.noSound = true;
				}
				else
				{
					mainGame.noMusic = false;
					mainGame.noSound = false;
					mainGame.playTitleSong();
				}

				mainGame.saveConfig();
			}
			else if(buttonFacebook.Intersects(tPos))
			{
				try{
					Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/SampleStudio"));
					mainGame.startActivity(viewIntent);
				}catch(Exception e){
					
				}
			}
			else if(sendScore.Intersects(tPos) && mainGame.mGamesClient != null)
			{
				// The first tap signs in; once signedIn is true, the tap opens the highscore view.
				if(mainGame.signedIn == false)
				{
					mainGame.signIn();
				}
				else
				{
					mainGame.showHigscore();
				}
			}
		}
	}

	@Override
	public void LoadContent(ContentManager Content)
	{
		gameLogoTexture = Content.LoadTexture2D("gfx/gameLogo");
		
		//buttons
		buttonPlayTexture = Content.LoadTexture2D("gfx/buttonPlay");
		buttonHelpTexture = Content.LoadTexture2D("gfx/buttonHelp");
		buttonSoundOnTexture = Content.LoadTexture2D("gfx/buttonSoundOn");
		buttonSoundOffTexture = Content.LoadTexture2D("gfx/buttonSoundOff");
		buttonSoundFxTexture = Content.LoadTexture2D("gfx/buttonSoundFx");
		buttonPrilaNorTexture = Content.LoadTexture2D("gfx/buttonMoreGames");
		buttonFacebookTexture = Content.LoadTexture2D("gfx/buttonFacebook");
		
		iconLastScoreTexture = Content.LoadTexture2D("gfx/lastScore");
		iconHighScoreTexture = Content.LoadTexture2D("gfx/highscore");
		
		buttonHighscoreTexture = Content.LoadTexture2D("gfx/buttonHighscores");
	}
}
