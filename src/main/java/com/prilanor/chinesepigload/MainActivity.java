/*
 * Runs the game's single activity: it applies store-specific settings, loads content, and drives a
 * small state machine of screens (splash, menu, game, help) through the engine's Update and Draw
 * callbacks. switchGameMode records the previous mode and starts a white fade. Draw then overlays
 * the previous screen, tinted by that fade color, until Update lowers its alpha to zero. Scores
 * and sound settings persist as one-element XML files in private storage; they are read in
 * loadGameData and written by the save methods. A games-services client, built only for
 * EMARKET_ANDROID, handles sign-in, leaderboard display and score submission. An interstitial ad
 * is requested on each entry into play, and sign-in, leaderboard and ad calls are posted to the UI
 * thread.
 */
package com.prilanor.chinesepigload;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.Gravity;

import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.SpriteFont;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xmlpull.v1.XmlSerializer;

public class MainActivity extends GameActivity implements GameListener,GoogleApiClient.OnConnectionFailedListener,GoogleApiClient.ConnectionCallbacks{
	/**
	 * Selects the store build. onCreate branches on it to pick the more-games link, ad unit,
	 * platform tag and sound channels, and only EMARKET_ANDROID builds the games client.
	 */
	public EMARKET market = EMARKET.EMARKET_ANDROID;	
	AdRequest adRequest;
	String MoreGamesLink="http://www.games.example/gameslist.php";
	String MarketLink="market://details?id=com.prilanor.chinesepigload";
	/**
	 * Ad unit id for the interstitial; some store branches in onCreate replace it before
	 * LoadContent passes it to setAdUnitId.
	 */
	String publisherID="YOUR_ADMOB_AD_UNIT_ID_ANDROID";
	enum EMARKET
	{
		EMARKET_AMAZON,
		EMARKET_TSTORE, 	
		EMARKET_ANDROID, 
	    EMARKET_APIT,		
	    EMARKET_JAPANTAIWAN, 		
		EMARKET_SAMSUNGAPP, 	
		EMARKET_BLACKBERRY,
		EMARKET_NOKIAX,
		EMARKET_YANDEX,
		EMARKET_GETJAR
	}
	
	
	/**
	 * Current screen. Update and Draw dispatch on it, and switchGameMode copies the old value into
	 * lastGameMode so the outgoing screen can still be drawn during the fade.
	 */
	public EGMODE GameMode= EGMODE.GMODE_START;
	public EGMODE lastGameMode = EGMODE.GMODE_START;
	/**
	 * Seconds since the last fading mode switch; Update stops adding once it reaches 10, so it
	 * tops out just above 10.
	 */
	public float globalScreenTimer=0.0f;
	/**
	 * Set at the end of loadGameData; lifecycle handlers check it before touching gameLoopScreen
	 * or the music, because those screens are null until then.
	 */
	boolean allGameDataLoaded=false;
	String platform="android";
	SpriteFont stdFont;
	
	
	
	int highScore;
	int lastScore;

	String highScoreString;		
	String lastScoreString;

	InterstitialAd interstitial =null;
	boolean interstitialLoaded=false;
	
	/**
	 * Frame-rate counter: fpsz sums frame times, fpsi counts frames, and fps holds the count from
	 * the last window that ran past one second.
	 */
	float fpsz=0.0f;
	int fpsi=0;
	int fps=0;
	Vector2 fpspos = new Vector2(100,400);
	/**
	 * True when loadGameData found a saved game state and went straight into play.
	 */
	public boolean gameSaved=false;
	
	public void switchGameMode( EGMODE newGameMode)
	{
		// no fade when switching to the same mode or between menu and game
		if( 
				(newGameMode == GameMode)    ||
				(newGameMode == EGMODE.GMODE_MENU && GameMode == EGMODE.GMODE_GAME)  ||
				(GameMode == EGMODE.GMODE_MENU && newGameMode == EGMODE.GMODE_GAME)
				)
		{
		}else
		{
			// A fading switch resets the screen timer and makes the fade color opaque white.
			// Update then lowers all four channels together, and Draw tints the previous screen
			// with that color.
			globalScreenTimer=0.0f;
			defaultSceneColorFadeOut.A = 255;
			defaultSceneColorFadeOut.B = 255;
			defaultSceneColorFadeOut.G = 255;
			defaultSceneColorFadeOut.R = 255;
			
		}
		
		
		// Cleanup for the mode being left: leaving play resets the game loop screen.
		switch( GameMode )
		{
			case GMODE_GAME: 			
				gameLoopScreen.reset();						
			break;
			case GMODE_SPLASHSCREEN:
				if(market == EMARKET.EMARKET_BLACKBERRY)
				{
					gameLoopScreen.tapSound1.play();
				}
			break;
			default:
				break;
		}

		// Setup for the mode being entered: entering play requests a fresh interstitial and
		// restarts the update timer, and entering help prepares the help screen.
		switch( newGameMode )
		{
			
		
			case GMODE_GAME:
					
				loadFullScreenAd();
				resetUpdateTimer();
			break;

			case GMODE_HOWTOPLAY:
				helpScreen.makeReady();
				break;
		
			default:
				break;
		}
		
		// Must run after both switches, because they read the old GameMode.
		lastGameMode = GameMode;
		GameMode = newGameMode;		
	}

	
	

	

	/**
	 * Reads the private file highscore, which saveHighscore writes as a single Hscore element with
	 * decimal highScore and lastScore attributes. An empty attribute leaves its field as it was.
	 * Any failure, such as a missing file on first run or a non-numeric value, resets both scores
	 * and both strings to 0.
	 */
	public void loadHighscore()
	{			
		   try	   
		   {
		        FileInputStream fis = openFileInput("highscore");
				FileInputStream fi = new FileInputStream(fis.getFD());				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();				
				Document dom = builder.parse( fi);				
				Element root = dom.getDocumentElement();
										
				
				String value =root.getAttribute("highScore"); 
				if( value.length() >0 ) highScore = Integer.parseInt(value);
				
				
				value =root.getAttribute("lastScore"); 
				if( value.length() >0 ) lastScore = Integer.parseInt(value);
				
				highScoreString = Integer.toString( highScore);
				lastScoreString = Integer.toString( lastScore);
				
				 fi.close();							    
				 fis.close();
			}				
		   catch (Exception  e)
		   {
			   
			   highScore = 0;
			   lastScore = 0;
			   
		       highScoreString = "0";
			   lastScoreString = "0";
		   }		   		
	}
	
	/**
	 * Submits the game loop screen's score, keeps it as the new high score when it is larger,
	 * stores it as the last score and rewrites the highscore file. For example, with a stored high
	 * of 120 and a game score of 90, the file gets highScore 120 and lastScore 90. Errors are
	 * printed, and the in-memory scores stay updated.
	 */
	public void saveHighscore()
	{
		
		// Sent before the local comparison, so every finished score is submitted, not only new
		// highs; it is dropped when not signed in.
		sendHighscore( gameLoopScreen.score);
		
		if( gameLoopScreen.score > highScore )
		{
			highScore = gameLoopScreen.score;
		}
		
		lastScore = gameLoopScreen.score;
		
		highScoreString = Integer.toString(highScore);
		lastScoreString = Integer.toString(lastScore);
		
		XmlSerializer serializer = Xml.newSerializer();		
		StringWriter writer = new StringWriter();
				
		try
		{		                 	        	
			 // serialize into a string buffer first
			 serializer.setOutput(writer);
			 // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			 serializer.startDocument("UTF-8", true);
			
			 // Element and attribute names must match those that loadHighscore reads.
			 serializer.startTag("", "Hscore");
			 
			 serializer.attribute("", "highScore", highScoreString);				 	
			 serializer.attribute("", "lastScore", lastScoreString);				
			 serializer.endTag("", "Hscore");
			 
			 serializer.endDocument();
						 		 
			 // then write the xml data into the private file
			 FileOutputStream fos = openFileOutput("highscore", Context.MODE_PRIVATE);				 
			 // getBytes uses the platform default charset while the declaration says UTF-8; the
			 // content here is only ASCII names and digits.
			 fos.write(writer.toString().getBytes());			 
			 fos.close();
		 }
		 catch (Exception e)
		 {		      
			 e.printStackTrace();
		 }	
	}
	
	/**
	 * Starts the looping title music unless sound or music is off, and does nothing while it is
	 * already playing. The data source must already be set, which loadGameData does just before
	 * calling this. Errors from prepare or start are printed, not thrown.
	 */
	public void playTitleSong()
	{					
		if( noSound || noMusic )
		{
			return;
		}
		
		try 
		{
			  if (mediaPlayer.isPlaying()==false) 
			  {				  	
				  mediaPlayer.setLooping(true); /* Set looping */													  
				  mediaPlayer.prepare(); /* We must prepare first before we play */					  									
				  mediaPlayer.start();
			  }			    
		} 
		catch (Exception e) 
		{
				e.printStackTrace();
		}	
	}
	
	public void stopTitleSong()
	{
		if (mediaPlayer.isPlaying()==true) 
		{
				mediaPlayer.stop();
		}
	}
	
	    
		/**
		 * Applies store settings and configures the engine's clear color, width scaling and
		 * 2048x1536 native resolution before the base onCreate. It then builds the games client
		 * where available and derives the texture scale factor from the device scale.
		 */
		@Override		
	    public void onCreate(Bundle savedInstanceState) 
		{			
			// Default more-games link; the store branches below may replace it.
			MoreGamesLink = "market://search?q=pub:ExampleStudio";			
			
			
			


			
			switch( market )
			{
				case EMARKET_AMAZON:
					MoreGamesLink = "amzn://apps/android?p="+ this.getPackageName() +"&showAll=1";					
				break;			
				case EMARKET_ANDROID:
					// Only this store shows the license screen at start.
					showLicenseScreenOnStart = true;
				break;				
				case EMARKET_BLACKBERRY:					
					MoreGamesLink = "http://appworld.blackberry.com/webstore/vendor/00000";	
					platform = "blackberry";	
					publisherID = "YOUR_ADMOB_AD_UNIT_ID_BLACKBERRY";
					soundChannels = 8;
					break;
				
				case EMARKET_NOKIAX:					
					publisherID = "YOUR_ADMOB_AD_UNIT_ID_NOKIAX";
					platform = "nokiax";
					MoreGamesLink = "market://details?id=" + getPackageName(); 
					break;
				case EMARKET_YANDEX:					
					publisherID = "YOUR_ADMOB_AD_UNIT_ID_YANDEX";
					platform = "yandex";
					MoreGamesLink = "market://search?q=pub:ExampleStudio";
					break;
				case EMARKET_GETJAR:					
					publisherID = "YOUR_ADMOB_AD_UNIT_ID_GETJAR";
					platform = "getjar";		
					MoreGamesLink = "market://search?q=pub:ExampleStudio";
					break;				
				default:
					break;
			}
									
			
	        setClearColor( 0.38039215686276f, 0.61960784313725f, 0.1568627450980392f, 1.0f);
	        setScaleToWidth( true );
	        setNativeResolution( 2048.0f, 1536.0f );	        	      
	        
	        defaultSceneColorFadeOut = new Color( Color.White );
	        
	        // Registers this activity as the engine listener, so the engine calls back
	        // LoadContent, Update and Draw below.
	        setGameListener( this );
	                
			// Initialize screen / window
	        setContentView(R.layout.main);
	        super.onCreate(savedInstanceState); 			       
	        
	        // SCREEN_ORIENTATION_SENSOR_LANDSCAPE exists only from API level 9, so older devices
	        // keep their default orientation.
	        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) 
	        {
	        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
	        }
	        
	        if( market == EMARKET.EMARKET_ANDROID )
	        {
	        	// The client is built only when Play services report SUCCESS. Otherwise
	        	// mGamesClient stays null, and every sign-in and leaderboard path skips on its
	        	// null check.
	        	int result = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
	        
	        	if ( result == ConnectionResult.SUCCESS) 
	        	{
	        		 mGamesClient = new GoogleApiClient.Builder(this)
	                 .setGravityForPopups(Gravity.TOP | Gravity.CENTER_HORIZONTAL)
	                 .addApi(Games.API).addScope(Games.SCOPE_GAMES)

	                 .addConnectionCallbacks(this)
	                 .addOnConnectionFailedListener(this)
	                 .build();	        		 	        		 		        		  
	        	}	        
	        }
	                
	        // Reads the connection state right after building; onStart starts the connection, and
	        // onConnected sets the flag later.
	        if( mGamesClient != null ) 
	        {
		        signedIn = mGamesClient.isConnected();
		    }
	        
	        
	        // Snaps the device scale down to 8, 4 or 2, keeps values from 1 up to 2 unchanged, and
	        // raises anything below 1 to 1. For example, 5.3 becomes 4 and gives a texture scale
	        // of 0.25; 1.5 stays and gives about 0.667; 0.75 becomes 1 and gives 1.
	        float sc = this.scalefactor;
	        
	        if( sc >= 8.0f )
	        {
	        	sc = 8.0f;
	        }
	        else
	        if( sc >= 4.0f )
	        {
	        	sc = 4.0f;
	        }
	        else
	        if( sc >= 2.0f )
	        {
	        	sc =2.0f;
	        }else
	        if( sc < 1.0f )
	        {
	        	sc = 1.0f;
	        }
	        
	        // EMARKET_BLACKBERRY always uses a scale of 2, so its texture scale is 0.5.
	        if( market == EMARKET.EMARKET_BLACKBERRY )
	        {
	        	sc = 2.0f;
	        }
	        
	        this.textureScaleFactor =  1.0f / sc; 
	        	    
	}

		
	Texture2D backGround;
	CSplashScreen splashScreen;		
	CMenuScreen menuScreen;
	CGameLoopScreen gameLoopScreen;
	CHelpScreen helpScreen;

	
    /**
     * Ad and network setup is posted to the UI thread. The font and splash screen load on the
     * calling thread, and the mode then switches to the splash screen; the other screens come
     * later from loadGameData.
     */
    @Override
    public void LoadContent( final ContentManager Content)
	{	
		
		this.runOnUiThread(new Runnable()		              
    	{
			@Override
            public void run() 
			{
				boolean wifiConnected = false;
				boolean mobileConnected = false;
				
				// The engine's static listener is this activity, registered in onCreate.
				MainActivity mainGame= (MainActivity) GameActivity.listener;
				
				AdRequest.Builder adb = new AdRequest.Builder();
				// Built once here and reused by every loadFullScreenAd call. It is assigned before
				// interstitial, so a non-null interstitial means the request exists.
				adRequest = adb.build();							
				
				interstitial = new InterstitialAd(mainGame);
				interstitial.setAdUnitId(publisherID);
				
				interstitial.setAdListener(new AdListener() {

					@Override
					public void onAdLoaded() {
						// Only sets the flag; showFullScreenAd checks isLoaded itself and clears
						// this flag when it shows the ad.
						interstitialLoaded=true;
					}

					@Override
					public void onAdClosed() {
					}

					
				});
				
				try
				{
					// Either network type counts. getNetworkInfo returns null for a type the
					// device lacks, which counts as disconnected.
					ConnectivityManager connMgr = (ConnectivityManager) mainGame.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo wifiInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
					NetworkInfo mobileInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					wifiConnected = wifiInfo == null ? false : wifiInfo.isConnected();
					mobileConnected = mobileInfo == null ? false : mobileInfo.isConnected();
					
					if (wifiConnected == true || mobileConnected == true) 
			        {
			        	// Stays 0 if the file is missing, and read gives -1 for an empty file, so
			        	// only a stored byte of 1 skips the first-start block.
			        	int i=0;
			        	
				        try
				        {
				        	FileInputStream fis = openFileInput("firstStart");
				        	i = fis.read();
				        	fis.close();
				        }catch (Exception e){}  						            
			            
						// first start with a network: mark it, notify the news server once and sign in
						if( i != 1  )
						{   	
							try
							{
								// The mark is written before the request goes out, so a failed
								// request is not retried on later starts.
								FileOutputStream fos = openFileOutput("firstStart", Context.MODE_PRIVATE);
								fos.write( 1 );
								fos.close();
								
								Thread myNewThread = new Thread(new Runnable()
								{							
									public void run() 
									{
										try
										{ 
											// Evaluated inside the anonymous Runnable, so getClass
											// is that inner class, which shares this activity's
											// package.
											String packageName =  this.getClass().getPackage().getName();
											// Fire-and-forget GET: the response is ignored and
											// errors are swallowed. It runs on its own thread so
											// the UI thread does not wait on the network.
											String request = "http://www.games.example/client/news.php?platform="+platform+"&game="+packageName+"&language="+language+"&clientNewsId=0";										
							      			HttpClient httpClient = new DefaultHttpClient();			      			
							      			HttpGet request2 = new HttpGet( request );				      		
							      			httpClient.execute(request2);
							      			httpClient.getConnectionManager().shutdown();
										}
										catch(Exception e )
										{}						
									}  
								});							
								myNewThread.start();							
							     
							}catch (Exception e){}  	
							
							// Sign-in is started automatically only on this first networked start;
							// later starts rely on onStart connecting the client.
							signIn();
				        }  	         
					}			
				}catch( Exception e )
				{}
				
	        }
      	});    					
	
	   stdFont = SpriteFont.loadSpriteFont( this, Content, "fonts/stdFont");		

	   splashScreen = new CSplashScreen( this );
	   splashScreen.LoadContent(Content);

	  // Coming from GMODE_START this is a fading switch. Draw has no overlay case for GMODE_START,
	  // so only the splash screen shows while the alpha falls.
	  switchGameMode( EGMODE.GMODE_SPLASHSCREEN );    
	}
   /**
    * Saves the game state whenever content is loaded. During play it also records the score and
    * raises the pause flag.
    */
   @Override
   protected void onPause() 
   {
   	super.onPause();   
    
   	if( allGameDataLoaded == true )
   	{
   		gameLoopScreen.saveGameState();	   	   	
   		if( GameMode == EGMODE.GMODE_GAME )
   		{
   			saveHighscore();  
   			gameLoopScreen.showPause=true;
   		}
   	}
   	
   }
	
   @Override
   protected void onResume()
   {
		   super.onResume();
		   hideBar();
   }
    
   /**
    * Once content is loaded, music follows window focus: gaining focus restarts it and hides the
    * bar, and losing focus stops it and raises the pause flag, even outside play.
    */
   @Override
   public void onWindowFocusChanged(boolean hasFocus) 
   {
	super.onWindowFocusChanged(hasFocus);
	   if( hasFocus ) 
	   {		  
	  		if( allGameDataLoaded == true )
	  		{
	  			playMusic();
	  		}	  		
	   	   hideBar();
	   }
	   else
	   {		   
		   if( allGameDataLoaded == true )
	  		{
			   stopMusic();			   
			   gameLoopScreen.showPause=true;
	  		}
	   }
   }
   
    /**
     * Fade tint shared by switchGameMode, Update and Draw. Its four channels always move together,
     * so A alone tells whether a fade is running.
     */
    Color defaultSceneColorFadeOut;
    @Override
    public void showBuyDialog()
    {}
    @Override
    public void createBuyDialog()
    {}    
    
	/**
	 * Called once per fade, when its alpha reaches zero; only the help screen is released here,
	 * through goSleep.
	 */
	public void onPreviouseScreenDisappeared()	          
    {   
		switch( lastGameMode )	
	    {
			 case GMODE_HOWTOPLAY:	                				 
				 helpScreen.goSleep();
				 break;			
			default:
				break;
	    }    
	}      

    /**
     * Advances the frame counter and the fade, then updates only the screen for the current mode.
     */
    @Override	
	public void Update( float time)	
    {    	   	    	    	   	
 	   	fpsz += time;
	   	fpsi++;
	   	if( fpsz > 1.0f )
	   	{
	   		fpsz=0.0f;
	   		fps = fpsi;
	   		fpsi = 0;
	   	}
	   	
    	double alphaout;
    	// Fade speed is 700 alpha units per second. At 60 frames per second each frame removes
    	// about 11.7, so a full fade from 255 lasts about 0.36 s.
    	double fadetime = 70*10*time;
    	   	
    	if( this.globalScreenTimer < 10.0f )
    	{
    		this.globalScreenTimer+=time;
    	}
    	
    	alphaout = defaultSceneColorFadeOut.A;
    	if( alphaout > 0.0  )
    	{
    			alphaout -= fadetime;
    			    			
    			// Checked before clamping. The next frame sees A at 0 and skips this block, so the
    			// callback fires once per fade.
    			if( alphaout <= 0.0 )
    			{
    				onPreviouseScreenDisappeared();
    			}
    			
    			if( alphaout >= 255 )
    			{
    				defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R = 255;
    			}
    			else
    			if( alphaout <= 0.0 )
    			{
    				defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R = 0;
    			}else
    			{
    				defaultSceneColorFadeOut.A = defaultSceneColorFadeOut.B = defaultSceneColorFadeOut.G = defaultSceneColorFadeOut.R = (int)alphaout;
    			}
    	}
    	    	    	 	
 		switch( GameMode )	
 		{		
 	        case GMODE_GAME:	        	            	        	
 	        	gameLoopScreen.update( time);	                
 	            break;
 	          	        
 	        case GMODE_MENU:	        		        		        
	        	menuScreen.update(time);
 	            break;        	            
 	      	            
 	       case GMODE_HOWTOPLAY:	        		        		        
	       		helpScreen.update(time);
	            break; 	        	     
 	    	                        
	        case GMODE_SPLASHSCREEN:
	        	splashScreen.update(time);
 	            break;        	
	        default:
	            break;
	     }
 		
 		
    }

	/**
	 * Draws the current screen untinted. While the fade alpha is above zero, it then draws the
	 * previous screen on top, tinted with the fade color, so the old screen fades out over the new
	 * one.
	 */
	@Override
	public void Draw()
	{
	    switch( GameMode )	
	    {
	        case GMODE_GAME:                 
	            gameLoopScreen.draw( Color.White	);
	            break;	                     
	                               	             
	        case GMODE_MENU: 
	        	menuScreen.draw( Color.White	);
	   			break;

	        case GMODE_HOWTOPLAY:
	        	helpScreen.draw( Color.White);
	   			break;			 			
	   			
	        case GMODE_SPLASHSCREEN:
	        	splashScreen.draw( Color.White	);	                                                            
	            break;                   
	        default:
	            break;
	     }
	    
	    if( defaultSceneColorFadeOut.A > 0 )
	    {
	    	switch( lastGameMode	 )
	    	{
	    		case GMODE_GAME:
	    			gameLoopScreen.draw( defaultSceneColorFadeOut);
	    			break;
	    	
		        case GMODE_MENU: 
		        	menuScreen.draw( defaultSceneColorFadeOut);
		   			break;		        
		  
		        case GMODE_HOWTOPLAY:
		        	helpScreen.draw( defaultSceneColorFadeOut);
		   			break;			
		   			
		        case GMODE_SPLASHSCREEN:
		        	splashScreen.draw( defaultSceneColorFadeOut);
		            break;                  
		        default:
		            break;
	    	}
	    }	 		    
  	}
	

	
	
	/**
	 * Reads noSound and noMusic from the private ConfigData file written by saveConfig.
	 * parseBoolean gives false for anything other than true in any letter case, so an absent
	 * attribute turns its flag off. A missing or unreadable file leaves both flags unchanged.
	 */
	public void loadConfig()
	{			
		   try	   
		   {
		        FileInputStream fis = openFileInput("ConfigData");
				FileInputStream fi = new FileInputStream(fis.getFD());				
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder builder = factory.newDocumentBuilder();				
				Document dom = builder.parse( fi);				
				Element root = dom.getDocumentElement();
				String value;
									
				value =root.getAttribute("noSound"); 
				if( value != null ) noSound = Boolean.parseBoolean( value );
						
				value =root.getAttribute("noMusic"); 
				if( value != null ) noMusic = Boolean.parseBoolean( value );
												
				 fi.close();							    
				 fis.close();
			}				
		   catch (Exception  e)
		   {						   
		   }					
	}
		
	/**
	 * Writes the current sound and music flags under the element and attribute names that
	 * loadConfig reads; failures are silently ignored.
	 */
	public void saveConfig()
	{				
		XmlSerializer serializer = Xml.newSerializer();		
		StringWriter writer = new StringWriter();
				
		try
		{		                 	        	
			 // serialize into a string buffer first
			 serializer.setOutput(writer);
			 // Write <?xml declaration with encoding (if encoding not null) and standalone flag (if standalone not null)
			 serializer.startDocument("UTF-8", true);
			
			 serializer.startTag("", "ConfigData");
								 					 
			 serializer.attribute("", "noSound", Boolean.toString( noSound ));
			 serializer.attribute("", "noMusic", Boolean.toString( noMusic ));
			
			 serializer.endTag("", "ConfigData");
			 
			 serializer.endDocument();
						 		 
			 // then write the xml data into the private file
			 FileOutputStream fos = openFileOutput("ConfigData", Context.MODE_PRIVATE);				 
			 fos.write(writer.toString().getBytes());			 
			 fos.close();
		 }
		 catch (Exception e)
		 {		      		
		 }
	}
		
	/**
	 * Loads config and scores first, so playTitleSong sees the noMusic flag. It then sets the
	 * music source, builds the remaining screens and picks the starting mode from the saved game
	 * state. allGameDataLoaded is set last, once every screen exists.
	 */
	public void loadGameData()
	{							
		backGround = Content.LoadTexture2D("gfx/background");	             
	                  	                    	
		loadConfig();		
		loadHighscore();
					
		try
		{						  
			 AssetFileDescriptor descriptor = getAssets().openFd("0.mp3");
			 FileDescriptor fd = descriptor.getFileDescriptor();
			 				
			 // The start offset and length select this asset's bytes within the descriptor, which
			 // may cover more than the asset.
			 mediaPlayer.setDataSource(fd, descriptor.getStartOffset(), descriptor.getLength());
			 descriptor.close();			    			        
		}
		catch (Exception e) 
		{					
			e.printStackTrace();
		}					
		
		playTitleSong();				
		
	   
		menuScreen = new CMenuScreen( this );
		menuScreen.LoadContent(Content);
		
		gameLoopScreen = new CGameLoopScreen( this );
		gameLoopScreen.LoadContent(Content);	
		
		helpScreen = new CHelpScreen( this );
		helpScreen.LoadContent(Content);	
		
		// A saved game resumes straight into play; otherwise the menu opens.
		gameSaved = gameLoopScreen.loadGameState();
		if( gameSaved == true )
		{
			switchGameMode( EGMODE.GMODE_GAME);	
		}else
		{
			switchGameMode( EGMODE.GMODE_MENU);	
		}
	
		allGameDataLoaded=true;            	         	
	}				
    
    
    /**
     * Stays null unless onCreate built it, and every use below checks for null first.
     */
    GoogleApiClient mGamesClient = null;      
    /**
     * Request codes for startActivityForResult: onActivityResult ignores RC_UNUSED and reconnects
     * after a successful RC_RESOLVE.
     */
    static final int RC_UNUSED = 5001;	
	static final int   RC_RESOLVE = 9001;
	
	/**
	 * userSignIn marks a sign-in the player started, which alone lets onConnectionFailed launch a
	 * resolution; signedIn gates leaderboard display and score submission.
	 */
	boolean userSignIn=false;	
	boolean signedIn=false;
	
	/**
	 * Posted to the UI thread: a connected client is reconnected, otherwise connect starts, and
	 * the outcome arrives in onConnected or onConnectionFailed.
	 */
	public void signIn() 
	{
		this.runOnUiThread(new Runnable()		              
		  	{
				  @Override
				  public void run() 
				  {
				    
					  if( mGamesClient != null )
			    	  {
						  userSignIn= true;	  
						  if (mGamesClient.isConnected()) 
						  {
				            mGamesClient.reconnect();
				        } 
				        else 
				        { 
				        	mGamesClient.connect();
				        		
				        }			    	  
			    	  }
			      }
			});
	}
	
	/**
	 * Connects for the activity's visible lifetime. A failure here opens no resolution, because
	 * userSignIn is false unless signIn ran.
	 */
	@Override
	public void onStart() 
	{
		  super.onStart();
		  if( mGamesClient != null ) mGamesClient.connect();
	}
	
	@Override
	public void onStop() 
	{
	  super.onStop();
	  if( mGamesClient != null ) mGamesClient.disconnect();
	}

	/**
	 * Opens the leaderboard screen named by the leaderboard string resource, but only when signed
	 * in; otherwise nothing happens.
	 */
	public void showHigscore()
	{
		 this.runOnUiThread(new Runnable()		              
	  	{		  
		  @Override            
		    public void run() 
		    {
			  if( mGamesClient != null && signedIn == true )
		    	{
			      startActivityForResult( Games.Leaderboards.getLeaderboardIntent( mGamesClient, getString(R.string.leaderboard)),
			              RC_UNUSED);	       		        
		    	}		    
		    }
	  	});	
	}

	@Override
	public void onActivityResult(int requestCode, int responseCode,
	        Intent intent) 
	{
	    super.onActivityResult(requestCode, responseCode, intent);

	    switch (requestCode) 
	    {
	        case RC_UNUSED:
	            break;
	        case RC_RESOLVE:
	            // If the error resolution was not successful we should not resolve further.
	            if (responseCode == Activity.RESULT_OK ) 
	            {            	
	            	 if( mGamesClient != null ) 
	            	 {
	            		 mGamesClient.connect();
	            	 }
	            } 	           
	            
	            break;
	    }	  	    
	}

	/**
	 * Any failure clears signedIn. A resolution opens only for a player-started sign-in, and
	 * userSignIn is then cleared, so a further failure after the reconnect in onActivityResult
	 * opens no second one.
	 */
	@Override
	public void onConnectionFailed(ConnectionResult result) 
	{
		signedIn=false;

		// only try to resolve the failure when the user asked to sign in
		if( userSignIn == true )
		{
	       
	        if (result.hasResolution()) {
	            try 
	            {	                
	                result.startResolutionForResult(this, RC_RESOLVE);
	            } catch (IntentSender.SendIntentException e) 
	            {
	            	e.printStackTrace();
	            } 	        		
	        }
	        
	        userSignIn=false;
		}	        
	   
	}
	
	/**
	 * Submits to the leaderboard only when signed in; otherwise the score is dropped, not queued.
	 */
	public void sendHighscore( int score)
	{
		 if( mGamesClient != null && signedIn == true )
	    	{
			Games.Leaderboards.submitScore(mGamesClient,getString(R.string.leaderboard),score);	  
	    	}				
	}

	@Override
	public void onConnected(Bundle connectionHint) 
	{
		signedIn = true;	
	}
	
	@Override
	public void newSufaceCreated() 
	{}

	@Override
	public void onConnectionSuspended(int cause) 
	{}

	/**
	 * Clears signedIn when the engine reports a surface change, so leaderboard calls stop until
	 * onConnected runs again.
	 */
	@Override
	public void surfaceChanged() 
	{
		signedIn=false;
	}
	
	/**
	 * Shows the interstitial only when it exists and reports loaded; the check uses isLoaded on
	 * the UI thread, not the interstitialLoaded flag.
	 */
	public void showFullScreenAd()
	{
		this.runOnUiThread(new Runnable()		              
		    	{
		            @Override            
		            public void run() 
		            {		  
		            	if( interstitial != null && interstitial.isLoaded() )
		            	{
		            		interstitialLoaded=false;
		            		interstitial.show();
		            	}		            	
		            }
		    	});		
	}
	
	/**
	 * Requests a new interstitial on every switch into play. Before LoadContent's UI runnable has
	 * created the ad, this does nothing.
	 */
	public void loadFullScreenAd()
	{
		if( interstitial != null )
		{
	      this.runOnUiThread(new Runnable()		              
	    	{
	 
	            @Override
	            public void run() 
	            {		            	
	            	if( interstitial != null )
	            	{
	            		interstitial.loadAd(adRequest);
	            	}		            	            	
	            }	        	
	    	});
		}
	}
	
}
