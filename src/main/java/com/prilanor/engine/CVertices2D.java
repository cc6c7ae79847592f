/*
 * Holds a polygon as a fixed-size array of mutable Vector2 points that callers edit in place
 * through setPos or the returned vertex, move with translate, and copy or rotate into a second
 * polygon. Point containment uses an even-odd crossing test. The rectangle test reuses that test
 * on four corners and the center, through one static scratch vector that every instance shares.
 */
package com.prilanor.engine;

public class CVertices2D {

	/**
	 * Shared scratch point reused by Intersects(Rectangle) so no vector is allocated per corner;
	 * each check overwrites its value.
	 */
	static Vector2 tmpVector = new Vector2();
	int count; //Vertices
	Vector2[] vert;

	public CVertices2D(int count) {
		this.count = count;

		vert = new Vector2[count];

		for (int i = 0; i < count; ++i)
			vert[i] = new Vector2();
	}

	public void setPos(int index, float x, float y) {
		vert[index].X = x;
		vert[index].Y = y;
	}

	public Vector2 getVertex(int index) {
		return vert[index];
	}

	/**
	 * Reallocates the target's array only when the counts differ, so a same-size copy reuses the
	 * target's Vector2 objects. Either way the target ends with its own objects holding equal
	 * coordinates.
	 */
	public void copyVerticesTo(CVertices2D outVertices) {

		if (count != outVertices.count) {
			for (int i = 0; i < outVertices.count; ++i)
				outVertices.vert[i] = null;
			outVertices.vert = null;

			outVertices.vert = new Vector2[this.count];

			for (int i = 0; i < this.count; ++i)
				outVertices.vert[i] = new Vector2();
			outVertices.count = this.count;

		}
		for (int i = 0; i < this.count; ++i) {
			outVertices.vert[i].X = this.vert[i].X;
			outVertices.vert[i].Y = this.vert[i].Y;
		}
	}

	public void translate(Vector2 pos) {
		for (int i = 0; i < count; ++i) {
			vert[i].X += pos.X;
			vert[i].Y += pos.Y;
		}
	}

	/**
	 * outVertices must already hold at least count vertices, and the angle is in radians as
	 * Math.cos and Math.sin take it. Example: (2,0) about (1,0) by pi/2 gives offset (1,0),
	 * rotated to (0,1), result (1,1).
	 */
	public void getRotatedVertices(float angle, Vector2 origin,
			CVertices2D outVertices) {
		// The following code rotates a vertex (x0, y0) about a pivot point (xp,
		// yp) through an angle theta.

		float cos_a = (float) Math.cos(angle);
		float sin_a = (float) Math.sin(angle);

		float x, y;

		// x1 = ((x0 - xp)*cos(theta) - (y0 - yp)*sin(theta)) + xp;
		// y1 = ((y0 - yp)*cos(theta) + (x0 - xp)*sin(theta)) + yp;

		for (int i = 0; i < this.count; ++i) {
			// The offset pass must come first because the rotate pass reads outVertices; working
			// in three passes also lets outVertices be this same object.
			outVertices.vert[i].X = this.vert[i].X - origin.X;
			outVertices.vert[i].Y = this.vert[i].Y - origin.Y;
		}

		for (int i = 0; i < this.count; ++i) {
			x = outVertices.vert[i].X * cos_a - outVertices.vert[i].Y
					* sin_a;
			y = outVertices.vert[i].Y * cos_a + outVertices.vert[i].X
					* sin_a;
			outVertices.vert[i].X = x;
			outVertices.vert[i].Y = y;
		}

		for (int i = 0; i < count; ++i) {
			outVertices.vert[i].X += origin.X;
			outVertices.vert[i].Y += origin.Y;
		}
	}

	/**
	 * Corners are (X,Y), (X+Width,Y), (X+Width,Y+Height) and (X,Y+Height), and the center is half
	 * the size in from (X,Y).
	 */
	public boolean Intersects(Rectangle rect) {
		// one corner or the center of the rectangle has to be in the polygon
		tmpVector.X = rect.X;
		tmpVector.Y = rect.Y;
		if (Intersects(tmpVector))
			return true;

		tmpVector.X = rect.X + rect.Width;
		tmpVector.Y = rect.Y;
		if (Intersects(tmpVector))
			return true;

		tmpVector.X = rect.X + rect.Width;
		tmpVector.Y = rect.Y + rect.Height;
		if (Intersects(tmpVector))
			return true;

		tmpVector.X = rect.X;
		tmpVector.Y = rect.Y + rect.Height;
		if (Intersects(tmpVector))
			return true;

		tmpVector.X = rect.X + rect.Width / 2;
		tmpVector.Y = rect.Y + rect.Height / 2;
		if (Intersects(tmpVector))
			return true;

		return false;
	}

	/**
	 * Even-odd ray casting: for each edge that straddles pos.Y, it computes the X where the edge
	 * crosses that line and toggles c if pos lies left of it. Square (0,0),(2,0),(2,2),(0,2) with
	 * pos (1,1) toggles only at the edge x=2, so it returns true.
	 */
	public boolean Intersects(Vector2 pos) {
		int i, j;
		boolean c;

		c = false;
		// j trails i and starts at the last vertex, so the closing edge from last to first is
		// tested; with count 0 the loop is skipped and the result is false.
		for (i = 0, j = count - 1; i < count; j = i++) {
			// The straddle check runs first and ensures the two Y values differ, so the division
			// that follows never divides by zero.
			if (((vert[i].Y > pos.Y) != (vert[j].Y > pos.Y))
					&& (pos.X < (vert[j].X - vert[i].X)
							* (pos.Y - vert[i].Y) / (vert[j].Y - vert[i].Y)
							+ vert[i].X))
				c = !c;
		}
		return c;
	}

}
