/*
 * A mutable 2D vector: instance operations and two-argument statics change their first vector,
 * while three-argument statics write the result into out.
 */
package com.prilanor.engine;

public class Vector2  {

	public float X;
	public float Y;
	
	/**
	 * One instance shared by every caller; because X and Y are public, writing to it changes it
	 * for all of them.
	 */
	public static Vector2 Zero = new Vector2();
	
	public Vector2(float x,float y)
	{
		this.X = x;
		this.Y = y;
	}
	public Vector2()
	{
		this.X = 0.0f;
		this.Y = 0.0f;	}
	
	 
	
	public void copyFromVector(Vector2 vec)
	{
		this.X = vec.X;
		this.Y = vec.Y;
	}
	
	public void Sub(Vector2 vec)
	{
		this.X -= vec.X;
		this.Y -= vec.Y;
 	}
	public void Add(Vector2 vec)
	{
		this.X += vec.X;
		this.Y += vec.Y;
 	}
	public void Mul(float scale)
	{
		this.X *= scale;
		this.Y *= scale;
 	}
	
	public static void Sub(Vector2 vec1,Vector2 vec2)
	{
		vec1.X -= vec2.X;
		vec1.Y -= vec2.Y;
 	}
	public static void Add(Vector2 vec1,Vector2 vec2)
	{
		vec1.X += vec2.X;
		vec1.Y += vec2.Y;
 	}
	public static void Mul(Vector2 vec,float scale)
	{
		vec.X *= scale;
		vec.Y *= scale;
 	}
	
	public static void Sub(Vector2 vec1,Vector2 vec2,Vector2 out)
	{
		out.X = vec1.X - vec2.X;
		out.Y = vec1.Y - vec2.Y;
 	}
	public static void Add(Vector2 vec1,Vector2 vec2,Vector2 out)
	{
		out.X = vec1.X + vec2.X;
		out.Y = vec1.Y + vec2.Y;
 	}
	public static void Mul(Vector2 vec,float scale,Vector2 out)
	{
		out.X = vec.X*scale;
		out.Y = vec.Y*scale;
 	}
	
	/**
	 * Returns 1 instead of 0 for a zero vector, so Normalize leaves (0,0) unchanged instead of
	 * dividing by zero.
	 */
	public float Length()
	{
		float length = (float) Math.sqrt((X * X + Y * Y));
		if(length == 0.0f)
		{ length = 1.0f;}
		return length;
	}
	public Vector2 Normalize()
	{
		float lenght = Length();
	    X *= 1.0f / lenght;
	    Y *= 1.0f / lenght;
	    return this;
	}
	public float LengthSquared()
	{
		return   X * X + Y * Y;
	}
	public float Dot(Vector2 vec)
	{
		return   X * vec.X + Y * vec.Y;
	}
	 
	
	
	
 
}
