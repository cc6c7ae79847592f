/*
 * Builds touch snapshots from a game activity registered by init, which must be called before
 * GetState.
 */
package com.prilanor.engine;

public final class TouchPanel {

	
	static GameActivity  mGameA;
	
	public static void init(GameActivity  game)
	{
		mGameA = game;
	}
	public static TouchCollection GetState()
	{
		 TouchCollection ts = new TouchCollection();
		 // All values are read between the game's lock and unlock calls so the snapshot comes from
		 // one state; each call returns a new object.
		 mGameA.lockTouchEvents();
		 
		 ts.isTouched[0] = mGameA.isTouchedID(0);
		 ts.isTouched[1] = mGameA.isTouchedID(1);
		 ts.pointerCount = mGameA.isTouched();
		 ts.Pos[0].X = mGameA.getTouchX(0);
		 ts.Pos[0].Y = mGameA.getTouchY(0);
		 ts.Pos[1].X = mGameA.getTouchX(1);
		 ts.Pos[1].Y = mGameA.getTouchY(1);
		 ts.deltaPos[0].X = mGameA.getDeltaTouchX(0);
		 ts.deltaPos[0].Y = mGameA.getDeltaTouchY(0);
		 ts.deltaPos[1].X = mGameA.getDeltaTouchX(1);
		 ts.deltaPos[1].Y = mGameA.getDeltaTouchY(1);
		 mGameA.unLockTouchEvents();
		 return ts;
	}
}
