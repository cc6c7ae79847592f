/*
 * Loads images into Android bitmaps and uploads them as OpenGL ES textures, and can also draw text
 * into a bitmap to make a texture. An image is looked up by name on external storage, in an
 * expansion archive or in the app assets, and it is shrunk by the game's textureScaleFactor.
 * loadBitMapInVRAM creates the GL texture, pads it to power-of-two sizes when non-power-of-two
 * upload is not available, builds a quad in unscaled units, and then frees the bitmap. The GL id
 * in texture holds -9999 while no texture exists, and goSleep, isInVRam and dispose all test for
 * that value.
 */
package com.prilanor.engine;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.opengl.GLES11;
import android.opengl.GLUtils;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class Texture2D {

	GameActivity mGame = null;
	public Bitmap bitmap;
	public int ID;
	/**
	 * These sizes are in unscaled units: the decoded pixel size divided by textureScaleFactor.
	 * createQuad is the exception and stores raw pixels.
	 */
	public int Width,Height;
	/**
	 * The padded texture size in unscaled units. For example, without non-power-of-two support,
	 * scale 0.5 and a 50x30 bitmap pad to 64x32 and give 128x64.
	 */
	public int hardwareWidth,hardwareHeight;
	public int halfWidth,halfHeight;
	boolean isLoaded = false;
	FloatBuffer mVertexBuffer;
	IntBuffer VertexVBOID;
	public Texture2D(GameActivity context)
	{
		mGame = context;
	}
	 
	/**
	 * Returns null when the image can't be found or decoded; on success it stores leaveInRam for
	 * makeReady.
	 */
	public static Texture2D loadTexture2D(GameActivity game,String file,boolean leaveInRam)
	{
		 
		Texture2D texture = new Texture2D(game);
		if(texture.load(file,leaveInRam) == false)
		{
			    texture = null;	
		}else {
			texture.loadFromSDCard = leaveInRam;
		}
		return texture;
	
	}
	/**
	 * Decodes without uploading, so getPixel and saveBitMap can use the bitmap; the object is
	 * returned even if the file was not found, with bitmap left null.
	 */
	public static Texture2D loadTexture2DinRAMOnly(GameActivity game,String file)
	{
		 
		Texture2D texture = new Texture2D(game);
		texture.loadInRAMOnly(file);
		return texture;
	
	}
	
	String file;
	
	 private final String TAG = "PrilaNor Game Engine";
	 /**
	  * The value -9999 marks that no GL texture exists.
	  */
	 int texture = -9999;
	 
	 boolean loadFromSDCard = false;

	 public boolean isInVRam()
	 {
		 return texture != -9999;
	 }

	 
	 
	 /**
	  * Rebuilds the GL texture, for example after goSleep, by running load again with the path
	  * from the last load and the flag stored by loadTexture2D.
	  */
	 public void makeReady()
	 {
		
		 load(file,loadFromSDCard);
	 }
	 
	 int getBitMapHeight()
	 {
		 return (int) (bitmap.getHeight() /mGame.textureScaleFactor);
	 }
	 int getBitMapWidth()
	 {
		 return  (int) (bitmap.getWidth()/mGame.textureScaleFactor);
	 }
	 /**
	  * Decodes a resource at 1/textureScaleFactor subsampling, then resets inSampleSize to 1 so
	  * the caller's options can be reused. Returns null if decoding throws.
	  */
	 public Bitmap loadBitMap(int resourceID,BitmapFactory.Options opt)
	 {
		 Bitmap bitmap = null ;
		 
		 try {
			 opt.inSampleSize = (int)(1.0f/mGame.textureScaleFactor);
			 bitmap = BitmapFactory.decodeResource(mGame.getResources(),resourceID,opt);
			 opt.inSampleSize =1;
		 } catch (Exception e) {
				e.printStackTrace();
			}
		 
		 return bitmap ;
	 }
	 
	 Bitmap loadBitMap(String file,BitmapFactory.Options opt)
	 {
		Bitmap bitmap = null;
		InputStream is = null;
		// The path is built from the external storage root, the game's directory and the name;
		// each failed open leaves is null, so the .png and then the .jpg suffix is tried.
		if(GameActivity.onSDCard)
		{
			File sdcard = Environment.getExternalStorageDirectory();
		    String FileDirectory = sdcard.getAbsolutePath();
		    
		    try {
				 is = new FileInputStream(FileDirectory+"/"+ GameActivity.Direcory + file); } catch (Exception e) {
		    	 
		    }
		    
		    if(is == null)
		    {
		    	try {
					 is = new FileInputStream(FileDirectory+"/"+ GameActivity.Direcory + file+".png"); } catch (Exception e) {
			    	 
			    }
		    }
		    if(is == null)
		    {
		    	try {
					 is = new FileInputStream(FileDirectory+"/"+ GameActivity.Direcory + file+".jpg"); } catch (Exception e) {
			    	 
			    }
		    }
		    
		}else if(mGame.dataIsInZip)
		{
			try {
				 is = mGame.expansionFile.getInputStream(file); } catch (Exception e) {
		    	 
		    }
			if(is == null)
		    {
		    	try {
					 is = mGame.expansionFile.getInputStream(file+".png"); } catch (Exception e) {
			    	 
			    }
		    }
			if(is == null)
		    {
		    	try {
					 is = mGame.expansionFile.getInputStream(file+".jpg"); } catch (Exception e) {
			    	 
			    }
		    }
		
		}else {
		    // Assets try the bare name, then .jpg, and .png only if opening the .jpg throws.
		    try {
				 is = mGame.getAssets().open(file); } catch (Exception e) {
		    	 
		    }
		    
		    if(is == null)
		    {
		    	 
		    		try {
						 is = mGame.getAssets().open(file+".jpg"); } catch (Exception e) {
			    	 
			    		try {
							 is = mGame.getAssets().open(file+".png"); } catch (Exception ee) {
				    	 
				   	 }
				    }
		    	
		    }
		    
		  }
		if(is != null)
		{
			 // Scale factors between 0.5 and 1 can't be reached by integer subsampling, so the
			 // image is decoded at full size and then resized; at 0.75 a 100x60 bitmap becomes
			 // 75x45. Bitmaps of 4 pixels or less on a side keep their full size.
			 float factor = 1.0f/mGame.textureScaleFactor;
			 if( factor > 1.0  && factor < 2.0f)
			 {
				  bitmap = BitmapFactory.decodeStream(is,null,opt);
				 
				  
				  if(bitmap.getWidth() > 4 && bitmap.getHeight() > 4)
				  {
					  int newW = (int) Math.ceil((bitmap.getWidth()*mGame.textureScaleFactor));
					  int newH = (int) Math.ceil((bitmap.getHeight()*mGame.textureScaleFactor));
					  
					   
					  Bitmap nbitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
					  if(nbitmap != bitmap)
					  {  bitmap.recycle ();  }
					  bitmap = nbitmap;
				  }
			 
			 }
			 else {
				 
				   // Other factors use the decoder's subsampling: 0.5 gives inSampleSize 2 and 1
				   // gives 1. The value is reset afterwards because opt is shared.
				   opt.inSampleSize = (int)(1.0f/mGame.textureScaleFactor);
				   bitmap = BitmapFactory.decodeStream(is,null,opt);
				   opt.inSampleSize =1;
			 }
			
			 try { is.close(); } catch (Exception e) {
				e.printStackTrace();
			 }
		 }
		return bitmap; 
	 }
	 
	 public void loadInRAMOnly(String file)
	 {
		 this.file = file;
		  
		 try {
				
			 BitmapFactory.Options opt  = new BitmapFactory.Options();
				opt.inScaled = false;
				opt.inPreferredConfig = Config.ARGB_8888; 
				this.file = file;
			  	Bitmap b = loadBitMap(file, opt);
			 	 // The decoded bitmap is copied into a mutable ARGB_8888 bitmap and then recycled,
			 	 // so only the copy stays.
			 	 bitmap = b == null ? null : b.copy(Config.ARGB_8888, true);
				
				 
				 if(b != null)
					 b.recycle();
				  
				 if(bitmap == null)
				 {
						Log.e(TAG,file+" not found");
						
						return ;
				}
				 
				 
				 
				 Height = getBitMapHeight();
				 Width = getBitMapWidth();
				 
				  
			
		 } catch (Exception e) {
			 e.printStackTrace();
		}
	 }
	 public int getPixel(int x,int y)
	 {
		 if(bitmap!= null)
		 { return bitmap.getPixel(x, y); }
		
		 return 0;
	 }
	 /**
	  * Height is the bound height of the whole text plus 1.3 times that for each extra line, and
	  * width is the widest line; an empty string is drawn as "-".
	  */
	 public void createTextureFromString(String str,Paint paint)
	 {
		 if(str.length() == 0)
		 { str = "-"; }
		 
		 String texts[] = str.split("\n");
		 
		 Rect bounds =new Rect();
		  
		int h =0; 
		int w = 0;
		
		paint.getTextBounds(str, 0,str.length(), bounds);
	     h =  bounds.height();
	     
	     
		 // For example, a bound height of 20 and three lines give 20 + 2 x 26 = 72.
		 int lineHeight= (bounds.height()+(int)(bounds.height()*0.3f));
		 boolean firstLine = true;
		 for(String text : texts)
		 {
			
			 if(firstLine == false)
			 {
				  
				h+= lineHeight;
				 
			 }
			 else {
				 firstLine=false;
			 }
			 
			paint.getTextBounds(text, 0,text.length(),bounds);
			
			if(w < bounds.width())
			{
				w =  bounds.width();
			}
			 
		 }
		
		 createQuad(w,h);
		 drawString(str, 0, 0,paint);
		 loadBitMapInVRAM(true);
	 }
	 /**
	  * Recycles any previous bitmap and deletes the GL texture, then allocates a transparent ARGB
	  * bitmap of exactly w by h pixels.
	  */
	 public void createQuad(int w,int h)
	 {
		 if(bitmap != null)
		 {
			 bitmap.recycle();
		 }
		 goSleep();
		 
		 bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		 bitmap.eraseColor(0);
		 Height = bitmap.getHeight();
		 Width = bitmap.getWidth();
		 
		 
		 
		 isLoaded = true;
		 
	 }
	 /**
	  * Draws each newline-separated line, offset by the whole text's bounds so the first line's
	  * top sits at y, and moves down 1.3 times the text size per line. Exceptions are printed, not
	  * thrown.
	  */
	 public void drawString(String text,int x, int y,Paint paint)
	 {
		if(bitmap == null)
		{
			Log.e(TAG,file+".png not in RAM");
		
		} 
		try {
			
						Rect bounds =new Rect();
						
						 
						paint.getTextBounds(text, 0,text.length(), bounds);
					 
					 
						Canvas canvas = new Canvas(bitmap);
						for(String str : text.split("\n"))
						 {
							 canvas.drawText(str,x-bounds.left , y-bounds.top, paint);
						
							 y = (int) (y + (paint.getTextSize() + paint.getTextSize()*0.3f));
						 }
					 
					
					 
					
		 }catch (Exception e) {
		    	e.printStackTrace();
		 }
	 }
	 /**
	  * Decodes the file and uploads it at once; returns false if the file is missing or anything
	  * throws. After a success bitmap is null, because the upload frees it.
	  */
	 public boolean load(String file,boolean leaveInRam)
	 {
		 this.file = file;
		 try {
				
			 BitmapFactory.Options opt  = new BitmapFactory.Options();
				opt.inScaled = false;
				opt.inPreferredConfig = Config.ARGB_8888; 
				this.file = file;
				
				 
				 bitmap = loadBitMap(file, opt);
				 
				 if(bitmap == null)
				 {
						Log.e(TAG,file+" not found");
						
						return false;
				}
				 
				 
				 Height = getBitMapHeight();
				 Width = getBitMapWidth();
				 loadBitMapInVRAM(false);
			
		 } catch (Exception e) {
			 e.printStackTrace();
			 return false;
		}
		 
		 
		 return true;
         
	 }
	 
	 
	 
	 /**
	  * Returns the smallest power of two that is at least size, and never less than 4: 3 gives 4,
	  * 64 gives 64, and 100 steps through 4, 8 and so on up to 128, which it returns.
	  */
	 int getNextOGLSize(int size)
	 {
		 int i = 4;

		 	if(size < i)
			 { return i; }
			while(size != i)
			{
				
					if(size < i)
					{
						return i;
					}
					
					i*=2;
				 
				
			}
			
		 
		 
		 
		 return size;
	 }
	
	 /**
	  * keepData is true for text bitmaps, which are drawn at full size and only scaled by
	  * textureScaleFactor here; loaded images were already scaled when they were decoded.
	  */
	 public void loadBitMapInVRAM(boolean keepData)
	 {
		 try {
			 if(keepData && mGame.textureScaleFactor != 1.0f && Height > 4 && Width > 4)
			 {
				 
				 int newW = (int) Math.ceil((bitmap.getWidth()*mGame.textureScaleFactor));
				  int newH = (int) Math.ceil((bitmap.getHeight()*mGame.textureScaleFactor));
				 
				  
				 Bitmap nbitmap = Bitmap.createScaledBitmap(bitmap, newW, newH, true);
				  if(nbitmap != bitmap)
				  {  bitmap.recycle (); }
				  bitmap = nbitmap;
			 }
			
			int[] textures = new int[1];
				
			 
			 mGame.glContext.glGenTextures(1, textures,0);
			 this.texture = textures[0];
			 
			 // The parameter and upload calls below act on the bound texture, so binding must come
			 // first.
			 mGame.bindTexture(this.texture);
			 
			 if(mGame.softwareRenderer || mGame.dontFilterTexture)
			 {
				 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_NEAREST);
				 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_NEAREST);
			 }else {
				 
				 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MIN_FILTER, GLES11.GL_LINEAR);
				 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_MAG_FILTER, GLES11.GL_LINEAR);
			}
			 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_S, GLES11.GL_CLAMP_TO_EDGE);
			 mGame.glContext.glTexParameterf(GLES11.GL_TEXTURE_2D, GLES11.GL_TEXTURE_WRAP_T, GLES11.GL_CLAMP_TO_EDGE);
			
			 
			   
			 
			int width, height;  
			
		    width = bitmap.getWidth ();
			height = bitmap.getHeight ();
			int width_pot = getNextOGLSize(bitmap.getWidth());
			int height_pot = getNextOGLSize(bitmap.getHeight());
			// With non-power-of-two support the bitmap is uploaded as it is. If GL then reports an
			// error, the flag is cleared for later textures and this one is uploaded again,
			// padded.
			if(mGame.npotSupported)
			{
				GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
				
				//if the non power of two upload failed, fall back to power of two sizes
				int error = mGame.glContext.glGetError();
				if(error != GLES11.GL_NO_ERROR)
				{
					mGame.npotSupported = false;
					if(width_pot == bitmap.getWidth () && height_pot == bitmap.getHeight ())
					{
						GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
						 
					}else
					{
						// An empty power-of-two texture is uploaded first, and the bitmap is then
						// copied into it at the origin, so the image fills only the top-left part
						// of the texture.
						Bitmap newBmp = Bitmap.createBitmap (width_pot, height_pot, Config.ARGB_8888);
						GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, newBmp, 0);
						newBmp.recycle ();
						GLUtils.texSubImage2D (GLES11.GL_TEXTURE_2D, 0, 0, 0, bitmap);
					} 
					
				}else {
					
					 
					// A successful non-power-of-two upload needs no padding, so the quad uses the
					// bitmap's own size.
					width_pot = width;
					height_pot = height;
				}
			}else {
				
				 if(width_pot == bitmap.getWidth () && height_pot == bitmap.getHeight ())
				 {
					GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, bitmap, 0);
					
				 }else
				 {
					Bitmap newBmp = Bitmap.createBitmap (width_pot, height_pot, Config.ARGB_8888);
					GLUtils.texImage2D(GLES11.GL_TEXTURE_2D, 0, newBmp, 0);
					newBmp.recycle ();
					GLUtils.texSubImage2D (GLES11.GL_TEXTURE_2D, 0, 0, 0, bitmap);
				 }
			}
			 
			 float width_extra = 0.0f,height_extra = 0.0f;
			 
			  
			 halfHeight = Height/2;
			 halfWidth = Width/2;
			 
			 // The texture size is turned back into unscaled units so the quad matches Width and
			 // Height: scale 0.5 and a 64x32 texture give 128x64.
			 if(mGame.textureScaleFactor != 1.0f && Height > 4 && Width > 4 )
			 {
				 width_extra = width_pot / mGame.textureScaleFactor;
				 height_extra = height_pot / mGame.textureScaleFactor;
			 }else {
					width_extra =width_pot;
					height_extra = height_pot;
			 }
			 
			 hardwareWidth =(int) width_extra;
			 hardwareHeight = (int) height_extra;
			 // The four corners are (0,0), (w,0), (w,h) and (0,h), each with z = 1.
			 float verts[] = { 0,0,1, width_extra,0,1, width_extra,height_extra,1, 0, height_extra,1 };
			
			 
			 // GL reads vertex data from a direct buffer in native byte order, 4 bytes per float.
			 ByteBuffer vbb = ByteBuffer.allocateDirect(verts.length * 4);
			 vbb.order(ByteOrder.nativeOrder());
			 mVertexBuffer = vbb.asFloatBuffer();
			 mVertexBuffer.put(verts);
			 mVertexBuffer.position(0);
			 
			 // The pixels now live in GL, so the bitmap is freed and getPixel returns 0 from this
			 // point on.
			 bitmap.recycle ();
			 bitmap = null;
			
	
			
		 } catch (Exception e) {
				e.printStackTrace();
			}
			
		 }
		 
	 
	 
	 
	 
	 
	/**
	 * Writes PNG when the bitmap has alpha and JPEG otherwise, both at quality 90. Any failure,
	 * including a null bitmap, is caught, and the stream is closed if it was opened.
	 */
	public void saveBitMap(String filePath)
	{
		
		
		FileOutputStream out = null;
		try {
			
				out = new FileOutputStream (filePath);
				if(bitmap.hasAlpha())
				{
					bitmap.compress (Bitmap.CompressFormat.PNG, 90, out);
				}else {
					bitmap.compress (Bitmap.CompressFormat.JPEG, 90, out);
				}
				out.close ();
				
				
		 	}
		 catch (Exception e)
		 {
			try {
				if (out != null)
					out.close ();
			} catch (Exception e2) {
			}
		 }
	
		 
	 
	}
	  
	 /**
	  * Deletes the GL texture, if there is one, and resets the marker value. The size fields and
	  * the stored path are kept, so makeReady can create the texture again.
	  */
	 public void goSleep()
	 {
		
		 if(texture != -9999)
		 {
			 
			 int []textures = {texture };
			 mGame.glContext.glDeleteTextures(1,textures , 0);
			  
			 texture = -9999;
		
		 }
		 
		 
	 }
	 
	 /**
	  * Frees both the GL texture and any bitmap, and always returns null, so a caller can clear
	  * its reference with the result.
	  */
	 public Texture2D dispose()
	 {
		 goSleep();
		  
		 
		 if(bitmap != null)
		 {
			 bitmap.recycle();
		 }
		 bitmap = null;
		 isLoaded = false;
		 mVertexBuffer = null;
		 return null;
	 }
}
