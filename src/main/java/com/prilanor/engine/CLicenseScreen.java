/*
 * Shows a full-screen notice image and acts when a touch is released: a release inside one hotspot
 * opens a privacy page through openUrl, and one inside the other starts the game. LoadContent must
 * run before update, since it creates both hotspots. startGame starts the listener, frees the
 * image and clears mainGame.licenseScreen.
 */
package com.prilanor.engine;

public class CLicenseScreen
{
	Texture2D texture;
    Rectangle policyRect;
    Rectangle OKRect;
	Vector2 pos = new Vector2(0,0);
	GameActivity mainGame;
	SpriteBatch spriteBatch;

	CLicenseScreen(GameActivity mGame)
	{
		mainGame = mGame;
		spriteBatch = GameActivity.spriteBatch;
	}

	public void draw()
	{
		spriteBatch.Draw(texture, Vector2.Zero, Color.White);
	}

	public void update(float time)
	{
		// Back exits the app before any touch is checked.
		if (mainGame.isPressedBack())
			mainGame.Exit();

	    // A touch last frame and none now marks a release, tested at the last known position.
	    if (!mainGame.currentToucheState.AnyTouch() && mainGame.previousToucheState.AnyTouch())
	    {
	        Vector2 tPos = mainGame.previousToucheState.Position(0);
	        if (policyRect.Intersects(tPos))
	        	mainGame.openUrl("http://www.studio.example/privacy");
	        else if (OKRect.Intersects(tPos))
				startGame();
	    }
	}

	void startGame()
	{
		mainGame.startListener();
		if ( texture != null )
			mainGame.Content.deleteTexture(texture);

		mainGame.licenseScreen = null;
	}

	/**
	 * Hotspots are laid out for a reference resolution (800x480, 2048x1536 or 1536x2048) and
	 * scaled per axis, e.g. width 1600 on the 800 layout gives scaleX 2 and a policy box at x 632.
	 */
	public void LoadContent(ContentManager Content)
	{
		if (mainGame.landscape)
		{
			if ( mainGame.nativeWidth / mainGame.nativeHeight > 1.4f)
			{
		        float scaleX = mainGame.nativeWidth / 800.0f;
		        float scaleY = mainGame.nativeHeight / 480.0f;

				texture = Content.LoadTexture2D("gfx/cookie_landscape");

		        policyRect = new Rectangle(316*scaleX, 316*scaleY, 170*scaleX, 50*scaleY);
		        OKRect = new Rectangle(316*scaleX, 380*scaleY, 170*scaleX, 50*scaleY);
			}
			else
			{
		        float scaleX = mainGame.nativeWidth / 2048.0f;
		        float scaleY = mainGame.nativeHeight / 1536.0f;

				texture = Content.LoadTexture2D("gfx/cookie_landscape");

		        policyRect = new Rectangle(846*scaleX, 1027*scaleY, 360*scaleX, 93*scaleY);
		        OKRect = new Rectangle(865*scaleX, 1156*scaleY, 320*scaleX, 93*scaleY);
			}
	    }
	    else
	    {
	        float scaleX = mainGame.nativeWidth / 1536.0f;
	        float scaleY = mainGame.nativeHeight / 2048.0f;

			texture = Content.LoadTexture2D("gfx/cookie_portrait");
	        policyRect = new Rectangle(588*scaleX, 1418*scaleY, 360*scaleX, 93*scaleY);
	        OKRect = new Rectangle(607*scaleX, 1547*scaleY, 320*scaleX, 93*scaleY);
	    }
		// A missing or zero-size image skips the screen and starts the game.
		if ( texture == null ||  (texture.Width == 0 && texture.Height == 0) )
			startGame();
	}
}
