/*
 * Callbacks a game implements for surface changes, content loading, per-frame update and draw, and
 * a buy dialog.
 */
package com.prilanor.engine;

public interface GameListener {
	 void surfaceChanged();
	 void newSufaceCreated();
	 void LoadContent(ContentManager content);
	 void Update(float elapsedTime);
	 void Draw();
	 void showBuyDialog();
	 void createBuyDialog();
}
