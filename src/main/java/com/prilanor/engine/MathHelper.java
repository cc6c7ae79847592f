package com.prilanor.engine;

public class MathHelper {
	
	/**
	 * Constants are float casts of Math.PI, so angle math here runs in single precision.
	 */
	public static final float TwoPi = (float)Math.PI * 2.0f;
	public static final float PiOver2 = (float)Math.PI / 2.0f;
	public static final float PiOver4 = (float)Math.PI / 4.0f;
	public static final float Pi = (float)Math.PI;
	
	/**
	 * by is not clamped: 0 gives firstValue, 1 gives secondValue, and values outside 0..1
	 * extrapolate, e.g. lerp(2, 4, 1.5) = 5.
	 */
	public static float lerp(float firstValue, float secondValue, float by) {
		return firstValue + (secondValue - firstValue) * by;
	}
	
	// Rotates the point by angle degrees and then offsets it by the origin; flipped is ignored
	public static void rotate_point(float []x, float y[], float  angle, float  origin_x, float  origin_y, boolean flipped) {
		// x and y are one-element arrays so the rotated point can be written back to the caller;
		// only index 0 is read and written.
		float s, c, xnew, ynew;

		
		// angle is in degrees here, unlike rotateVector2 and getSinCos, which take radians.
		s = (float)Math.sin(angle * Pi / 180.0f);
		c = (float)Math.cos(angle * Pi / 180.0f);

		xnew = x[0] * c - y[0] * s;
		ynew = x[0] * s + y[0] * c;

		
		// The origin is added after rotating, so the point turns about (0,0) and is then moved,
		// not turned about the origin.
		xnew += origin_x;
		ynew += origin_y;

		x[0] = xnew;
		y[0] = ynew;

		 
	}

	// Tests the line against each of the four box sides in turn
	public static boolean Line2BoxIntersect(
	    Vector2 LineStart,  // Start of 2D line to be intersected
	    Vector2 LineEnd,    // End of 2D line to be intersected
	    Rectangle Box        // Box with which to intersect
	) {
		// One pair of vectors is reused for all four sides; each side overwrites all four
		// coordinates before its test.
		Vector2 Line2Start=new Vector2(), Line2End=new Vector2();
	    // Line with top side of box
	    Line2Start.X = Box.X;
	    Line2Start.Y = Box.Y;
	    Line2End.X = Box.X + Box.Width;
	    Line2End.Y = Box.Y;
	    // Passing null skips computing the hit point; only a yes or no is needed.
	    if (LineIntersects(
	        LineStart, LineEnd, Line2Start, Line2End, null
	    )) {
	        return true;
	    }

	    // Line with right side of box
	    Line2Start.X = Box.X + Box.Width;
	    Line2Start.Y = Box.Y;
	    Line2End.X = Box.X + Box.Width;
	    Line2End.Y = Box.Y + Box.Height;
	    if (LineIntersects(
	        LineStart, LineEnd, Line2Start, Line2End, null
	    )) {
	        return true;
	    }

	    // Line with bottom side of box
	    Line2Start.X = Box.X;
	    Line2Start.Y = Box.Y + Box.Height;
	    Line2End.X = Box.X + Box.Width;
	    Line2End.Y = Box.Y + Box.Height;
	    if (LineIntersects(
	        LineStart, LineEnd, Line2Start, Line2End, null
	    )) {
	        return true;
	    }

	    // Line with left side of box
	    Line2Start.X = Box.X;
	    Line2Start.Y = Box.Y;
	    Line2End.X = Box.X;
	    Line2End.Y = Box.Y + Box.Height;
	    if (LineIntersects(
	        LineStart, LineEnd, Line2Start, Line2End, null
	    )) {
	        return true;
	    }

	    // No intersection with any of the four sides
	    return false;

	}
	
	public static float Clamp(float value, float minvalue, float maxvalue) {
		// Assumes minvalue <= maxvalue; if not, values above maxvalue return maxvalue and values
		// below minvalue return minvalue.
		return value>maxvalue?maxvalue : (value<minvalue?minvalue:value);
	}
	
	public static float Max(float value1, float value2) {
		return Math.max(value1, value2);
	}
	
	public static float Min(float value1, float value2) {
		return Math.min(value1, value2);
	}
	
	public static float Sqrt(float f) {
		return (float)Math.sqrt(f);
	}
	
	public static float toDegrees(float rad) {
		return rad*(180/Pi);
	}
	
	public static float toRadians(float deg) {
		return deg*(Pi/180);
	}
	
	/**
	 * Finds the intersection point of two line segments, if any.
	 */
	public static boolean LineIntersects(
	    Vector2 lineStart, Vector2 lineEnd,
	    Vector2 otherLineStart, Vector2 otherLineEnd,
	    Vector2 intersection
	) {
	    float s1_x, s1_y, s2_x, s2_y;
	    s1_x = lineEnd.X - lineStart.X;
	    s1_y = lineEnd.Y - lineStart.Y;
	    s2_x = otherLineEnd.X - otherLineStart.X;
	    s2_y = otherLineEnd.Y - otherLineStart.Y;

	    float s, t;
	    // s is the fraction along the other segment and t the fraction along this one; both must
	    // lie in 0..1 for the segments to meet.
	    s = (-s1_y * (lineStart.X - otherLineStart.X) + s1_x * (lineStart.Y - otherLineStart.Y)) / (-s2_x * s1_y + s1_x * s2_y);
	    // For parallel or collinear segments the shared denominator is zero, giving infinity or
	    // NaN, and the range test below then fails.
	    t = (s2_x * (lineStart.Y - otherLineStart.Y) - s2_y * (lineStart.X - otherLineStart.X)) / (-s2_x * s1_y + s1_x * s2_y);

	    if (s >= 0 && s <= 1 && t >= 0 && t <= 1)
	    {
	        if (intersection != null)
	        {
	            // Collision detected
	            intersection.X = lineStart.X + (t * s1_x);
	            intersection.Y = lineStart.Y + (t * s1_y);
	        }
	        return true;
	    }
	    return false; // No collision
	}
	
	public static boolean collision2D(float x1, float y1, float sx1,
			float sy1, float x2, float y2, float sx2, float sy2) {
		// Edges that only touch count as a collision, since each test uses a strict greater-than.
		if (x1 > x2 + sx2)
			return false;
		if (y1 > y2 + sy2)
			return false;
		if (x2 > x1 + sx1)
			return false;
		if (y2 > y1 + sy1)
			return false;
		return true;
	}
	
	public static void getSinCos(float rotation, float scale, Vector2 outVec) {
		// Gives a vector of length scale pointing along rotation in radians, e.g. rotation 0,
		// scale 2 gives (2, 0).
		outVec.Y = (float)(Math.sin(rotation) * scale);
		outVec.X = (float)(Math.cos(rotation) * scale);
	}
	
	public static void rotateVector2(float rotation, Vector2 point, Vector2 outVec) {
		float cos_a;
		float sin_a;
		cos_a=(float) Math.cos(rotation);
		sin_a=(float) Math.sin(rotation);
		// Both results are computed from point before outVec is written, so point and outVec may
		// be the same object.
		float x =(point.X * cos_a) - (point.Y * sin_a);
		outVec.Y = (point.Y * cos_a)+ (point.X* sin_a);
		outVec.X = x;
	}

}
