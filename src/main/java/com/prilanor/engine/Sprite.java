/*
 * Draws one item through OpenGL ES 1.x fixed-function calls. A Begin item loads the model matrix
 * and blend state. Any other item pushes a matrix, applies position, rotation, scale, origin and
 * flips, then draws either a textured quad or a string of glyphs from a SpriteFont. The static
 * lasttexture and lastVBO remember the vertex and texture-coordinate pointers last set, so
 * drawImage can skip repeated pointer calls. Any path that sets those pointers itself resets the
 * cache. draw() is the entry point.
 */
package com.prilanor.engine;

import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;

public class Sprite 
{
	/**
	 * Begin selects the matrix and blend setup in draw(), and Font draws string. None, Draw and a
	 * null type all draw the texture.
	 */
	enum EType
	{
		None,Begin,Draw,Font
	} 
	public Texture2D texture=null;
	public BlendState blend;
    public float x; 
    public float y;
    public Color color;
    public float originX;
    public float originY;
    public float scaleX;
    public float scaleY;
    public float angle;
    public EType type;
    public SpriteFont spriteFont;
    String string;
    float[] modelMatrix=null;
    int spriteEffects=SpriteEffects.None;
    public VBO vbo;
    /**
     * When vbo is this same object, flips shift by the texture's hardware size instead of its
     * Width and Height.
     */
    public VBO tmpVbo=null;
    /**
     * When set, this replaces texture.mVertexBuffer as the vertex array in drawImage.
     */
    FloatBuffer mCustomVertexBuffer=null;
    GameActivity gameActivity;
    public Sprite(GameActivity mGame)
    {
    	gameActivity=mGame;
    	color=new Color(0,0,0,0);
    	modelMatrix=null;
    }
    void drawChar(int c)
    {
    	GL10 gl=gameActivity.glContext;
    	if (spriteFont.mVertexBuffer!=null)
    	{
	        // Skips any glyph whose low 7 bits equal 32 (space, and also 160), and skips every
	        // glyph while y is at most -Height.
	        if ((((c & 0xff)&0x7f)==32) || (y <=-spriteFont.Height)) return;//do we have to draw ?
	        int cx=c & 0xff;
	        int cy=cx>>4;
	        cx&=15;
	        // Rebuilds the grid index from row and column, which gives back c & 0xff; e.g. 'A'
	        // (65) gives row 4, column 1, index 65.
	        cx+=cy*16;//char index
	        // The texture-coordinate pointer changes here, so the drawImage cache must not trust
	        // it.
	        lastVBO=null;//clear our last vbo
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,  spriteFont.mTexBuffer[cx]);
	        // Draws with the sprite's own vbo index buffer over the shared cell quad that
	        // drawString set as the vertex pointer.
	        gl.glDrawElements(GL10.GL_TRIANGLES, 6,GL10.GL_UNSIGNED_SHORT, vbo.mIndexBuffer);
    	}
    	else
    	{
	        lastVBO=null;//clear our last vbo
	        // XML fonts give each glyph its own vertex, UV and index buffers.
	        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, spriteFont.m_VBOs[c].mVertexBuffer);
	        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0,  spriteFont.m_VBOs[c].mTexBuffer);
	        gl.glDrawElements(GL10.GL_TRIANGLES, 6,GL10.GL_UNSIGNED_SHORT, spriteFont.m_VBOs[c].mIndexBuffer);
    	}
    }
    public void drawString(String s)
    {
    	int width=0;
    	boolean usingMonospaceFont=false;
    	// Only loadIni builds mVertexBuffer, so its presence marks a 16x16 grid font.
    	if (spriteFont.mVertexBuffer!=null)
    		usingMonospaceFont=true;
    	GL10 gl=gameActivity.glContext;
		gameActivity.bindTexture(spriteFont.bitMaptexture.texture);
		if (spriteFont.mVertexBuffer!=null)
		  gl.glVertexPointer(3, GL10.GL_FLOAT, 0, spriteFont.mVertexBuffer);
		// The vertex pointer now holds the font quad, or will be set per glyph, so the texture
		// cache is invalid.
		lasttexture = null;
        float Startx=0,sy=0;
        int i=0,n=0;
        n=s.length();
        if (n<1) return;
        if (usingMonospaceFont==true) 
        {
        	try
        	{
        		// Shifts left so the first glyph, centered in its rectSize cell, starts at x=0;
        		// e.g. rectSize 16 and width 8 give -4. A first character outside charWidth
        		// abandons the whole string.
        		Startx=-(spriteFont.rectSize-spriteFont.charWidth[s.charAt(0)])/2.0f;
        	}
        	catch(Exception e)
        	{
        		return;
        	}
        	
        }
        while (i < n) 
        {
        	width=0;
        	try
        	{
        		// A character outside charWidth leaves width at 0, so it draws nothing and does
        		// not advance.
        		width=spriteFont.charWidth[s.charAt(i)];
        	}
        	catch(Exception e)
        	{
        		
        	}
        	// Each character gets its own pushed matrix that holds its pen offset, and each path
        	// through the loop pops it.
        	gl.glPushMatrix();
        	gl.glTranslatef(Startx, sy, 0.f);
        	if (width>0)
        	{
        		drawChar(s.charAt(i));
        		// The monospace advance is half this glyph plus half the next one (added below),
        		// so the visible glyphs touch. E.g. widths 8 then 10 move the cell origin from -4
        		// to 5.
        		if (usingMonospaceFont==true) 
        			Startx+=spriteFont.charWidth[s.charAt(i)]/2.0f;
        		else
        			Startx+=(float)spriteFont.charWidth[s.charAt(i)];
        	}
		    i++;
		    if (i == n) 
		    {
		    	gl.glPopMatrix();
		        break;
		    }

      	    if (usingMonospaceFont==true  && width>0)
      	    {
      	    	try
      	    	{
      	    		Startx+=spriteFont.charWidth[s.charAt(i)]/2.0f;
      	    	}
      	    	catch(Exception e)
      	    	{
      	    	}
      	    }
            // A newline moves down one Height, resets the pen and skips the newline itself.
            if (s.charAt(i) == '\n') 
            {
                if (usingMonospaceFont==true) 
                { 
                	if (i < (n - 1))
                	{
                		try
                		{
                		    // Recenters the pen for the first character of the next line, using a
                		    // zero width if that character is outside charWidth.
                		    Startx = - (spriteFont.rectSize- spriteFont.charWidth[ s.charAt(i + 1)])/2.0f;
                		}
                		catch(Exception e)
                		{
                			Startx = -(spriteFont.rectSize- 0)/2.0f;
                		}
                	}
                	else
                		Startx = 0;
                	
                	sy += spriteFont.Height;
                	if (s.charAt(i) == '\n') i++;
                }
                else
                {
                	Startx = 0;
                	i++;
                	sy += spriteFont.Height;
                }
            }
            gl.glPopMatrix();
        }
    }
    public void drawImage()
    {
    	GL10 gl=gameActivity.glContext;
    	// The texture is bound even when nothing is drawn because it has no vertex buffer.
    	gameActivity.bindTexture(texture.texture);
    	if(texture.mVertexBuffer!=null)
		{	
	    	if (mCustomVertexBuffer==null)
	    	{
	    		// Resets the vertex pointer only when the previous standard sprite used a
	    		// different texture.
	    		if (lasttexture!=texture)
	    	    	setVertexP(texture);
	    	}
	    	else
	    	{
	    		gl.glVertexPointer(3, GL10.GL_FLOAT, 0, mCustomVertexBuffer);
	    		// The cache no longer matches the pointer, so the next standard sprite resets it.
	    		lasttexture=null;
	    	}
	    	if (lastVBO!=vbo)
	    		setTexCoordP(vbo);
	    	gl.glDrawElements(GL10.GL_TRIANGLES, 6,GL10.GL_UNSIGNED_SHORT, vbo.mIndexBuffer);
		}
    }
    /**
     * These are static, so the pointer cache is shared across all Sprite instances.
     */
    static Texture2D lasttexture = null;
    static VBO lastVBO = null;
    void setVertexP( Texture2D t )
    {
    	GL10 gl=gameActivity.glContext;
    	gl.glVertexPointer(3, GL10.GL_FLOAT, 0, t.mVertexBuffer);
    	lasttexture=t;
    }
    void setTexCoordP( VBO v )
    {
    	GL10 gl=gameActivity.glContext;
    	gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, v.mTexBuffer);
    	lastVBO=v;
    }
    public void draw()
    {
    	GL10 gl=gameActivity.glContext;
    	if (type==EType.Begin)
    	{
    		// Nothing is pushed here, so the loaded matrix and blend state stay in effect for the
    		// items drawn after it.
    		gameActivity.loadMatrix(modelMatrix);
    		gameActivity.setBlendState(blend);
    	}
    	else
    	{
    	    // Vertices get these transforms in reverse order: flip, then origin offset, then
    	    // scale, rotate and translate. The origin is therefore the pivot for both rotation and
    	    // scale.
    	    gl.glPushMatrix();
    	    gl.glTranslatef(x, y, 0.f);
    	    if (angle!=0.0f)
    	       gl.glRotatef(angle,0,0,1.f);
    	    if (scaleX!=1.0f ||  scaleY!=1.0f)
    	       gl.glScalef(scaleX,scaleY,1.0f);
    	    if (originX!=0.0f ||  originY!=0.0f)
    	       gl.glTranslatef(-originX,-originY,0.0f);
    	    // Flags are compared with ==, so only the exact combined value 6 takes this branch.
    	    // The single-flag branches below match only 2 or 4.
    	    if (spriteEffects==(SpriteEffects.FlipHorizontally|SpriteEffects.FlipVertically))
    	    {
    		   gl.glScalef(-1.0f,-1.0f,1.0f);
    		   // Mirroring puts the image at negative coordinates, and this translate moves it
    		   // back. The shift is the hardware size, or else Width/Height, since -hw+(hw-W) =
    		   // -W; e.g. hw 128 and W 100 give -100.
    		   if (vbo==tmpVbo)
    		     gl.glTranslatef(-texture.hardwareWidth,-texture.hardwareHeight,0.0f);
    		   else
      		     gl.glTranslatef(-texture.hardwareWidth+(texture.hardwareWidth-texture.Width) ,-texture.hardwareHeight+(texture.hardwareHeight-texture.Height),0.0f);
    	    }
    	    else
    	    {
    		  if (spriteEffects==SpriteEffects.FlipHorizontally)
    		  {
    			  gl.glScalef(-1.0f,1.0f,1.0f);
    			  if (vbo==tmpVbo)
    			    gl.glTranslatef(-texture.hardwareWidth,0.0f,0.0f);
    			  else
      			    gl.glTranslatef(-texture.hardwareWidth+(texture.hardwareWidth-texture.Width),0.0f,0.0f);
    		  }
    		  if (spriteEffects==SpriteEffects.FlipVertically)
    		  {
    			  gl.glScalef(1.0f,-1.0f,1.0f);
    			  if (vbo==tmpVbo)
   		             gl.glTranslatef(0.0f,-texture.hardwareHeight,0.0f);
    			  else
       		         gl.glTranslatef(0.0f,-texture.hardwareHeight+(texture.hardwareHeight-texture.Height),0.0f);
    		  }
    	    }
    	    if (type==EType.Font)
    	       drawString(string);
    	    else
    	        drawImage();
    	    gl.glPopMatrix();
     	}
     }
}
