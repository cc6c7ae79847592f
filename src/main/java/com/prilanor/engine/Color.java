/*
 * Mutable four-channel color whose components are plain ints with no clamping; helpers copy
 * another color whole or per channel by minimum or maximum.
 */
package com.prilanor.engine;

/* Class Holding Color Information 
 */
public class Color {
	
	public int A,
				R,
				G,
				B;
	
	/**
	 * Shared mutable instances: changing a field of White or Black changes it for every user.
	 */
	public static final Color White = new Color(255, 255, 255, 255);
	public static final Color Black = new Color(0, 0, 0, 255);
	
	public Color(int r, int g, int b, int a) {
		A = a;
		R = r;
		G = g;
		B = b;
	}
	
	public Color() {
		A = 0;
		R = 0;
		G = 0;
		B = 0;
	}
	
	public Color(Color inColor) {
		A = inColor.A;
		R = inColor.R;
		G = inColor.G;
		B = inColor.B;
	}

	public void copyColorFrom(Color inColor) {
		this.A = inColor.A;
		this.R = inColor.R;
		this.G = inColor.G;
		this.B = inColor.B;
	}
	
	/**
	 * Takes the per-channel minimum, alpha included; e.g. R 200 with incoming R 100 becomes 100,
	 * while R 50 with incoming 80 stays 50.
	 */
	public void copyColorIfLighter(Color inColor) {
		if (this.A > inColor.A)
			this.A = inColor.A;
		if (this.R > inColor.R)
			this.R = inColor.R;
		if (this.G > inColor.G)
			this.G = inColor.G;
		if (this.B > inColor.B)
			this.B = inColor.B;
	}
	
	/**
	 * Takes the per-channel maximum, alpha included.
	 */
	public void copyColorIfDarker(Color inColor) {
		if (this.A < inColor.A)
			this.A = inColor.A;
		if (this.R < inColor.R)
			this.R = inColor.R;
		if (this.G < inColor.G)
			this.G = inColor.G;
		if (this.B < inColor.B)
			this.B = inColor.B;
	}
	
}
