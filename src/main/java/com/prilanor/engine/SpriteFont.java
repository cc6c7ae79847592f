/*
 * Loads a bitmap font in one of two formats and supplies per-character widths and texture
 * coordinates to Sprite. loadIni reads a texture laid out as a 16x16 character grid plus an .ini
 * of widths, and builds one shared quad (mVertexBuffer) and 256 UV buffers. loadXml reads an XML
 * atlas and builds one VBO per character key, leaving mVertexBuffer null. load tries the .ini
 * first and turns to XML only when that file cannot be opened. Sprite chooses monospace or
 * per-glyph drawing by whether mVertexBuffer is set.
 */
package com.prilanor.engine;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SpriteFont 
{
	/**
	 * Line height in pixels: the grid cell height for .ini fonts, or the tallest glyph for XML
	 * fonts.
	 */
	public int Height=0;
	public FloatBuffer mVertexBuffer=null;
	public FloatBuffer mTexBuffer[]=null;
	public VBO m_VBOs[]=null;
	/**
	 * Cell size that Sprite uses to center glyphs in monospace layout.
	 */
	int rectSize;
	Texture2D bitMaptexture;
	GameActivity gameActivity;
	public SpriteFont(GameActivity mGame)
	{
		gameActivity=mGame;
		Measure=new Vector2();
	}
	/**
	 * Every MeasureString call reuses this object, so a returned value is overwritten by the next
	 * call.
	 */
	Vector2 Measure;
	/**
	 * Pixel width per character code. The array length limits which characters can be drawn or
	 * measured: 256 for .ini fonts, maxKey+1 for XML fonts.
	 */
	int charWidth[];

	public Vector2 MeasureString(String s)
	{
		float Startx=0,sy=0;
        int i=0,n=0,width=0;
        Measure.X=0;
        Measure.Y=0;
        n=s.length();
        // An empty string returns Vector2.Zero rather than Measure.
        if (n<1) return Vector2.Zero;
        while (i < n)
        {
        	// -1 marks a character outside charWidth. Measuring stops there and keeps the width so
        	// far.
        	width=-1;
        	try
        	{
        		width=charWidth[s.charAt(i)];
        	}
        	catch(Exception e)
        	{
        	}
        	if (width==-1)
        	    break;
    	    Startx+=width;
		    i++;
		    if (i == n) break;
            // Each newline closes a line: that line's width competes for Measure.X and the pen
            // drops one Height. E.g. "ab\ncd" with all widths 8 gives X=16 and Y=2*Height.
            if (s.charAt(i) == '\n')
              {
                   if (Measure.X<Startx) Measure.X=Startx;
                   Startx = 0;
                   sy += Height;
                   if (s.charAt(i) == '\n') i++;
             }
        }
        if (Measure.X<Startx) Measure.X=Startx;
        // Y counts the first line plus one Height per newline.
        Measure.Y=Height+sy;
        return Measure;
	}
	
	public boolean loadIni(GameActivity game,String name)
	{
	    if (charWidth==null)
	    	charWidth=new int[256];
	    if (mTexBuffer==null)
		    mTexBuffer= new FloatBuffer[256];
		InputStream istr=null;  
		try 
		{
	         // Looks in the expansion zip or in the assets, and any failure there falls back to
	         // the external storage directory.
	         if (gameActivity.dataIsInZip)
	        	 istr=gameActivity.expansionFile.getInputStream(name+".ini");
	         else
	        	 istr=game.getAssets().open (name+".ini"); 
		}
		catch (Exception e)
		{
		  File f=Environment.getExternalStorageDirectory();
		  String path=f.getAbsolutePath();
		  try 
	      {
			 istr=new FileInputStream(path+"/"+GameActivity.Direcory+name+".ini");
		  } 
		  catch (Exception e1) 
		  {
			 // Returning false lets load() try the XML format instead.
			 return false;
		  }
		}
		if (istr==null)
			return false;
    	// Loads the texture with textureScaleFactor forced to 1, then restores the caller's value.
    	float _textureScaleFactor_tmp=game.textureScaleFactor;
		game.textureScaleFactor=1;
		bitMaptexture=game.Content.LoadTexture2D(name);
    	game.textureScaleFactor=_textureScaleFactor_tmp;  
    	// the bitmap is a grid of 16x16 characters
    	Height=bitMaptexture.Height/16;
    	rectSize=Height;
    	int width=bitMaptexture.Width/16;
		byte[] buffer=new byte[4096];
        try 
        {
            // A single read of at most 4096 bytes; only text that arrives in this read is
            // searched.
            istr.read(buffer);
            String s=new String(buffer,"ASCII");
            int valueStart=0;
            if (s.indexOf("[Char Widths]",0)!=-1)
            {
            	int c=0;
            	int vc=0;
            	// Reads entries 0 through 254 in order, so charWidth[255] keeps 0. Each "c=" key
            	// is searched from just after the previous value.
            	while (vc<255)
            	{
            		String currenIdent=new String(""+c+"=");
            		int pos2=s.indexOf(currenIdent,valueStart);
            		int pos3=s.indexOf("\n",pos2);
            		// Steps back over the character before the newline, so each line is expected
            		// to end in \r\n; e.g. "65=9\r\n" yields "9".
            		pos3--;
            		valueStart=pos2+currenIdent.length();
            		char[] value=new char[pos3-valueStart];
            		s.getChars(valueStart, pos3, value, 0);
            		charWidth[c]=Integer.parseInt(String.copyValueOf(value));
            		c++;
            		vc++;
            	}
            }
        } 
        catch (IOException e) 
        {
	    	e.printStackTrace();
	    }
        try
        {
        	istr.close();
        }
        catch (IOException e)
        {
        }
	    float coordWidth=width;
	    float coordHeight=Height;
	    // One quad the size of a single cell at z=1, shared by all characters. Its corners run
	    // (0,0),(w,0),(w,h),(0,h) to match the UV order below.
	    float vertices[] = { 
				  0, 0, 1.0f, 
				  coordWidth, 0, 1.0f, 
				  coordWidth, coordHeight, 1.0f, 
				  0, coordHeight, 1.0f, }; 
	    // OpenGL pointer calls need direct buffers in native byte order.
	    ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4); 
	    vbb.order(ByteOrder.nativeOrder()); 
	    mVertexBuffer = vbb.asFloatBuffer(); 
	    mVertexBuffer.put(vertices); 
	    ((Buffer)mVertexBuffer).position(0); 
	    for (int yrect=0;yrect<16;yrect++)
	    {
	    	for (int xrect=0;xrect<16;xrect++)
	    	{
	    		// The grid is row-major by character code. E.g. on a 256x256 texture the cells are
	    		// 16 pixels, and code 65 (column 1, row 4) gets u 0.0625 to 0.125 and v 0.25 to
	    		// 0.3125.
	    		int index=xrect+yrect*16;
	    		float startx=xrect*width;
	    		float starty=Height*yrect;
	    		float endx=startx+width;
	    		float endy=starty+Height;
	    		float fstartx=startx/bitMaptexture.Width;
	    		float fstarty=starty/bitMaptexture.Height;
	    		float fendx=endx/bitMaptexture.Width;
	    		float fendy=endy/bitMaptexture.Height;
	    		float textureUV[]=new float[8];
		    	textureUV[0] = fstartx;  
		    	textureUV[1] = fstarty; 
				textureUV[2] = fendx; 
			    textureUV[3] = fstarty; 
			    textureUV[4] = fendx; 
			    textureUV[5] = fendy; 
			    textureUV[6] = fstartx; 
			    textureUV[7] = fendy; 
	            ByteBuffer tbb = ByteBuffer.allocateDirect(textureUV.length * 4); 
	            tbb.order(ByteOrder.nativeOrder()); 
	            mTexBuffer[index] = tbb.asFloatBuffer(); 
	            mTexBuffer[index].put(textureUV); 
	            ((Buffer)mTexBuffer[index]).position(0); 
	    	}
	    }
		// Returns true once the .ini was opened, even if reading its widths failed.
		return true;
	}
	public void loadXml(GameActivity game,String name2)
	{
		String name=name2+".xml";
		int ix=0,iy=0,iwidth=0,iheight=0;
		 
		float fx,fy,fwidth,fheight;
    	InputStream is=null,fis=null;
    	Document doc=null;;
    	DocumentBuilderFactory factory=null;
    	DocumentBuilder parser = null;
    	try 
    	{
    		factory=DocumentBuilderFactory.newInstance();
    		try
    		{
    			// Turns off external entity resolution. If the parser rejects these features, it
    			// is used as it is.
    			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    		}
    		catch (Exception e)
    		{
    		}
	        parser=factory.newDocumentBuilder();
	    } catch (Exception e) 
	    {
	    }
    	try 
        {
    	    // Reads from the zip or the assets unless onSDCard is set, in which case it reads from
    	    // external storage.
    	    if (GameActivity.onSDCard==false)
    	    {   
    	    	if (game.dataIsInZip)
    	    		fis=game.expansionFile.getInputStream(name);
    	    	else
    	           fis=game.getAssets().open (name);
    		}
    	    else
    	    {
    	    	File f=Environment.getExternalStorageDirectory();
        	    String path=f.getAbsolutePath();
    		    fis=new FileInputStream(path+"/"+GameActivity.Direcory+name);
    	    }
            BufferedReader r = new BufferedReader(new InputStreamReader(fis));
            StringBuilder total = new StringBuilder();
            String line;
            // Lines are joined without their line breaks before parsing, so text that spans lines
            // runs together.
            while ((line = r.readLine()) != null) 
            {
              total.append(line);
            }
    	    is = new ByteArrayInputStream(total.toString().getBytes("UTF8"));//now load body
		    fis.close();
           doc=parser.parse(is);
        } 
        catch (Exception e1) 
        {
	    	// Read or parse failures are only printed, and doc then stays null.
	    	e1.printStackTrace();
        }
	    xmlDoc xdoc=new xmlDoc();
	    xdoc.document=doc;
	    
		if (xdoc!=null)
		{
	        Element pDocHandle=MiscHelper.loadDoc(xdoc);
	        String s=MiscHelper.parseStringOfNodeAttribute(pDocHandle, "file");
			// Glyphs are built only when the element from MiscHelper.loadDoc has a non-empty file
			// attribute naming the texture.
			if (s.length()>0)
			{

		    	float _textureScaleFactor_tmp=game.textureScaleFactor;
				game.textureScaleFactor=1;
				bitMaptexture=game.Content.LoadTexture2D(s);
		    	game.textureScaleFactor=_textureScaleFactor_tmp;  
			    // The first pass finds the largest key, so the arrays can be indexed directly by
			    // character code.
			    int maxKey=0,key=0;
			    NodeList characterList=pDocHandle.getElementsByTagName("character");
			    for (int i=0;i<characterList.getLength();i++)
			    {
				  Node character=characterList.item(i);
				  NamedNodeMap nm=character.getAttributes();
				  key=MiscHelper.parseIntegerOfNamedNodeMapItem(nm,"key");
				  if (maxKey<key)
					  maxKey=key;
			    }
			    charWidth=new int[maxKey+1];
				mTexBuffer= new FloatBuffer[maxKey+1];
				m_VBOs=new VBO[maxKey+1];
			    for (int i=0;i<characterList.getLength();i++)
			    {
				  Node character=characterList.item(i);
				  NamedNodeMap nm=character.getAttributes();
				  key=MiscHelper.parseIntegerOfNamedNodeMapItem(nm,"key");
				   // Reads the x, y, width and height child elements. A missing one keeps the
				   // previous character's value, because these variables are declared outside the
				   // loop.
				   for (Node c = character.getFirstChild(); c != null; c = c.getNextSibling()) 
				   {
				     if (c.getNodeName().equalsIgnoreCase("x") ) 
				     {
				           ix=Integer.parseInt(c.getFirstChild().getNodeValue());
			         }
				     if (c.getNodeName().equalsIgnoreCase("y")) 
				     {
				         iy=Integer.parseInt(c.getFirstChild().getNodeValue());
				     }
				     if (c.getNodeName().equalsIgnoreCase("width")) 
				     {
				          iwidth =Integer.parseInt(c.getFirstChild().getNodeValue());
				     }
				     if (c.getNodeName().equalsIgnoreCase("height")) 
				     {
				          iheight=Integer.parseInt(c.getFirstChild().getNodeValue());
				     }
				   }
			    	// Turns the pixel rectangle into UVs using hardwareWidth and hardwareHeight;
			    	// e.g. x 32 and width 16 on a hardwareWidth of 256 give fx 0.125 and fwidth
			    	// 0.0625.
			    	fx=(float)(ix)/(float)bitMaptexture.hardwareWidth;
			    	fy=(float)(iy)/(float)bitMaptexture.hardwareHeight;
			    	fwidth=(float)iwidth/(float)bitMaptexture.hardwareWidth;
			    	fheight=(float)(iheight)/(float)bitMaptexture.hardwareHeight;
					if (Height<iheight)
					  Height=iheight;
					m_VBOs[key]=new VBO();
					m_VBOs[key].createQuadWithTextureCoords(iwidth, iheight, fx, fy, fwidth, fheight);
					// Keys absent from the XML keep width 0 and a null VBO, so Sprite skips them.
					charWidth[key]=iwidth;
			    }
			}
			try 
	        {
		         is.close();
		         is=null;
	        } catch (IOException e) 
	        {
		    	e.printStackTrace();
		    }
		}
    }
	public  void load(GameActivity game,ContentManager Content, String assets)
	{
		// Falls back to XML only when loadIni returns false, that is, when the .ini file could not
		// be opened.
		if (!loadIni(game,assets))
		    loadXml(game,assets);
	}
	public static SpriteFont loadSpriteFont(GameActivity game,ContentManager Content,String assets)
	{
		SpriteFont spriteFont=new SpriteFont(game);
		spriteFont.load(game,Content,assets);
		return spriteFont;
	}
   public void makeReady()
   {
	   // Forwards to the font texture, which drawString binds when drawing.
	   bitMaptexture.makeReady();
   }
}
