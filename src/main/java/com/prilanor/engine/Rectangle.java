/*
 * Integer rectangle with change tracking. endUpdate copies X, Y, Width and Height into the iX to
 * iHeight snapshot, and needUpdate reports whether any of them has changed since. beginUpdate
 * drops the cached VBO and vertex buffer.
 */
package com.prilanor.engine;

import java.nio.FloatBuffer;

public class Rectangle {

	public int iX, iY, iWidth, iHeight;
	
	VBO tmpvbo=null;
	FloatBuffer mCustomVertexBuffer=null;
	
	public int X;
	public int Y;
	public int Width;
	public int Height;
	
	public void endUpdate() {
		iX=X;
		iY=Y;
		iWidth=Width;
		iHeight=Height;
	}
	
	public boolean needUpdate() {
		return iX!=X ||
				iY!=Y || 
				iWidth!=Width ||
				iHeight!=Height;
	}
	
	public void copyFromRectangle(Rectangle rect) {
		X=rect.X;
		Y=rect.Y;
		Width=rect.Width;
		Height=rect.Height;
	}
	
	public Rectangle() {
		X = Y = Width = Height = 0;
	}

	/**
	 * Floats are truncated toward zero, so (2.7, -1.5, 3.9, 4.2) becomes (2, -1, 3, 4).
	 */
	public Rectangle(float x, float y, float width, float height) {
		X = (int)x;
		Y = (int)y;
		Width = (int)width;
		Height = (int)height;
	}

	public Rectangle(int x, int y, int width, int height) {
		X = x;
		Y = y;
		Width = width;
		Height = height;
	}
		
	public Rectangle(Vector2 pos, float width, float height) {
		X = (int)pos.X;
		Y = (int)pos.Y;
		Width = (int)width;
		Height = (int)height;
	}

	void beginUpdate() {
		tmpvbo=null;
		mCustomVertexBuffer=null;
	}
	
	/**
	 * Edges are inclusive, so touching rectangles count as intersecting: (0,0,10,10) and
	 * (10,0,5,5) give true.
	 */
	public boolean Intersects(Rectangle rect) {
		if (((rect.X + rect.Width) >= X)&&
				(rect.X<=(X+Width)) &&
				(rect.Y+rect.Height)>=Y &&
				rect.Y<=(Y+Height)) {
			return true;
		}
		return false;
	}
	

	public boolean Intersects(Vector2 point) {
		if (point.X < X)
			return false;
		if (point.X > X + Width)
			return false;
		if (point.Y < Y)
			return false;
		if (point.Y > Y + Height)
			return false;
		return true;
	}

	public boolean Intersects(float xpos, float ypos) {
		if (xpos < X)
			return false;
		if (xpos > X + Width)
			return false;
		if (ypos < Y)
			return false;
		if (ypos > Y + Height)
			return false;
		return true;
	}
}
