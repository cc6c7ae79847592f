/*
 * Runs a full-screen OpenGL ES 1.x game loop inside an Android activity and feeds it touch,
 * accelerometer, game-pad, remote and back-key input, plus music, ads and a news dialog. onCreate
 * builds the GL view and the audio objects. onSurfaceCreated and setUpView then set up GL state
 * and a letterboxed viewport that maps a fixed native resolution onto the screen, and hand control
 * to the static GameListener. Each onDrawFrame measures a capped delta, runs the listener's Update
 * and Draw (or a license screen instead), then rolls current input into previous and samples fresh
 * input for the next frame. UI-thread callbacks write into controller objects and per-pointer
 * touch queues that the frame reads, and the queues share this object's monitor with
 * lockTouchEvents and unLockTouchEvents, which must be called as a pair.
 */
package com.prilanor.engine;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlSerializer;

/**
 * Abstract base for a game activity: a subclass sets the static listener through setGameListener
 * and may set public fields such as dataIsInZip, is16BitScreenMode, soundChannels or the native
 * resolution, which onCreate reads, so they must hold their values before it runs.
 */
public abstract class GameActivity extends Activity implements GLSurfaceView.Renderer, View.OnTouchListener, SensorEventListener, Animation.AnimationListener
{


	/**
	 * Upper bounds on how many pads and remotes are copied into the per-frame state arrays;
	 * onSurfaceCreated sizes those arrays by them, and devices beyond these counts are skipped by
	 * getGamePadStates and getRemoteState.
	 */
	int maxGamePads = 8;
	int maxRemotecontrollers = 8;
	/**
	 * Number of coming frames whose listener Update is skipped; Draw still runs in those frames,
	 * and onDrawFrame counts this down by one per frame.
	 */
	public int skipUpdate = 0;
	/**
	 * Maximum simultaneous streams passed to the SoundPool constructor in onCreate, so it must be
	 * set before onCreate runs.
	 */
	public int soundChannels = 16;
	public boolean dontFilterTexture = false;
	public enum EAspectRatio {EA854,EA800,EA480,EA320,EAUNKNOWN}
	public EAspectRatio aspectRatio;
	public EAdPosition adPosition;
	public ViewGroup adMView;


	/**
	 * Expansion-file versions passed to APKExpansionSupport when dataIsInZip is set; with it set,
	 * text and music are read from expansionFile instead of the packaged assets.
	 */
	public int mainVersion = 1;
	public int patchVersion = 0;
	public boolean dataIsInZip = false;
	public ZipResourceFile expansionFile;

	public RelativeLayout rl;
	public SoundPool soundPool = null;

	public boolean donotPauseOnWindowFocusChanged = false;
	public boolean doNotClearColorBufferBit = false;

	float[] acceleration = new float[3];
	static final String TAG = "ExampleGameEngine";

	/**
	 * When onSDCard is set, music and file lists come from external storage under Direcory, which
	 * is appended after the storage root and a slash, so it needs its own trailing slash or must
	 * be empty; readTextFile also falls back to that path when the packaged file cannot be opened.
	 */
	public static boolean onSDCard = false;
	public static String Direcory = "";

	public boolean shutDown = false;
	/**
	 * Whether the back key was up when the current frame began; onDrawFrame clears previouseBack
	 * only after a frame that started with the key already released, so a release stays visible to
	 * at least one full Update.
	 */
	boolean backUpAtFrameStart = false;
	/**
	 * currentBack is true while back is held; previouseBack is set on its release, and
	 * isPressedBack reports that release edge.
	 */
	public boolean currentBack = false;
	public boolean previouseBack = false;

	/**
	 * Static, so it is shared by every instance; onDrawFrame, setUpView and startListener check it
	 * for null, and onDestroy clears it.
	 */
	public static GameListener listener;
	public ContentManager Content = null;

	/**
	 * Native resolution the game draws in; setUpView builds an orthographic projection of exactly
	 * this size, and scalefactor converts screen pixels into it.
	 */
	float nativeWidth = 480;
	float nativeHeight = 800;
	/**
	 * Chooses whether the native width or the native height is fitted to the screen; setUpView
	 * letterboxes the other axis.
	 */
	boolean scaleToWidth = false;
	boolean landscape;
	boolean isPaused = false;

	public float xaxis;
	public float yaxis;



	boolean buyDialog = false;
	public boolean noSound;
	public boolean noMusic;
	int startCounter = 0;
	/**
	 * Surface size in pixels: onCreate fills in the display size, and setUpView overwrites it with
	 * the size GL reports.
	 */
	public int viewPortWidth;
	public int viewPortHeight;

	public AlertDialog.Builder Message = null;

	public static SpriteBatch spriteBatch = null;

	public GamePadState currentCommonGamePadState;
	public GamePadState previousCommonGamePadState;


	public GamePadState[] currentGamePadState;
	public GamePadState[] previousGamePadState;
	
	public RemoteState[] currentRemoteState;
	public RemoteState[] previousRemoteState;
	public TouchCollection currentToucheState;
	public TouchCollection previousToucheState;
	
	public Vibrator vibrator = null;
	public float textureScaleFactor = 1;
	public boolean softwareRenderer = false;
	float clearColorR = 0;
	float clearColorG = 0;
	float clearColorB = 0;
	float clearColorA = 1;
	public boolean soundPoolWorkaround = false;
	public boolean isAdRemoverPurchased = false;
	/**
	 * Divisor for the leftover space in setUpView: the default 2 centres the viewport, while 1
	 * pushes it against the far edge.
	 */
	public float offsetRatio = 2.0f;
	/**
	 * Seconds accumulated each frame, advanced only while soundPoolWorkaround is set.
	 */
	float nextSoundPlay = 0;
	public boolean useMediaButtons = false;
	public boolean isTV = false;
	public boolean isStick = false;
	boolean newsReaded = false;
	int lastNewsID;
	public boolean isNewsOpened = false;
	/**
	 * Starts at 24; onCreate overwrites it with the VM heap limit in whole megabytes.
	 */
	public long maxMemory = 24;
	public Locale locale;
	public String language;
	public float densityFactor;
	public float displayInch;
	public boolean is16BitScreenMode;

	/**
	 * Last bound texture name; -1 forces the next bindTexture to call glBindTexture, and
	 * onSurfaceCreated resets it because a new context has nothing bound.
	 */
	int currentTexture = -1;
	public boolean isHideAd = false;
	public boolean setShowAd = true;
	/**
	 * Upper bound for deltaTime in seconds; longer gaps between frames are clamped to it, so one
	 * slow frame cannot push the game a large step.
	 */
	public float maxTime = 0.033333335f;
	/**
	 * Cached blend mode; setBlendState issues glBlendFunc only when the requested mode differs
	 * from this.
	 */
	BlendState lastBlend = BlendState.AlphaBlend;
	public Random random;

	/**
	 * identityMatrix is loaded when loadMatrix receives null; lastMatrix is compared by reference,
	 * so passing the same array again after changing its contents does not reload it.
	 */
	float[] identityMatrix = new float[16];
	float[] lastMatrix = null;

	public GLSurfaceView glSurface = null;
	public GL10 glContext = null;
	public GL11 glContext11 = null;
	/**
	 * Native units per screen pixel along the fitted axis; for example, native height 800 on a
	 * 1280-pixel-high surface gives 0.625.
	 */
	public float scalefactor = 1;
	
	public float posXFactor = 1;
	public float posYFactor = 1;
	
	boolean isLoaded = false;

	/**
	 * GL viewport as x, y, width, height in pixels, written by setUpView and read by gluUnProject;
	 * x or y is negative when the fitted native area is larger than the surface on the other axis,
	 * so part of it is cropped.
	 */
	public int[] viewport = new int[4];
	/**
	 * Scratch output for gluUnProject, shared by getUnProjectPos and the three touch handlers.
	 */
	float[] out = new float[4];
	float[] modelview = new float[16];
	float[] projection = new float[16];
	public boolean npotSupported = false;
	
	public boolean showLicenseScreenOnStart = false;
	/**
	 * Set when onSurfaceCreated runs on an activity that already had a context; startListener then
	 * calls listener.newSufaceCreated.
	 */
	boolean reloadExternalTextures = false;
	public Rectangle tileSafeArea;
	CLicenseScreen licenseScreen = null;
	public boolean adIsThere = false;
	
	/**
	 * Replaced as a whole list by getNewControllers; volatile so the frame loop sees the new list
	 * reference assigned on the UI thread.
	 */
	public volatile ArrayList<GamePadState> gameContollers = new ArrayList<GamePadState>();
	public volatile ArrayList<RemoteState> remoteContollers = new ArrayList<RemoteState>();
	/**
	 * Per-pointer queues of touch samples: the UI thread appends through the synchronized add
	 * methods, and lockTouchEvents and unLockTouchEvents read and trim them, all under this
	 * object's monitor.
	 */
	volatile Vector<CTouchHelper> touchList0 = new Vector<CTouchHelper>();
	volatile Vector<CTouchHelper> touchList1 = new Vector<CTouchHelper>();
	/**
	 * Entry currently reported for pointers 0 and 1; null until the first sample for that pointer
	 * has been read.
	 */
	CTouchHelper touchHelper0;
	CTouchHelper touchHelper1;

	public boolean skipVirtualDevices;
	/**
	 * Seconds left before a hidden ad is shown again; onWindowFocusChanged sets it to 0.5 and
	 * onDrawFrame counts it down.
	 */
	public float fshowAd = 0;
	public boolean donotDisplayAdsOnResume = false;
	/**
	 * Movement of each pointer since its previous pressed sample, in native units; lockTouchEvents
	 * sets it and unLockTouchEvents zeroes it, so it is only non-zero between those two calls.
	 */
	float[] deltaTouchX = {0,0};
	float[] deltaTouchY = {0,0};
	float[] lastTouchX = {0,0};
	float[] lastTouchY = {0,0};
	/**
	 * 2 while the latest MotionEvent holds more than one pointer, otherwise 1; copied into each
	 * queued touch entry.
	 */
	int itouchCount;
	/**
	 * Entries read by lockTouchEvents and removed from the queues by unLockTouchEvents; samples
	 * queued between the two calls are not listed here and stay for the next frame.
	 */
	Vector<CTouchHelper> removeTouchHelper0 = new Vector<CTouchHelper>();
	Vector<CTouchHelper> removeTouchHelper1 = new Vector<CTouchHelper>();
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	void checkGoogleTVMode()
	{
		// Marks the device as a TV when the system UI mode is television; checkTVMode only calls
		// this on API 13 and later.
		UiModeManager uiModeManager = (UiModeManager) getSystemService(UI_MODE_SERVICE);
	    if (uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION) {
	    	isTV = true;
	    }
	}
	
	void checkAmazonTVMode()
	{
		 // Model names starting with AFT mark a TV, and those starting with AFTM additionally mark
		 // a stick.
		 if (Build.MODEL.matches("AFT(.*)")) 
		 {
			isTV = true;
			 if (Build.MODEL.matches("AFTM(.*)"))
			 {
				isStick = true;
			 }
	    }
	}

	
	public void checkTVMode()
	{
		// The model-name check runs first; the UI-mode query runs only when it did not already set
		// isTV and the API level supports the query.
		checkAmazonTVMode();
		if(isTV == false)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)  
			{
				checkGoogleTVMode();
			}
		}
	}


	/**
	 * Reads the id stored by savePrilaNorNewsId and raises lastNewsID to it, never lowering it:
	 * with lastNewsID 3, a stored 7 gives 7 and a stored 2 keeps 3. Returns false when the file is
	 * missing or cannot be parsed.
	 */
	boolean loadPrilaNorNewsId()
	{
		boolean bret = false;
		try
		{
			FileInputStream fis = openFileInput("prilaNorNewsId");
		    FileInputStream fi = new FileInputStream(fis.getFD());
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
	        Document dom = docBuilder.parse(fi);
	        Element root = dom.getDocumentElement();
	        String value= root.getAttribute("lastNewsID");
	        int lastId = 0;
	        if(value != null)
	        {
	        	lastId = Integer.parseInt(value); 
	        }
	        if(lastNewsID < lastId)
        	{
        		lastNewsID = lastId;
        	}
	        fi.close();
	        fis.close();
	        bret = true;
	    }
	    catch (Exception sce) 
	    {
	    
	    }
	    return bret;
	}




	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW; if none does or the launch fails,
	 * the error is only printed.
	 */
	public void openUrl(String url)
	{
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			startActivity(browserIntent);
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
		}
	}
	
	/**
	 * Same as openUrl with a fixed address.
	 */
	public void showFaceBookSite()
	{
		try
		{
			Intent browserIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://www.facebook.com/ExampleStudio"));
			startActivity(browserIntent);
		}
		catch(Exception ex)
		{	
			ex.printStackTrace();
		}
	}
	
	/**
	 * Stores the colour so setUpView and onSurfaceCreated can reapply it to a new context, and
	 * applies it at once when a context exists; in that case it must run on the GL thread, as GL
	 * calls only work where the context is current.
	 */
	public void setClearColor(float r,float g,float b,float a)
	{
		clearColorR = r;
		clearColorB = b;
		clearColorG = g;
		clearColorA = a;
		if(glContext != null)
		{
			glContext.glClearColor(clearColorR,clearColorG,clearColorB, clearColorA);
		}
	}
	
	/**
	 * Writes lastNewsID as the lastNewsID attribute of a Config root element, replacing the
	 * private file; any failure is rethrown unchecked.
	 */
	public void savePrilaNorNewsId()
	{
		XmlSerializer serializer = Xml.newSerializer();
	    StringWriter xmlWriter = new StringWriter();
		try
		{
			serializer.setOutput(xmlWriter);
	        serializer.startDocument("UTF-8", true);
	        serializer.startTag("", "Config");
	        serializer.attribute("", "lastNewsID", Integer.toString(lastNewsID));
	        
	        
	        serializer.endTag("", "Config");
	        serializer.endDocument();
	        FileOutputStream fos = openFileOutput("prilaNorNewsId", Context.MODE_PRIVATE);
	        fos.write(xmlWriter.toString().getBytes());
	        fos.close();
	    }
	    catch (Exception sce) 
	    {
	    	throw new RuntimeException(sce);
	    }
	}




    /**
     * Shows the dialog prepared by readNews on the UI thread; it does nothing until readNews has
     * marked news as read, and at most once per instance because isNewsOpened is only ever set to
     * true.
     */
    public void showNews()
    {

        if(newsReaded)
            if(isNewsOpened == false)
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        // Message is cleared when the dialog is dismissed, so a repeat call after
                        // that shows nothing.
                        if(Message != null)
                        {
                            isNewsOpened = true;
                            Message.show();
                        }
                    }
                });
    }

	/**
	 * Starts from id 0, so only the stored id limits which news counts as new.
	 */
	public int readNews(String platform)
	{
		return readNews(0,platform);
	}
	
    /**
     * Returns the name unchanged; as a public method of an abstract class it can be overridden to
     * map names elsewhere, as can getLoadPath and getResourcePath.
     */
    public String getSavePath(String file)
    {
    	return file;
    }
    public String getLoadPath(String file)
    {
    	return file;
    }
	
	/**
	 * Fetches the newest news item for this game, platform and language over HTTP when Wi-Fi or
	 * mobile data is connected, and returns the highest id known. The caller's id and the stored
	 * id are merged first. A response whose id is not larger returns early with no dialog and
	 * newsReaded still false; newer content builds the dialog in Message and saves its id, so the
	 * same item is not offered again.
	 */
	@SuppressWarnings("null")
	public int readNews(int newsId,String platform)
	{
		try
		{
			// The caller's id acts as a floor that loadPrilaNorNewsId can only raise.
			lastNewsID = newsId;
			loadPrilaNorNewsId();
			ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			boolean isWifi = false;
			boolean isMobile = false;
		    if (wifi != null)
		    	isWifi = wifi.isConnected();
			if (mobile != null)
				isMobile = mobile.isConnected();
			// Without either connection no request is made; the method falls through, marks news
			// as read and leaves Message unset.
			if (isWifi || isMobile==true)
			{
				// The game is identified by the Java package of the concrete subclass, since
				// getClass returns the runtime type.
				String packname = this.getClass().getPackage().getName();
				URL newsUrl;
				URLConnection urlCon=null;
				
				try {
					// language is the two-letter code set in onCreate, so this must run after
					// onCreate.
					newsUrl = new URL("http://news.example/client/news.php?platform="+platform+"&game="+packname+"&language="+language+"&clientNewsId="+lastNewsID);
					
				
					urlCon = newsUrl.openConnection();
				} catch (MalformedURLException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				Node Child = null;
				String news = null;
				try
				{
					DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
					// the response comes from the network, so entity references are not expanded, and
					// external entities and DTDs read as empty: no local file or other host is reached
					docBuilderFactory.setExpandEntityReferences(false);
			        DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			        docBuilder.setEntityResolver(new EntityResolver()
			        {
			        	public InputSource resolveEntity(String publicId, String systemId)
			        	{
			        		return new InputSource(new StringReader(""));
			        	}
			        });
					InputStream input = urlCon.getInputStream();
			        Document dom = null;
			        try
			        {
			        	dom = docBuilder.parse(input);
			        }
			        finally
			        {
			        	input.close();
			        }
				    
				    // Only the first id element's first text child is read, and the same for
				    // content: with lastNewsID 10, a response holding id 12 and content Hi sets
				    // lastNewsID to 12 and news to Hi; with lastNewsID 12 it returns 12 at once.
				    Element root = dom.getDocumentElement();
        			NodeList items = root.getElementsByTagName("id");
        			if(items.getLength() > 0)
        			{
        				Child = items.item(0).getFirstChild();
        				if(Child != null)
        				{
        					String value = Child.getNodeValue();
        					if(value != null)
        					{
        						int newid = Integer.parseInt(value); 
        						if(newid <= lastNewsID)
        						{
        							return lastNewsID;
        						}
        						else
        						{
        							lastNewsID = newid;
        						}
	        				}
	        			}
        			}
        			items = root.getElementsByTagName("content");
        			if(items.getLength() > 0)
        			{
        				Child = items.item(0).getFirstChild();
        				if(Child != null)
        				{
        					String value = Child.getNodeValue();
        					if(value != null)
        					{
        						news = String.copyValueOf(value.toCharArray());
        					}
        				}
        			}
				}
			    catch (Exception sce) 
			    {
			    	sce.printStackTrace();
			    }
				// Missing content, or a network or parse error caught above, returns here without
				// setting newsReaded, so showNews stays idle.
				if(news != null)
				{
					AlertDialog.Builder newMessage = new AlertDialog.Builder(this);
					newMessage.setMessage(news);
					newMessage.setPositiveButton("OK", new DialogInterface.OnClickListener() 
					{
				 		public void onClick(DialogInterface arg0, int arg1) 
				 		{
				 			// Clearing Message on OK or cancel means a later showNews finds
				 			// nothing to show.
				 			Message = null;
				 		}
					});
					newMessage.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
				 		public void onCancel(DialogInterface dialog)
				 		{
				 			Message = null;
				 		}
					});
			 		Message = newMessage;
			 		// The id is saved when the dialog is built, not when the player sees it.
			 		savePrilaNorNewsId();
			 	}
			 	else
			 	{
					return lastNewsID;
			 	}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	 	newsReaded = true;
		return lastNewsID;
	}

	/**
	 * Decides at start-up whether to show the listener's buy dialog. A private file named
	 * buyDialog whose first byte is 1 disables it; otherwise a one-byte launch counter is read,
	 * incremented and written back, and on reaching 5 the dialog is shown on the UI thread and the
	 * counter reset. Example: stored 4 becomes 5, the dialog shows and 0 is stored; an empty
	 * counter file reads -1 and becomes 0.
	 */
	public void initBuyDialog()
	{
		buyDialog = true;
        // Runs before the flag file is checked, so the dialog is created even when it will not be
        // shown; listener must already be set.
        listener.createBuyDialog();
		try
		{
			FileInputStream fis = openFileInput("buyDialog");
			int i = fis.read();
			if(i == 1)
			{
				buyDialog = false;
			}
		}
		catch(FileNotFoundException e)
		{
		}
		catch (IOException e)
		{
		}
		if(buyDialog == true)
		{
			try
			{
				FileInputStream fis = openFileInput("startCounter");
				startCounter = fis.read();
			}
			catch(FileNotFoundException e)
			{
				startCounter = 0;
				e.printStackTrace();
			}
			catch (IOException e)
			{
				e.printStackTrace();
				startCounter = 0;
			}
			startCounter++;
			if(startCounter>=5)
			{
				startCounter = 0;
				runOnUiThread(new Runnable() {
				     public void run() {
				    	 listener.showBuyDialog();
				     }
			    });
			}
			try
			{
				FileOutputStream fos = openFileOutput("startCounter", Context.MODE_PRIVATE);
				// write(int) stores only the low byte, which holds the counter since the saved
				// value is always 0 to 4.
				fos.write(startCounter);
				fos.close();
			}
			catch(Exception ex)
			{				
			}
		}
	}
	/**
	 * Big-endian: b[0] is the most significant byte, and each byte is masked with 0xFF so sign
	 * extension cannot spill into higher bits. For example, bytes 0, 0, 1, 2 give 258, and four
	 * bytes of 0xFF give -1; any length other than 4 throws.
	 */
	public int convertByteArrayToInt(byte[] b) 
	{
	    if (b.length != 4)
	        throw new IllegalArgumentException("buffer length must be 4 bytes!");

	    int value = (0xFF & (int)b[0]) << 24;
	    value |= (0xFF & (int)b[1]) << 16;
	    value |= (0xFF & (int)b[2]) << 8;
	    value |= 0xFF & (int)b[3];

	    return value;
	}
	/**
	 * Inverse of convertByteArrayToInt: unsigned shifts take the bytes from most to least
	 * significant, so 258 yields 0, 0, 1, 2.
	 */
	public byte[] convertIntToByteArray(int val)
	{
		byte[] b = new byte[4];

	    b[0] = (byte) (val >>> 24);
	    b[1] = (byte) (val >>> 16);
	    b[2] = (byte) (val >>> 8);
	    b[3] = (byte) val ;


	    return b;
	}
	/**
	 * Takes effect at the next onCreate or setUpView, which derive scalefactor and the viewport
	 * from these values.
	 */
	public void setNativeResolution(float width,float height)
	{
		nativeWidth = width;
		nativeHeight = height;
	}
	
	public void setScaleToWidth(boolean swidth)
	{
		scaleToWidth = swidth;
	}
	/**
	 * Releases both audio objects and the sensor listener, then clears the static listener and
	 * Content, so a new instance needs setGameListener again.
	 */
	@Override
	public void onDestroy() 
	{
		if(soundPool != null)
		{
			soundPool.release();
			soundPool = null;
		}
		if(mediaPlayer != null)
		{
			mediaPlayer.release();
			mediaPlayer = null;
		}
		((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(this);
		listener = null;
		Content = null;
		super.onDestroy();
	}
	
	/**
	 * Pixels of the default display from the deprecated getters, not the GL surface size that
	 * setUpView uses.
	 */
	public Vector2 getDeviceScreenSize()
	{
		Vector2 result = new Vector2();
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		result.Y = height;
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		result.X = width;
		return result;
	}
	
	
	
	/**
	 * Builds the engine in a fixed order: controller scan and heap size first, then the expansion
	 * file, locale, GL view and its config, display metrics, layout, touch, content manager and
	 * audio. Fields a subclass sets, such as dataIsInZip, is16BitScreenMode, scaleToWidth and the
	 * native resolution, must already hold their values.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		getNewControllers();
		try
		{
			Runtime rt = Runtime.getRuntime();
			maxMemory = rt.maxMemory();
			// Bytes to megabytes; for example, 268435456 becomes 256.
			maxMemory = (long)(maxMemory / (1024f * 1024f));
		}
		catch(Exception ex)
		{			
		}
		super.onCreate(savedInstanceState);
		if(this.dataIsInZip)
		{
			try
			{
				expansionFile = APKExpansionSupport.getAPKExpansionZipFile(this, mainVersion, patchVersion);
				// When the expansion file is required but cannot be found, setup stops here, so
				// the GL view, Content and the audio objects are never created.
				if(expansionFile == null)
					return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		locale = Locale.getDefault();
		String iso3Language = locale.getISO3Language();
		// Keeps at most two letters of the three-letter ISO code, for example eng becomes en;
		// readNews sends this value.
		language = iso3Language.substring(0, Math.min(2, iso3Language.length()));
		tileSafeArea = new Rectangle();
		random = new Random();
		// A subclass may supply its own glSurface before this point; only a view created here gets
		// a config chooser.
		if(glSurface == null)
		{
			glSurface = new GLSurfaceView(this);
	        if(is16BitScreenMode)
			{
				// false asks for a config without a depth buffer; the other branch requests 8 bits
				// per colour and alpha channel and no depth or stencil.
				glSurface.setEGLConfigChooser(false);
			}
			else
			{
				 glSurface.setEGLConfigChooser(8, 8, 8, 8, 0, 0);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)  
		{
			// Asks to keep the EGL context across onPause; onSurfaceCreated still handles the case
			// where a new context is created anyway.
			preserveContext();
		}
		@SuppressWarnings("deprecation")
		Display display = this.getWindow().getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int height = display.getHeight();
		viewPortHeight = height;
		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		viewPortWidth = width;
		int naturalWidth = 0;
		int naturalHeight = 0;
		// getOrientation returns the current rotation; at 90 or 270 degrees the reported width and
		// height are swapped back to get the natural size. Example: 1280x720 reported at 90
		// degrees means a natural 720x1280, so mNaturalOrientation becomes portrait.
		switch(display.getOrientation())
		{
			case Surface.ROTATION_90:
			case Surface.ROTATION_270:
				naturalWidth = display.getHeight();
				naturalHeight = display.getWidth();
				break;
			case Surface.ROTATION_0:
			case Surface.ROTATION_180:
				naturalWidth = display.getWidth();
				naturalHeight = display.getHeight();
				break;
		}
		if(naturalWidth > naturalHeight)
		{
			mNaturalOrientation = 0;
		}
		else
		{
			mNaturalOrientation = Configuration.ORIENTATION_PORTRAIT;
		}
		// First estimate from the display; setUpView recomputes it from the surface size once GL
		// reports it.
		if(scaleToWidth == true)
		{
			scalefactor = nativeWidth/viewPortWidth;
		}
		else
		{
			scalefactor = nativeHeight/viewPortHeight;
		}
		 // Diagonal in inches from the pixel counts and per-axis dpi; densityFactor is that
		 // diagonal divided by 3.7.
		 DisplayMetrics metrics = getResources().getDisplayMetrics();
		 float heightInches = metrics.heightPixels / metrics.ydpi;
		 float widthInches = metrics.widthPixels / metrics.xdpi;
		 displayInch = (float) Math.sqrt(heightInches * heightInches + widthInches*widthInches);
		 densityFactor = displayInch / 3.7f;
		// The config chooser above has to be set before this call, as GLSurfaceView requires; from
		// here the renderer callbacks of this activity run on the GL thread.
		glSurface.setRenderer(this);
		rl = new RelativeLayout(this);
	
		rl.addView(glSurface);
		setContentView(rl);

		glSurface.setOnTouchListener(this);
		TouchPanel.init(this);
		if(Content == null)
		{
			Content = new ContentManager(this);
		}
		// Audio objects are created once per instance; the sound pool and the music player both
		// use the music stream, which the volume keys are bound to just below.
		if(soundPool == null)
		{
			this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
			soundPool = new SoundPool(soundChannels, AudioManager.STREAM_MUSIC, 0);
			try
			{
				// Devices at API 10 or below get soundPoolWorkaround, which makes onDrawFrame
				// advance nextSoundPlay.
				if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
				{
					soundPoolWorkaround = true;
				}
			}
			catch(Exception ex)
			{
			}
			// A single looping player is reused for all music; loadMusic resets it before each new
			// source.
			mediaPlayer = new MediaPlayer();
			mediaPlayer.reset(); 
			mediaPlayer.setVolume(1, 1);
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void preserveContext()
	{
		glSurface.setPreserveEGLContextOnPause(true);
	}
	/**
	 * On API 19 and later uses sticky immersive mode with hidden navigation, on 11 to 18 the older
	 * status-bar flag, and does nothing below 11; the change is posted to the UI thread because
	 * view methods must run there.
	 */
	public void hideBar()
	{
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) 
		{
			runOnUiThread(new Runnable() {
				     @TargetApi(Build.VERSION_CODES.KITKAT)
					@Override
					public void run() {
				    	 glSurface.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
				     }
			    });
			 
		}
		else
		if  (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) 
		{
			 runOnUiThread(new Runnable() {
			     @TargetApi(Build.VERSION_CODES.HONEYCOMB)
				@Override
				public void run() {
			    	 glSurface.setSystemUiVisibility(View.STATUS_BAR_HIDDEN);
			     }
		    });
		}  
		 
	}

	public void Exit()
	{
		finish();
	}
	/**
	 * True from the back-key release until the end of the frame that saw it; see
	 * backUpAtFrameStart.
	 */
	public boolean isPressedBack()
	{
		return previouseBack == true && currentBack == false;
	}
	/**
	 * Position of the first touch in the current frame's TouchPanel state, which is sampled at the
	 * end of each onDrawFrame.
	 */
	public Vector2 getCurrentTouchPos()
	{            
		return currentToucheState.Position(0);
	}

	
	public void initVibrator()
	{
		try
		{
			vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		}
		catch(Exception ex)
		{			
		}
	}

	/**
	 * Does nothing when initVibrator was not called, and swallows any failure of the call.
	 */
	public void vibrate(int millisecsonds)
	{
		if(vibrator != null)
		{
			try
			{
				vibrator.vibrate(millisecsonds);
			}
			catch(Exception ex)
			{
			
			}
		}
	}
	
	/**
	 * Uses the window keep-screen-on flag, which only holds while this window is visible and needs
	 * no wake-lock permission.
	 */
	public void initWakeLock()
	{
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}


	// 0 when the device's natural orientation is landscape, ORIENTATION_PORTRAIT otherwise
	int mNaturalOrientation;
	
	/**
	 * Registers the first accelerometer at game rate, and onDestroy unregisters it; without one,
	 * the acceleration values stay 0.
	 */
	public void initAccelerometer()
	{
		SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		if(sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0)
		{
			Sensor sensor = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
			sensorManager.registerListener(this, sensor,
						SensorManager.SENSOR_DELAY_GAME);
		}
	}
	
	/**
	 * Skips redundant binds by remembering the last name, so any texture bind done directly on the
	 * context leaves this cache stale.
	 */
	public void bindTexture(int  texture)
	{
		if(currentTexture != texture)
		{
			glContext.glBindTexture(GL10.GL_TEXTURE_2D, texture);
		}
		currentTexture = texture;
	}
	/**
	 * Half-open range from a up to b: (3, 7) draws nextInt(4)+3, giving 3 to 6. Equal bounds
	 * return a; b below a makes nextInt throw, which yields 0.
	 */
	public int randomNext(int a,int b)
	{
		int result = a;
		if(a != b)
		{
		    
			try 
			{
				result = random.nextInt(b-a)+a;
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				result = 0;
			}
		}
		return result;
	}
	
	/**
	 * Range 0 to a-1; a must be positive or nextInt throws.
	 */
	public int randomNext(int a)
	{
		return random.nextInt(a);
	}


	boolean resetUpdateTimer = false;


	/**
	 * Makes the next frame report a delta of 0, so time spent paused or loading is not fed to
	 * Update.
	 */
	public void resetUpdateTimer()
	{
		resetUpdateTimer = true;
	}
	/**
	 * Brings a hidden ad back with a 500 ms slide from the edge it sits on: bottom positions start
	 * one child height below, the rest one height above. The conditions are checked again on the
	 * UI thread because isHideAd can change between posting and running, and the view is only
	 * re-added when it has no parent.
	 */
	public void showAd()
	{
		if(adMView != null)
		{
			if(isHideAd == true)
			{
				setShowAd = true;
				runOnUiThread(new Runnable() {
					public void run() {
						
						if(isHideAd && adIsThere)
						{
							ViewParent parent = adMView.getParent();
							if(parent == null)
							{
								isHideAd = false;
								Animation animation;
								if(adPosition == EAdPosition.BOTTOM_CENTER || adPosition == EAdPosition.BOTTOM_LEFT || adPosition == EAdPosition.BOTTOM_RIGHT)
								{
									animation = new TranslateAnimation(
										Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
										Animation.ABSOLUTE,adMView.getChildAt(0).getHeight(),Animation.ABSOLUTE,0);
									
								}
								else
								{
									animation = new TranslateAnimation(
											Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
											Animation.ABSOLUTE,-adMView.getChildAt(0).getHeight(),Animation.ABSOLUTE,0);
								}
								animation.setDuration(500);  // animation duration
								animation.setFillAfter(true);
								// The game listener is cast here, so it must implement
								// Animation.AnimationListener or this throws ClassCastException.
								animation.setAnimationListener((Animation.AnimationListener) listener);
								
								adMView.getChildAt(0).setAnimation(animation);
								adMView.postInvalidate();
								rl.addView(adMView);
								
							}
						}
				}
			  });
			}
		}
	}
	/**
	 * Slides the ad out over 500 ms but leaves the view attached; onAnimationEnd, onPause and
	 * removeAd are what detach it. Clearing setShowAd stops the frame timer from bringing it back.
	 */
	public void hideAd()
	{
		if(adMView != null)
		{
			if(isHideAd == false)
			{
			
				setShowAd = false;
				runOnUiThread(new Runnable() {
					public void run() {
						
					if(isHideAd == false && adIsThere)
					{
						ViewParent parent = adMView.getParent();
						if(parent != null)
						{
							isHideAd = true;
							Animation animation;
							if(adPosition == EAdPosition.BOTTOM_CENTER || adPosition == EAdPosition.BOTTOM_LEFT || adPosition == EAdPosition.BOTTOM_RIGHT)
							{
								animation = new TranslateAnimation(
									Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
									Animation.ABSOLUTE,0,Animation.ABSOLUTE,adMView.getChildAt(0).getHeight());
								
							}
							else
							{
								animation = new TranslateAnimation(
										Animation.ABSOLUTE,0.0f,Animation.ABSOLUTE,0.0f,
										Animation.ABSOLUTE,0,Animation.ABSOLUTE,-adMView.getChildAt(0).getHeight());
							}
							animation.setDuration(500); 
							animation.setFillAfter(true);
							animation.setAnimationListener((Animation.AnimationListener) listener);
							
							adMView.getChildAt(0).setAnimation(animation);
							adMView.postInvalidate();
						
							
						}
					}
				  }
				});
			}
		}
	}
	/**
	 * Per-frame order matters: timing and the ad countdown first, then the license screen or the
	 * listener's Update and Draw, then current input is copied to previous and new input is
	 * sampled, so Update always compares one frame's input with the one before. Nothing runs while
	 * paused.
	 */
	@Override
	public void onDrawFrame(GL10 gl)
    {
		if(!isPaused)
		{
			long currentFrameStart;
			// Example: back released between frames means this frame starts with currentBack
			// false, Update sees isPressedBack true, and the end of the frame clears
			// previouseBack.
			if(currentBack == false)
			{
				backUpAtFrameStart = true;
			}
			else
			{
				backUpAtFrameStart = false;
			}
			currentFrameStart = System.nanoTime();
			// Frames 20 ms apart give a delta of 0.02; 50 ms gives 0.05, which the clamp below
			// reduces to maxTime.
			if(resetUpdateTimer == false)
			{
				deltaTime = (currentFrameStart - lastFrameStart) / 1000000000.0f;
			}
			else
			{
				deltaTime = 0;
				resetUpdateTimer = false;
			}

			lastFrameStart = currentFrameStart;
			if(deltaTime>maxTime)
			{
				deltaTime = maxTime;
			}
			if(adMView != null)
			{
				if(fshowAd > 0)
				{
					fshowAd -= deltaTime;
					// Reshows only when the countdown ran out this frame, the ad is hidden, the
					// remover is not purchased and no hideAd call has happened since the last
					// showAd.
					if(fshowAd <= 0 && isHideAd == true && isAdRemoverPurchased == false)
					{
						if(setShowAd == true)
						{
							showAd();
						}
					}
				}
			}

			// While a license screen exists it replaces the listener completely, and the colour
			// buffer is not cleared here.
			if(licenseScreen != null)
			{
				licenseScreen.update(deltaTime);
			}
			if(licenseScreen != null)
			{
				licenseScreen.draw();
			}
			else
			{
				if(listener != null)
				{
					if (soundPoolWorkaround == true)
					{
						nextSoundPlay += deltaTime;
					}
					if(skipUpdate > 0)
					{
						skipUpdate--;
					}
					else
					{
						listener.Update(deltaTime);
					}
					if(doNotClearColorBufferBit == false)
					{
                        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
					}
					listener.Draw();
				}
			}
			
			// These copies are by reference, which works because getGamePadStates and
			// getRemoteState put new objects into the current arrays instead of changing the old
			// ones.
			previousToucheState = currentToucheState;
			for(int i= 0;i<gameContollers.size();i++)
			{
				previousGamePadState[i] = currentGamePadState[i];
			}
			for(int i= 0;i<remoteContollers.size();i++)
			{
				previousRemoteState[i] = currentRemoteState[i];
			}
			

			previousCommonGamePadState = currentCommonGamePadState;
			if(currentBack == false)
			{
			 if(backUpAtFrameStart)
			 {
				previouseBack = false;
			 }
			}
			// Input for the next frame is sampled after Draw; the state arrays used here are
			// created in onSurfaceCreated before the first frame.
			currentToucheState =  TouchPanel.GetState();
			currentCommonGamePadState = new GamePadState();
			getRemoteState();
			getGamePadStates();
			// Runs at the end of every unpaused frame, including frames drawn by the license
			// screen.
			spriteBatch.drawSpriteBatch();
		}
    }

	
	/**
	 * Snapshots each remote into a new object, marks it and the common pad state connected, and
	 * passes the remote to copyToStateIfTrue on the common state; remotes beyond
	 * maxRemotecontrollers are skipped.
	 */
	private void getRemoteState() {
		int stateIndex = 0;
		for(RemoteState state:remoteContollers)
		{
			if(stateIndex >= maxRemotecontrollers)
			{
				break;
			}
			currentRemoteState[stateIndex] = new RemoteState();
			state.copyToState(currentRemoteState[stateIndex]);
			currentRemoteState[stateIndex].isConnected = true;
			currentCommonGamePadState.isConnected = true;
			state.copyToStateIfTrue(currentCommonGamePadState);
			stateIndex++;	
		}
	}
	/**
	 * Same as getRemoteState for game pads, filling the per-pad arrays and the same common state,
	 * so both kinds of device feed it.
	 */
	void getGamePadStates() 
	{
		int stateIndex = 0;
		for(GamePadState state:gameContollers)
		{
			if(stateIndex >= maxGamePads)
			{
				break;
			}
			currentGamePadState[stateIndex] = new GamePadState();
			state.copyToState(currentGamePadState[stateIndex]);
			currentGamePadState[stateIndex].isConnected = true;
			currentCommonGamePadState.isConnected = true;
			state.copyToStateIfTrue(currentCommonGamePadState);
			stateIndex++;	
		}
	}
	/**
	 * Additive uses ONE, ONE; every other mode uses ONE, ONE_MINUS_SRC_ALPHA, the
	 * premultiplied-alpha blend that setUpView also installs.
	 */
	void setBlendState(BlendState state)
	{
		if(state != lastBlend)
		{
			if(state == BlendState.Additive)
			{
				 glContext.glBlendFunc (GL10.GL_ONE,GL10.GL_ONE);
			}
			else
		    {
				
				glContext.glBlendFunc (GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);
			}
			lastBlend = state;
		}
	}

	/**
	 * Loads into whichever matrix mode is current, which setUpView leaves as modelview.
	 */
	void loadMatrix(float[] newMatrix)
	{
		if(lastMatrix != newMatrix)
		{
			if(newMatrix == null)
			{
				 glContext.glLoadMatrixf(identityMatrix, 0);
			}
			else
			{
				 glContext.glLoadMatrixf(newMatrix, 0);
			}
			lastMatrix = newMatrix;
		}
	}

	/**
	 * Fits the native resolution to the surface along one axis, keeping its aspect ratio, and
	 * shifts the viewport by the leftover space divided by offsetRatio. Example: a 1280x720
	 * surface with native 480x800 and height fitted gives ratio 0.6, width 432 and offset (1280 -
	 * 432) / 2 = 424, so the viewport is 424, 0, 432, 720.
	 */
	void setUpView(GL10 gl,int width,int height)
	{
		viewPortWidth = width;
		viewPortHeight = height;
		if(scaleToWidth == true)
		{
			scalefactor = nativeWidth/(float)viewPortWidth;
		}
		else
		{
			scalefactor = nativeHeight/(float)viewPortHeight;
		}
		// The landscape and portrait branches below compute the same values; only scaleToWidth
		// changes the result.
		landscape = (height < width ? true : false);
		glContext.glClearColor(clearColorR,clearColorG,clearColorB, clearColorA);
		float rat = (nativeWidth / nativeHeight);
		int offset;

		if(landscape)
		{
			if(scaleToWidth == true)
				offset = (int)((height - width / rat) / offsetRatio);
			else 
				offset = (int)((width - ( height * rat)) / offsetRatio);
		}
		else
		{
			if(scaleToWidth == true)
				offset = (int)((height - width / rat) / offsetRatio);
			else 
				offset = (int)((width - ( height * rat)) / offsetRatio);
		}

		if(landscape)
		{
			if(scaleToWidth == true)
			{
				viewport[0] = 0;
				viewport[1] = offset;
				viewport[2] = width;
				viewport[3] = (int)(width / rat);
			}
			else
			{
				viewport[0] = offset;
				viewport[1] = 0;
				viewport[2] = (int)(height * rat);
				viewport[3] = height;
			}
		}
		else 
		{
			if(scaleToWidth == true)
			{
		
				viewport[0] = 0;
				viewport[1] = offset;
				viewport[2] = width;
				viewport[3] = (int)(width / rat);
			}
			else
			{
				viewport[0] = offset;
				viewport[1] = 0;
				viewport[2] = (int)(height * rat);
				viewport[3] = height;
			}
		}
		// glClear is not limited by the viewport, so the whole surface, letterbox bars included,
		// takes the clear colour.
		glContext.glClear(GL10.GL_COLOR_BUFFER_BIT);
		glContext.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		// Native units with y growing downward: the top edge is 0 and the bottom edge is
		// nativeHeight.
		GLU.gluOrtho2D(gl, 0, nativeWidth, nativeHeight,  0); 
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		Matrix.setIdentityM(identityMatrix, 0);
		// 2D state only: no depth test, textures and blending on, and dithering only for 16-bit
		// surfaces.
		glContext.glDisable(GL10.GL_DEPTH_TEST);
		glContext.glEnable(GL10.GL_TEXTURE_2D);
		gl.glEnable(GL10.GL_BLEND);
		if(is16BitScreenMode)
		{
			gl.glEnable(GL10.GL_DITHER);
		}
		gl.glDisable(GL10.GL_ALPHA_TEST);
		gl.glBlendFunc (GL10.GL_ONE,GL10.GL_ONE_MINUS_SRC_ALPHA);

		// The same projection is kept in Java arrays so the touch handlers can unproject without
		// calling GL.
		Matrix.orthoM(projection, 0, 0,nativeWidth,nativeHeight,0,-1,1);
		Matrix.setIdentityM(modelview, 0);

		// Visible part of the native area: when the viewport starts off-screen, the hidden margin
		// becomes the origin, and the size is the surface size in native units, clamped to the
		// native size. Example: a 720x1280 portrait surface with native 480x800 gives scalefactor
		// 0.625 and viewport x -24, so the safe area has x 15, width 450 and height 800.
		tileSafeArea.X = -(viewport[0] < 0 ? viewport[0] : 0);
		tileSafeArea.Y = -(viewport[1] < 0 ? viewport[1] : 0);
		tileSafeArea.Width  = viewPortWidth;
		tileSafeArea.Height = viewPortHeight;
		tileSafeArea.X = (int)(tileSafeArea.X * scalefactor);
		tileSafeArea.Width  = (int)(tileSafeArea.Width  * scalefactor);
		tileSafeArea.Y = (int)(tileSafeArea.Y * scalefactor);
		tileSafeArea.Height  = (int)(tileSafeArea.Height  * scalefactor);
		if(tileSafeArea.Width > nativeWidth)
		{
			tileSafeArea.Width = (int)nativeWidth;
		}
		if(tileSafeArea.Height > nativeHeight)
		{
			tileSafeArea.Height = (int)nativeHeight;
		}
		// The listener is told only after the viewport, projection and safe area are final.
		if(listener != null)
		{
			listener.surfaceChanged();
		}

	}
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height)
    {
    	setUpView(gl,width,height);
    }
  
 
    /**
     * Runs on the GL thread at start-up and whenever a new context is created. It settles whether
     * the license screen shows, detects a replaced context and marks content for reloading, probes
     * extensions and the renderer, sets up the view, rebuilds all input state, and then either
     * starts the listener or creates the license screen.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
    	if(showLicenseScreenOnStart)
    	{
	    	// Shown only on the first run, and only when the raw time-zone offset is between 0 and
	    	// 3 hours inclusive: an offset of +1 h keeps it, -5 h turns it off. startListener
	    	// records the first run when the flag is still set.
	    	SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    		boolean  isFirstRun = settings.getBoolean("isFirstRun", true);
    		if(isFirstRun == false)
    			showLicenseScreenOnStart = false;
    		else
    		{
    			TimeZone curTimeZone = TimeZone.getDefault();
    			float currentTimeZone = (float)curTimeZone.getRawOffset()/3600000f;
    			if(currentTimeZone > 3.0 || currentTimeZone < 0)
    			{
    				showLicenseScreenOnStart = false;
    			}
    		}
    	} 
    	currentTexture = -1;
    	// A non-null glContext means an earlier context existed and its textures are gone, so
    	// Content is told to reload and reloadExternalTextures makes startListener notify the
    	// listener.
    	if(glContext != null && Content != null)
    	{
    		glContext = gl;
    		glContext11 = (GL11) glContext;
    		Content.clearReadyForce();
    		reloadExternalTextures = true;
    	}
    	glContext = gl;
    	glContext11 = (GL11) glContext;
        
        
        // Any of three extension names enables npotSupported.
        String extensions = glContext.glGetString(GL10.GL_EXTENSIONS);
    
        if(extensions.indexOf("GL_ARB_texture_non_power_of_two") != -1)
        {
        	npotSupported = true;
        }
        else
        {
        	if(extensions.indexOf("OES_texture_npot") != -1)
        	{
        		npotSupported = true;
        	}
        	else
        	{
        		if(extensions.indexOf("GL_NV_texture_npot_2D_mipmap") != -1)
            	{
            		npotSupported = true;
            	}
        	}
        }

        gl.glClearColor(clearColorR,clearColorG,clearColorB, clearColorA);
		

	    String renderer = gl.glGetString( GL10.GL_RENDERER );
	    // Android's software GL implementation reports PixelFlinger as its renderer, which sets
	    // softwareRenderer.
	    if(renderer.toLowerCase().contains("pixelflinger"))
	    {
	      softwareRenderer = true;
	    }
	    if(spriteBatch == null)
	    {
	    	spriteBatch = new SpriteBatch(this);
	    }
	    // setUpView runs here with the view's size and again from onSurfaceChanged with the size
	    // GL reports.
	    setUpView(gl,glSurface.getWidth(),glSurface.getHeight());
        lastFrameStart  = System.nanoTime();
        
        // All input arrays are rebuilt, so previous and current start equal and no press held
        // before a context change survives it.
        currentToucheState = previousToucheState = TouchPanel.GetState();
        currentRemoteState = new RemoteState[maxRemotecontrollers];
        previousRemoteState = new RemoteState[maxRemotecontrollers];
        currentGamePadState = new GamePadState[maxGamePads];
        previousGamePadState = new GamePadState[maxGamePads];
        for(int i = 0;i<maxGamePads;i++)
    	{
        	currentGamePadState[i] = new GamePadState();
        	previousGamePadState[i] = new GamePadState();
    	}
        currentCommonGamePadState = new GamePadState();
        for(int i = 0;i<maxRemotecontrollers;i++)
    	{
        	currentRemoteState[i] = new RemoteState();
        	previousRemoteState[i] = new RemoteState();
    	}
		// Vertex and texture-coordinate arrays stay enabled for the life of the context.
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
	    gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
	    
        if(showLicenseScreenOnStart == false)
        {
        	startListener();
        	
        }
    
        else
        {
        	licenseScreen = new CLicenseScreen(this);
        	licenseScreen.LoadContent(Content);
        }
    }  

    /**
     * LoadContent runs once per instance and only when a listener is set; a later replaced context
     * only triggers newSufaceCreated.
     */
    void startListener()
    {
    	if(isLoaded == false)
    	{
    		if(listener != null)
    		{
    			listener.LoadContent(Content);
    			isLoaded = true;
    		}
    	}
    	if(reloadExternalTextures == true)
    	{
    		if(listener != null)
    		{
    		    listener.newSufaceCreated();
    		}
    	}
	    if(showLicenseScreenOnStart)	
		{
    		SharedPreferences settings = getSharedPreferences("localPreferences", Context.MODE_PRIVATE);
    		settings.edit().putBoolean("isFirstRun", false).commit();
    		showLicenseScreenOnStart = false;
		}
    }
	
    /**
     * Removes the ad at once, without animation, and marks it hidden; then pauses GL rendering and
     * music. isPaused is set first so onDrawFrame stops drawing before the GL thread pauses.
     */
    @Override
	protected void onPause()
    {
    	isPaused = true;
    	if(adMView != null)
		{
			if(isHideAd == false)
			{
				
				runOnUiThread(new Runnable() {
					public void run() {
							ViewParent parent = adMView.getParent();
							if(parent != null)
							{
								rl.removeView(adMView);
								
							} 
			  			}
				});
				isHideAd = true;
			}
		}
    	super.onPause();
    	if(glSurface != null)
    	{
    		glSurface.onPause();
    	}
    	if(mediaPlayer != null)
    	{
    		if(mediaPlayer.isPlaying())
    		{
    			mediaPlayer.pause();
    		}
    	}
    	if(shutDown == true)
    	{
    		// System.exit ends the process inside onPause, so no later lifecycle callback runs.
    		System.exit(0);
    	}
	}
	public String getResourcePath(String file)
	{
		return file;
	}
	/**
	 * Reads name plus .txt from the expansion file or the assets, falling back to external storage
	 * under Direcory only when opening throws. Returns the lines with a newline after each, so
	 * lines a and b give a, newline, b, newline; returns an empty string when nothing could be
	 * opened or read.
	 */
	public String readTextFile(String name)
	{
		String fullText = "";
		InputStream is = null;
		try
		{
			if(dataIsInZip)
			{
				is = expansionFile.getInputStream(name+".txt");
			}
			else
			{
				is = this.getAssets().open(name+".txt");
			}
		}
		catch(Exception ext)
		{
			File sdCard = Environment.getExternalStorageDirectory();
			String dir = sdCard.getAbsolutePath();
			try
			{
				is = new FileInputStream(dir+"/"+Direcory+name+".txt");
			}
			catch(Exception ex1)
			{
			}
		}
		if(is != null)
		{
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
				String next;
				next = reader.readLine();
				// strip a leading byte order mark
				if(next != null && next.length() > 0 && next.codePointAt(0) == 0xFEFF)
				{
					next = next.substring(1);
				}
				while(next != null)
				{
					fullText += next;
					fullText += "\n";
					next = reader.readLine();
				}
				reader.close();
			}
			catch(Exception ext)
			{
			}
		}
		return fullText;
	}
	public void loadMusic(String musicName)
	{
		loadMusic(musicName,1.0f);
	}
	/**
	 * Replaces the current track: resets the player, tries the exact name, then name.mp3, then
	 * name.ogg from external storage, the expansion file or the assets, sets looping and prepares
	 * synchronously. Nothing plays until playMusic; if every variant fails, the error is printed
	 * and the player is left reset with no source.
	 */
	public void loadMusic(String musicName,float volume)
	{
		mediaPlayer.reset();
		mediaPlayer.setVolume(volume, volume);
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		try
		{
			
			AssetFileDescriptor descriptor = null;
			if(onSDCard)
			{
				File sdCard = Environment.getExternalStorageDirectory();
				String dir = sdCard.getAbsolutePath();
				try
				{
					mediaPlayer.setDataSource(dir+"/"+Direcory+musicName);
				}
				catch(Exception exc)
				{
					try
					{
						mediaPlayer.setDataSource(dir+"/"+Direcory+musicName+".mp3");
					}
					catch(Exception ext)
					{
						try
						{
							mediaPlayer.setDataSource(dir+"/"+Direcory+musicName+".ogg");
						}
						catch(Exception ext2)
						{
						}
					}
				}
			}
			else
			{
				if(dataIsInZip)
				{
					descriptor  = expansionFile.getAssetFileDescriptor(musicName);
					if(descriptor == null)
					{
						descriptor  = expansionFile.getAssetFileDescriptor(musicName+".mp3");
					}
					if(descriptor == null)
					{
						descriptor  = expansionFile.getAssetFileDescriptor(musicName+".ogg");
					}
				}
				else
				{
					try
					{
						descriptor = this.getAssets().openFd(musicName);
					}
					catch(Exception exc)
					{
						try
						{
							descriptor = this.getAssets().openFd(musicName+".mp3");
						}
						catch(Exception ext)
						{
							try
							{
								descriptor = this.getAssets().openFd(musicName+".ogg");
							}
							catch(Exception ext2)
							{
							}
						}
					}
				}
				 FileDescriptor fd = descriptor.getFileDescriptor();
				 mediaPlayer.setDataSource(fd, descriptor.getStartOffset(), descriptor.getLength());
				 // The descriptor may be closed right after setDataSource, as the player keeps its
				 // own reference to the file.
				 descriptor.close();
			}
			mediaPlayer.setLooping(true);
			mediaPlayer.prepare();  
		}
		catch(Exception exc)
		{
			exc.printStackTrace();
		}
	}
	
	/**
	 * Pauses rather than stops, so playMusic resumes from the same position.
	 */
	public void stopMusic()
	{
		if(mediaPlayer != null)
    	{
    		if(mediaPlayer.isPlaying())
    		{
    			mediaPlayer.pause();
    		}
    	}
	}
	
	/**
	 * Names directly under path: from external storage sorted in File order, from the assets in
	 * the order the asset manager returns them, and empty when data is in the expansion file and
	 * not on external storage. A missing directory or a failed listing also gives an empty list.
	 */
	public Vector<String> getFileList(String path)
	{
		Vector<String> result = new Vector<String>();
		if(onSDCard)
		{
			File sdCard = Environment.getExternalStorageDirectory();
			String dir = sdCard.getAbsolutePath();
			File target = new File (dir+"/"+Direcory+path);
			File[] files= target.listFiles();
			if(files == null)
			{
				return result;
			}
			Arrays.sort(files);
			for (File f:files)
			{
				result.add(f.getName());
			}
		}
		else
		{
			if(dataIsInZip == false)
			{
				try
				{
					AssetManager asset = getAssets();
					String[] list = asset.list(path);
					for (String f:list)
					{
						result.add(f);
					}
				}
				catch(Exception exc)
				{
					
				}
			}
		}
		return result;
	}
	
	/**
	 * Starts the loaded track unless sound or music is muted or it is already playing; if start
	 * throws, the player is prepared again, set to loop and started once more.
	 */
	public void playMusic()
	{
		if(mediaPlayer != null)
		{
			if(noSound == false)
			{
				if(noMusic == false)
				{
					try
					{
						if(mediaPlayer.isPlaying() == false)
						{
							try
							{
								mediaPlayer.start();
							}
							catch(Exception exc)
							{
								mediaPlayer.prepare();  
								mediaPlayer.setLooping(true);
								mediaPlayer.start();
							}
						}
					}
					catch(Exception exc)
					{
						exc.printStackTrace();
					}
				}
			}
		}
	}
	public MediaPlayer mediaPlayer;
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	/**
	 * Only available from API 16, so callers guard it with a version check.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Vibrator getDeviceVibrator(InputDevice inputDevice)
	{
		return inputDevice.getVibrator();
	}
	
	/**
	 * Rescans input devices and replaces both controller lists with new objects, so button state
	 * held in the old objects is dropped. Called from onCreate, onResume and when input arrives
	 * from an unknown device.
	 */
	void getNewControllers()
	{
		ArrayList<Integer> gameControllerIds = getGameControllerIds();
		ArrayList<GamePadState> pads = new ArrayList<GamePadState>();
		for(Integer deviceId:gameControllerIds)
		{
			GamePadState state = new GamePadState();
			state.deviceID = deviceId;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  
            {
				 getVibrator(deviceId, state);
            }
			  pads.add(state);
		}
		gameContollers = pads;
		ArrayList<Integer> remoteControllerIds = getRemoteControllerIds();
		ArrayList<RemoteState> remotes = new ArrayList<RemoteState>();
		for(Integer deviceId:remoteControllerIds)
		{
			RemoteState state = new RemoteState();
			state.deviceID = deviceId;
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)  
            {
				 getRemoteVibrator(deviceId, state);
            }
			remotes.add(state);
		}
		remoteContollers = remotes;
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void getVibrator(int deviceId,GamePadState state) {
		// The vibrator is stored only when the device reports one; otherwise the state object
		// keeps its own default.
		Vibrator vib = getDeviceVibrator(InputDevice.getDevice(deviceId));
		if(vib.hasVibrator() == true)
		{
			state.vibrator = vib;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	void getRemoteVibrator(int deviceId,RemoteState state) {
		Vibrator vib = getDeviceVibrator(InputDevice.getDevice(deviceId));
		if(vib.hasVibrator() == true)
		{
			state.vibrator = vib;
		}
	}

	/**
	 * Clears isPaused before resuming GL rendering, and rescans controllers because devices may
	 * have changed while paused.
	 */
	@Override
	protected void onResume() 
	{
		isPaused = false;
		super.onResume();
    	if(glSurface != null)
    	{
    		glSurface.onResume();
    	}
    	if(spriteBatch != null)
    	{
    		spriteBatch.activeBatch(0);
    	}    	
    	getNewControllers();
	}

	/**
	 * Converts a screen pixel to native coordinates with the stored projection and viewport,
	 * flipping y because GL window coordinates start at the bottom. Example with viewport 424, 0,
	 * 432, 720 and native 480x800: screen 640, 360 gives 240, 400.
	 */
	public Vector2 getUnProjectPos(Vector2 in)
	{
		GLU.gluUnProject(in.X, viewPortHeight - in.Y, 0.0f,
				modelview , 0,projection, 0,viewport, 0, out , 0);
		return new Vector2(out[0],out[1]);
	}
	/**
	 * synchronized on this, the monitor also held by lockTouchEvents and unLockTouchEvents, so the
	 * UI thread cannot append while a frame is reading or trimming the queue.
	 */
	synchronized void addItemToTouchList0(CTouchHelper newTouchHelper)
	{
		touchList0.add(newTouchHelper);
	}
	synchronized void addItemToTouchList1(CTouchHelper newTouchHelper)
	{
		touchList1.add(newTouchHelper);
	}
	/**
	 * Queues a pressed sample for pointer 0 or 1 in native coordinates; pointer ids above 1 are
	 * dropped, so a third finger is ignored.
	 */
	public void processMouseDown (int x, int y,int id,long iTimestamp) 
	{
		if(id > 1)
		{
			return;
		}
		CTouchHelper newTouchHelper = new CTouchHelper();
		newTouchHelper.id=  id;
		newTouchHelper.touchCount =  itouchCount;
		newTouchHelper.isTouched = true;
		GLU.gluUnProject(x, viewPortHeight - y, 0.0f,
				modelview , 0,projection, 0,viewport, 0, out , 0);
		newTouchHelper.touchX = (int)out[0];
		newTouchHelper.touchY = (int)out[1];
		if(id == 0)
		{
			addItemToTouchList0(newTouchHelper);
		}
		else
		{
			addItemToTouchList1(newTouchHelper);
		}
	}

	/**
	 * Identical to processMouseDown: a move is queued as another pressed sample.
	 */
	void processMouseMove (int x, int y, int id, long iTimeStamp) 
	{
		if(id > 1)
		{
			return;
		}
		CTouchHelper newTouchHelper = new CTouchHelper();
		newTouchHelper.id=  id;
		newTouchHelper.touchCount =  itouchCount;
		newTouchHelper.isTouched = true;
		GLU.gluUnProject(x, viewPortHeight - y, 0.0f,
				modelview , 0,projection, 0,viewport, 0, out , 0);
		newTouchHelper.touchX = (int)out[0];
		newTouchHelper.touchY = (int)out[1];
		if(id == 0)
		{
			addItemToTouchList0(newTouchHelper);
		}
		else
		{
			addItemToTouchList1(newTouchHelper);
		}
	}

	/**
	 * A release is queued at the release position with isTouched false.
	 */
	void processMouseUp (int x, int y, int id, long iTimeStamp) 
	{
		if(id > 1)
		{
			return;
		}
		CTouchHelper newTouchHelper = new CTouchHelper();
		newTouchHelper.id=  id;
		newTouchHelper.isTouched = false;
		newTouchHelper.touchCount =  itouchCount;
		GLU.gluUnProject(x, viewPortHeight - y, 0.0f,
				modelview , 0,projection, 0,viewport, 0, out , 0);
		newTouchHelper.touchX = (int)out[0];
		newTouchHelper.touchY = (int)out[1];
		
		if(id == 0)
		{
			addItemToTouchList0(newTouchHelper);
		}
		else
		{
			addItemToTouchList1(newTouchHelper);
		}
	}

	/**
	 * Down and pointer-down, up and pointer-up use the pointer at the action index, while a move
	 * reports every pointer because one move event carries them all. Always returns true, so the
	 * view keeps receiving the rest of the gesture.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		
		// Counted before the action is applied, so lifting the second of two fingers still records
		// 2.
		if(event.getPointerCount() > 1)
		{
			itouchCount = 2;
		}
		else
		{
			itouchCount = 1;
		}
		int p = event.getActionIndex();
		switch (event.getAction() & MotionEvent.ACTION_MASK) 
		{
		   case MotionEvent.ACTION_DOWN:
	    	case MotionEvent.ACTION_POINTER_DOWN:
	        	processMouseDown((int) event.getX(p), (int) event.getY(p),event.getPointerId (p),event.getEventTime());
	        	break;
	    	case MotionEvent.ACTION_UP: 
	    	case MotionEvent.ACTION_POINTER_UP:
	    		processMouseUp((int) event.getX(p), (int) event.getY(p),event.getPointerId (p),event.getEventTime());
	        	break;
	    	case MotionEvent.ACTION_MOVE:
	    		for(p = 0;p<event.getPointerCount();p++)
		    	{
	    			processMouseMove((int) event.getX(p), (int) event.getY(p),event.getPointerId (p),event.getEventTime());
		    	}
	    		break;
		}
		return true;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) 
	{
		
		
	}
    /**
     * Reports acceleration in a portrait frame: on portrait-natural devices x and y pass through;
     * on landscape-natural ones x takes the device y and y the negated device x. Example: values
     * 1, 2, 9.8 on a landscape-natural device give 2, -1, 9.8.
     */
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
        {
            if ( mNaturalOrientation == Configuration.ORIENTATION_PORTRAIT)
            {
            	acceleration[0] = event.values[0];
                acceleration[1] = event.values[1];
            }
            else
            {
            	acceleration[0] = event.values[1];
                acceleration[1] = -event.values[0];
            }
            acceleration[2] = event.values[2];
        }
    }
		


	/**
	 * Sets the static field and so affects every instance; it must be called again after onDestroy
	 * clears it.
	 */
	public void setGameListener(GameListener  listener) {
		GameActivity.listener = listener;
	}	
	public int getViewportWidth()
	{
		return viewPortWidth;
	}

	public int getViewportHeight()
	{
		return viewPortHeight;
	}
	float deltaTime;
	long lastFrameStart;
	public float getDeltaTime() {
		return deltaTime;
	}
	public float getAccelerationOnXAxis()
	{
		return acceleration[0];
	}

	public float getAccelerationOnYAxis() 
	{
		return acceleration[1];
	}

	public float getAccelerationOnZAxis()
	{
		return acceleration[2];
	}
	/**
	 * Lists devices with D-pad input that are not game pads or joysticks. With skipVirtualDevices,
	 * names starting with HDMI or Virtual are skipped, while devices without a name are kept.
	 * Returns an empty list up to API 10.
	 */
	public ArrayList<Integer> getRemoteControllerIds() 
	{
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
		{
			return gameControllerDeviceIds;	
		}
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) 
		{
		    InputDevice dev = InputDevice.getDevice(deviceId);
		    int sources = dev.getSources();
		    
		    if(((sources & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD)  || 
		    		((sources & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK)) 
		    {
		    	continue;
		    }
		    if(((sources & InputDevice.SOURCE_DPAD) == InputDevice.SOURCE_DPAD)) 
		    {

			    String name = dev.getName();
			    if(skipVirtualDevices)
			    {
			    	if(name == null || 
			    			(name.matches("HDMI(.*)") == false && name.matches("Virtual(.*)") == false) )
			    	{
			    		
				    	if(gameControllerDeviceIds.contains(deviceId) == false)
				    	{
					        gameControllerDeviceIds.add(deviceId);
				    	}
			    	}
			        continue;
			    }
		    	if(gameControllerDeviceIds.contains(deviceId) == false)
		    	{
			        gameControllerDeviceIds.add(deviceId);
		    	}
		    }
		}
		return gameControllerDeviceIds;
	}
	
	/**
	 * Lists devices whose sources include the full gamepad or joystick bits;
	 * getRemoteControllerIds skips exactly these devices, so no id lands in both lists. Empty up
	 * to API 10.
	 */
	public ArrayList<Integer> getGameControllerIds() 
	{
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD)
		{
			return gameControllerDeviceIds;	
		}
		int[] deviceIds = InputDevice.getDeviceIds();
		for (int deviceId : deviceIds) 
		{
		    InputDevice dev = InputDevice.getDevice(deviceId);
		    int sources = dev.getSources();
		    if(((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD)  && 
		    		((sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)) 
		    {
		    	continue;
		    }
		    	if(gameControllerDeviceIds.contains(deviceId) == false)
		    	{
			        gameControllerDeviceIds.add(deviceId);
		    	}
		    }
		return gameControllerDeviceIds;
	}
	
	/**
	 * Returns the axis value, or 0 inside the device's flat zone or when the device has no range
	 * for the axis: with flat 0.1, a value of 0.05 becomes 0 and 0.3 stays 0.3. historyPos below 0
	 * reads the current sample.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private static float getCenteredAxis(MotionEvent event,
            InputDevice device, int axis, int historyPos) 
	{
		InputDevice.MotionRange range =
				device.getMotionRange(axis, event.getSource());
		if (range != null) {
		final float flat = range.getFlat();
		final float value =
		historyPos < 0 ? event.getAxisValue(axis) :
		event.getHistoricalAxisValue(axis, historyPos);
		if (Math.abs(value) > flat) {
					return value;
				}
		    }
		    return 0;
	}

	/**
	 * Writes one sample's sticks, triggers and hat into the pad state. The left trigger takes the
	 * brake axis unless it is 0, then the left-trigger axis; the right trigger tries throttle,
	 * then right trigger, then gas.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	private void processJoystickInput(GamePadState state,MotionEvent event, int historyPos) 
	{
		InputDevice inputDevice = event.getDevice();
		float x = getCenteredAxis(event, inputDevice,
		         MotionEvent.AXIS_X, historyPos);
		state.trigger[GamePadState.AXIS_STICK_LEFT_X] = x;
		x = getCenteredAxis(event, inputDevice,
				MotionEvent.AXIS_Z, historyPos);
		state.trigger[GamePadState.AXIS_STICK_RIGHT_X] = x;
		
		
		
		float y = getCenteredAxis(event, inputDevice,
		        MotionEvent.AXIS_Y, historyPos);
		state.trigger[GamePadState.AXIS_STICK_LEFT_Y] =  y;
		y = getCenteredAxis(event, inputDevice,
				MotionEvent.AXIS_RZ, historyPos);
		
		state.trigger[GamePadState.AXIS_STICK_RIGHT_Y] =  y;
		float value1;
		if (historyPos < 0)
		{
			value1 = event.getAxisValue(MotionEvent.AXIS_BRAKE);
		}
		else
		{
			value1 = event.getHistoricalAxisValue(MotionEvent.AXIS_BRAKE, historyPos);
		}
		float f;
		if (historyPos < 0)
		{
			f = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
		}
		else
		{
			f = event.getHistoricalAxisValue(MotionEvent.AXIS_LTRIGGER, historyPos);
		}
		state.trigger[GamePadState.AXIS_TRIGGER_LEFT] = (value1 != 0 ? value1 : f);
		
		if (historyPos < 0)
		{
			value1 = event.getAxisValue(MotionEvent.AXIS_THROTTLE);
		}
		else
		{
			value1 = event.getHistoricalAxisValue(MotionEvent.AXIS_THROTTLE, historyPos);
		}
		float value2;
		if (historyPos < 0)
		{
			value2 =  event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
		}
		else
		{
			value2 =  event.getHistoricalAxisValue(MotionEvent.AXIS_RTRIGGER, historyPos);
		}
		if (historyPos < 0)
		{
			f = event.getAxisValue(MotionEvent.AXIS_GAS);
		}
		else
		{
			f = event.getHistoricalAxisValue(MotionEvent.AXIS_GAS, historyPos);
		}
		state.trigger[GamePadState.AXIS_TRIGGER_RIGHT] = (value1 != 0 ? value1 : (value2 != 0  ? value2:f));
		
		float dpadx;
		if (historyPos < 0)
		{
			dpadx = event.getAxisValue(MotionEvent.AXIS_HAT_X);
		}
		else
		{
			dpadx = event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_X, historyPos);
		}
		float dpady;
		if (historyPos < 0)
		{
			dpady = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
		}
		else
		{
			dpady = event.getHistoricalAxisValue(MotionEvent.AXIS_HAT_Y, historyPos);
		}
		// A non-zero hat switches the pad to axis mode, while D-pad key events set dPadKeyCode
		// true; in key mode, zero hat samples therefore never release buttons pressed through key
		// events.
		if(dpadx != 0 || dpady != 0)
		{
			state.dPadKeyCode = false;
		}
		if(state.dPadKeyCode == false)
		{
			if(dpadx > 0)
			{
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
			}
			else
			if(dpadx < 0)
			{
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1.0f;
			}
			else
			{
				state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
			}
			// Hat y above 0 means down and below 0 means up.
			if(dpady > 0)
			{
				state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1.0f;
			}
			else
			if(dpady < 0)
			{
				state.trigger[GamePadState.BUTTON_DPAD_UP] = 1.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
			}
			else
			{
				state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
				state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
			}
	}
	}

		
	/**
	 * Joystick and gamepad moves update the matching pad: batched history samples first, oldest to
	 * newest, then the current sample, so the pad ends on the latest values. An unknown device
	 * triggers a rescan and the event goes to the superclass.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	@Override
	public boolean onGenericMotionEvent(MotionEvent event)
	{
	if ((event.getSource() & InputDevice.SOURCE_JOYSTICK) ==
				InputDevice.SOURCE_JOYSTICK  || (event.getSource() & InputDevice.SOURCE_GAMEPAD) ==
				InputDevice.SOURCE_GAMEPAD) 
		{
			if (event.getAction() == MotionEvent.ACTION_MOVE) 
			{
				GamePadState state =  null;
		    	  for(GamePadState gamec:gameContollers)
		    	  {
		    		  if(gamec.deviceID == event.getDeviceId())
		    		  {
		    			  state =gamec;
	    			  }
		    	  }
		    	  if(state != null)
		    	  {
						int historySize = event.getHistorySize();
						for (int i = 0; i < historySize; i++)
						{
						          processJoystickInput(state,event, i);
						}
						processJoystickInput(state,event, -1);
						return true;
					}
		    	    else
		    	    {
						getNewControllers();
		    	    }
			}
		}
	     return super.onGenericMotionEvent(event);
		}

    /**
     * Unless turned off, losing focus pauses frames; gaining it resumes them with a zero delta
     * and, unless donotDisplayAdsOnResume is set, schedules the ad to return after 0.5 s.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
    	   super.onWindowFocusChanged(hasFocus);
    	   if(donotPauseOnWindowFocusChanged == false)
    	   {
    		   if(hasFocus ==  true) 
    		   {
    			   isPaused = false;
    			   resetUpdateTimer();
    			   if(donotDisplayAdsOnResume == false)
    			   {
    				   fshowAd = 0.5f;
    			   }
    		   }
	   			else 
	   			{
	   				isPaused = true;
	   			}
    	   }
    }

	 /**
	  * Back with no repeat and no Alt is consumed and tracked, so onKeyUp receives it as tracking.
	  * Other keys are matched by device id to a pad first, then a remote, and with no match the
	  * devices are rescanned once before the version-specific handler sets the key's trigger to 1.
	  */
	 @Override
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 {
		  if  ((keyCode == KeyEvent.KEYCODE_BACK)
                  && (event.getRepeatCount() == 0) && !event.isAltPressed())
          {
			  event.startTracking();
			  currentBack = true;
			  previouseBack = false;
              return true;
          }
		  GamePadState state =  null;
		  RemoteState rstate = null;
    	  for(GamePadState gamec:gameContollers)
    	  {
    		  if(gamec.deviceID == event.getDeviceId())
    		  {
    			  state =gamec;
    		  }
    	  }
    	  if(state == null)
    	  {
	    	  for(RemoteState remotec:remoteContollers)
	    	  {
	    		  if(remotec.deviceID == event.getDeviceId())
	    		  {
	    			  rstate = remotec;
	    		  }
	    	  }
    	  }
    	  if(rstate == null && state == null)
    	  {
				getNewControllers();
	    	  for(GamePadState gamec:gameContollers)
	    	  {
	    		  if(gamec.deviceID == event.getDeviceId())
	    		  {
	    			  state =gamec;
	    		  }
	    	  }
	    	  if(state == null)
	    	  {
		    	  for(RemoteState remotec:remoteContollers)
		    	  {
		    		  if(remotec.deviceID == event.getDeviceId())
		    		  {
		    			  rstate = remotec;
		    		  }
		    	  }
	    	  }
    	  }
     	 if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
		 {
			 return performeKeyDownAPI12(keyCode,event,state,rstate  );
		 }
     	 return performeKeyDownAPI9(keyCode,event,state,rstate  );
	 }
	  
	 /**
	  * Pads receive every listed button; remotes only D-pad, centre, start, select, menu and media
	  * keys, each also marking the remote connected. Listed keys are consumed even when no device
	  * matched. Media keys reach the game only with useMediaButtons set and only from remotes;
	  * otherwise they go to the superclass like unlisted keys. BUTTON_1 to BUTTON_4 act as A, B,
	  * X, Y and BUTTON_7 as select.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
	 private boolean performeKeyDownAPI12(int keyCode,KeyEvent event,GamePadState state,RemoteState rstate ) 
	 {
		 switch (keyCode) 
		 {
		 case KeyEvent.KEYCODE_DPAD_UP:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_UP] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_DOWN:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_LEFT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_RIGHT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_CENTER:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_DPAD_CENTER] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_START:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_START] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_START] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_SELECT:
		 case KeyEvent.KEYCODE_BUTTON_7:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SELECT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_SELECT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_A:
		 case KeyEvent.KEYCODE_BUTTON_1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_A] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_B:
		 case KeyEvent.KEYCODE_BUTTON_2:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_B] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_X:
		 case KeyEvent.KEYCODE_BUTTON_3:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_X] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_Y:
		 case KeyEvent.KEYCODE_BUTTON_4:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_Y] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_L1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_R1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBL:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBR:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MENU:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_MENU] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_MENU] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_REWIND:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 1.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 1.0f;
				 }
			 }
		     break;
		 default:
			 return super.onKeyDown(keyCode, event); 
		 }
		 return true;
	 }
	 
	 /**
	  * Same mapping as performeKeyDownAPI12 without the numbered aliases BUTTON_1 to BUTTON_4 and
	  * BUTTON_7.
	  */
	 private boolean performeKeyDownAPI9(int keyCode,KeyEvent event,GamePadState state,RemoteState rstate ) 
	 {
		 switch (keyCode) 
		 {
		 case KeyEvent.KEYCODE_DPAD_UP:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_UP] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_DOWN:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_LEFT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_RIGHT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_CENTER:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_DPAD_CENTER] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_START:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_START] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_START] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_SELECT:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SELECT] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_SELECT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_A:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_A] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_B:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_B] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_X:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_X] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_Y:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_Y] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_L1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_R1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBL:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_LEFT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBR:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_RIGHT] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MENU:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_MENU] = 1.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.isConnected = true;
				 rstate.trigger[RemoteState.BUTTON_MENU] = 1.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_REWIND:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 1.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyDown(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.isConnected = true;
					 rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 1.0f;
				 }
			 }
		     break;
		 default:
			 return super.onKeyDown(keyCode, event); 
		 }
		 return true;
	 }
	 /**
	  * Releasing a tracked, uncancelled back key sets the edge read by isPressedBack. Unlike
	  * onKeyDown there is no rescan, so a release from an unmatched device clears no state.
	  */
	 @Override
	 public boolean onKeyUp(int keyCode, KeyEvent event)
	 {
		  if  ((keyCode == KeyEvent.KEYCODE_BACK)
              && event.isTracking() && !event.isCanceled() && !event.isAltPressed())
		  {
			  currentBack = false;
			  previouseBack = true;
			  return true;
		  }
		  GamePadState state =  null;
		  RemoteState rstate = null;
	    	  for(GamePadState gamec:gameContollers)
	    	  {
	    		  if(gamec.deviceID == event.getDeviceId())
	    		  {
	    			  state =gamec;
	    		  }
	    	  }
	    	  if(state == null)
	    	  {
		    	  for(RemoteState remotec:remoteContollers)
		    	  {
		    		  if(remotec.deviceID == event.getDeviceId())
		    		  {
		    			  rstate = remotec;
		    		  }
		    	  }
	    	  }
	    	  if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1)
			 {
	    		  return performeKeyUpAPI12(keyCode,event,state,rstate  );
		 }
	    	  return performeKeyUpAPI9(keyCode,event,state,rstate  );
	 }
	 /**
	  * Mirrors performeKeyDownAPI12 with 0 instead of 1; releases do not mark remotes connected,
	  * and D-pad releases keep dPadKeyCode true so the hat axis cannot override them.
	  */
	 @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	 private boolean performeKeyUpAPI12(int keyCode,KeyEvent event,GamePadState state,RemoteState rstate ) 
	 {
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_DPAD_UP:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_DOWN:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_LEFT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_RIGHT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_CENTER:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_DPAD_CENTER] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_START:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_START] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_START] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_SELECT:
		 case KeyEvent.KEYCODE_BUTTON_7:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SELECT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_SELECT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_A:
		 case KeyEvent.KEYCODE_BUTTON_1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_A] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_B:
		 case KeyEvent.KEYCODE_BUTTON_2:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_B] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_X:
		 case KeyEvent.KEYCODE_BUTTON_3:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_X] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_Y:
		 case KeyEvent.KEYCODE_BUTTON_4:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_Y] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_L1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_R1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBL:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBR:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MENU:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_MENU] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_MENU] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_REWIND:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 0.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 0.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 0.0f;
				 }
			 }
		     break;
		 default:
			 return super.onKeyUp(keyCode, event);  
		 }
		 return true;
	 }
	 
	 /**
	  * Mirrors performeKeyDownAPI9, writing 0 for releases.
	  */
	 private boolean performeKeyUpAPI9(int keyCode,KeyEvent event,GamePadState state,RemoteState rstate ) 
	 {
		 switch (keyCode) {
		 case KeyEvent.KEYCODE_DPAD_UP:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_UP] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_UP] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_DOWN:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_DOWN] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_DOWN] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_LEFT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_LEFT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_RIGHT:
			 if(state != null)
			 {
				 state.dPadKeyCode = true;
				 state.trigger[GamePadState.BUTTON_DPAD_RIGHT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_DPAD_CENTER:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_DPAD_CENTER] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_DPAD_CENTER] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_START:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_START] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_START] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_SELECT:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SELECT] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_SELECT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_A:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_A] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_B:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_B] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_X:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_X] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_Y:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_Y] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_L1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_R1:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_SHOULDER_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBL:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_LEFT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_BUTTON_THUMBR:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_STICK_RIGHT] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MENU:
			 if(state != null)
			 {
				 state.trigger[GamePadState.BUTTON_MENU] = 0.0f;
			 }
			 else
			 if(rstate != null)
			 {
				 rstate.trigger[RemoteState.BUTTON_MENU] = 0.0f;
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_REWIND:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_REWIND] = 0.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 0.0f;
				 }
			 }
		     break;
		 case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			 if(useMediaButtons == false)
			 {
				 return super.onKeyUp(keyCode, event); 
			 }
			 if(state == null)
			 {
				 if(rstate != null)
				 {
					 rstate.trigger[RemoteState.BUTTON_MEDIA_FAST_FORWARD] = 0.0f;
				 }
			 }
		     break;
		 default:
			 return super.onKeyUp(keyCode, event);  
		 }
		 return true;
	 }
	 
	/**
	 * Posts removal of the ad view to the calling thread's looper and clears adMView, after which
	 * showAd, hideAd and the frame countdown see no ad; the Handler constructor needs a thread
	 * with a looper, such as the UI thread.
	 */
	public void removeAd()
 	{
 		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if(adMView != null)
				{
					ViewParent parent = adMView.getParent();
					if(parent != null)
					{
							rl.removeView(adMView);
					}
					adMView = null;
				} 
  			}
		};
		h.post(r);
 	}

	/**
	 * Detaches the ad once a hide has finished; after a show, isHideAd is false and nothing
	 * happens. The removal is posted instead of being done inside the animation callback.
	 */
	public void onAnimationEnd(Animation arg0) 
	{
		if(isHideAd == true)
		{
			Handler h = new Handler();
			Runnable r = new Runnable() {
				public void run() {
					if(adMView != null)
					{
						ViewParent parent = adMView.getParent();
						if(parent != null)
						{
							rl.removeView(adMView);
						} 
					}
			  	}
		   	};
		   	h.post(r);
	    }
	}
	 
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1) 
	void logKeyCode(int keyCode)
	 {
	 }
    @Override
	public void onAnimationRepeat(Animation arg0)
    {
	    
    }
    @Override
	public void onAnimationStart(Animation arg0)
    {
	    
    }
	/**
	 * Native x of the reported entry for pointer 0 or 1, or 0 for any other index or before the
	 * first touch.
	 */
	public int getTouchX(int i)
	{
		switch(i)
		{
			case 0:
				if(touchHelper0 != null)
				{
					return touchHelper0.touchX;
				}
				break;
			case 1:
				if(touchHelper1 != null)
				{
					return touchHelper1.touchX;
				}
				break;
		}
		return 0;
		
	}
	public int getTouchY(int i)
	{
		switch(i)
		{
			case 0:
				if(touchHelper0 != null)
				{
					return touchHelper0.touchY;
				}
				break;
			case 1:
				if(touchHelper1 != null)
				{
					return touchHelper1.touchY;
				}
				break;
		}
		return 0;
		
	}

	/**
	 * Returns 2 when pointer 1 is down, else 1 when pointer 0 is down, else 0; pointer 0 is not
	 * checked when pointer 1 is down.
	 */
	public int isTouched()
	{
		int result = 0;
		if(isTouchedID(1))
		{
			result = 2;
		}
		else
		if(isTouchedID(0))
		{
			result = 1;
		}
		return result;
	}
	public boolean isTouchedID(int i)
	{
		boolean result = false;
		switch(i)
		{
			case 0:
				if(touchHelper0 != null)
				{
					result = touchHelper0.isTouched;
				}
				break;
			case 1:
				if(touchHelper1 != null)
				{
					result = touchHelper1.isTouched;
				}
				break;
		}
		return result;
		
	}
	
	/**
	 * Only indices 0 and 1 exist; any other index throws.
	 */
	public float getDeltaTouchX(int i)
	{
		return deltaTouchX[i];
	}
	
	public float getDeltaTouchY(int i)
	{
		return deltaTouchY[i];
	}

	/**
	 * Starts a frame's touch read: for each pointer it reports the last pressed entry in its
	 * queue, or the last entry if none is pressed, so a tap whose press and release arrive
	 * together still reads as touched for one frame. Every entry read is marked for removal, and
	 * movement since the previous pressed sample goes into deltaTouch. Example: press at 10, 10
	 * then release gives touched at 10, 10 this frame.
	 */
	public synchronized void lockTouchEvents()
	{
		CTouchHelper myTouch;
		int tCount = -1;
		
		if(touchList0.size()> 0)
		{
			myTouch = null;
			for(CTouchHelper touchItem:touchList0)
			{
				removeTouchHelper0.add(touchItem);
				if(touchItem.isTouched == true)
				{
					myTouch  = touchItem;
				}
			}
			if(myTouch == null)
			{
				myTouch = touchList0.lastElement();
			}
			tCount = touchList0.lastElement().touchCount;
			touchHelper0 = myTouch;
		}
		if(touchList1.size()> 0)
		{
			myTouch = null;
			for(CTouchHelper touchItem:touchList1)
			{
				removeTouchHelper1.add(touchItem);
				if(touchItem.isTouched == true)
				{
					myTouch  = touchItem;
				}
			}
			if(myTouch == null)
			{
				myTouch = touchList1.lastElement();
			}
			if(tCount < touchList1.lastElement().touchCount)
			{
				tCount = touchList1.lastElement().touchCount;
			}
			touchHelper1 = myTouch;
		}
		if(touchHelper0 != null)
		{
			if(touchHelper0.isTouched == true)
			{
				deltaTouchX[0] = touchHelper0.touchX - lastTouchX[0];
				deltaTouchY[0] = touchHelper0.touchY - lastTouchY[0];
				lastTouchX[0] = touchHelper0.touchX;
				lastTouchY[0] = touchHelper0.touchY;
			}
		}
		if(touchHelper1 != null)
		{
			if(touchHelper1.isTouched == true)
			{
				deltaTouchX[1] = touchHelper1.touchX - lastTouchX[1];
				deltaTouchY[1] = touchHelper1.touchY - lastTouchY[1];
				lastTouchX[1] = touchHelper1.touchX;
				lastTouchY[1] = touchHelper1.touchY;
			}
		}
	}
	
	/**
	 * Ends the frame's touch read: each pointer's reported entry becomes its newest queued sample,
	 * the entries read by lockTouchEvents are removed, and the deltas are reset to 0. Samples that
	 * arrived after lockTouchEvents stay queued for the next frame. In the tap example the release
	 * becomes current here, so the following frame sees the finger up.
	 */
	public synchronized void unLockTouchEvents()
	{
		if(touchList0.size() > 0)
		{
			if(touchHelper0 != touchList0.lastElement())
			{
				touchHelper0 = touchList0.lastElement();
			}
			for(CTouchHelper touchItem:removeTouchHelper0)
			{
				touchList0.remove(touchItem);
			}
			removeTouchHelper0.clear();
		}
		if(touchList1.size() > 0)
		{
			if(touchHelper1 != touchList1.lastElement())
			{
				touchHelper1 = touchList1.lastElement();
			}
			for(CTouchHelper touchItem:removeTouchHelper1)
			{
				touchList1.remove(touchItem);
			}
			removeTouchHelper1.clear();
		}
		deltaTouchY[0] = 0;
		deltaTouchY[1] = 0;
		deltaTouchX[0] = 0;
		deltaTouchX[1] = 0;
	}
}
