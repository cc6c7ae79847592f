/*
 * Holds a snapshot of two touch pointers, indexed 0 and 1: whether each is down, its position and
 * its movement.
 */
package com.prilanor.engine;

public class TouchCollection {

	public boolean[] isTouched = new boolean[2];
	
	public int pointerCount=0;
	Vector2 Pos[];
	Vector2 deltaPos[];
	public TouchCollection()
	{
		Pos = new Vector2[2];
		Pos[0]= new Vector2();
		Pos[1]= new Vector2();
		deltaPos = new Vector2[2];
		deltaPos[0]= new Vector2();
		deltaPos[1]= new Vector2();
 	}
	public boolean AnyTouch()
	{
		return isTouched[0] || isTouched[1];
	}
	/**
	 * Ids outside 0 and 1 give null.
	 */
	public Vector2 Position(int id)
	{
		if(id > -1 && id < 2 )
		{
			return Pos[id];
		}
		return null;
	}
	public Vector2 DeltaPos(int id)
	{
		if(id > -1 && id < 2 )
		{
			return deltaPos[id];
		}
		return null;
	}
	
}
