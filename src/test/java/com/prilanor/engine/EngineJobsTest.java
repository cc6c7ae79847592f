/*
 * The tests build on EngineHost: most call start(), which runs the game into its menu, then drive
 * one engine area through the activity a. Results are read back through drawn() and image(),
 * through Robolectric shadows of the sound pool, sensors, vibrator and dialogs, or through files
 * the test wrote with sd(). GameActivity.onSDCard is static and is switched on so that loaders
 * read the files the test wrote; EngineHost.restore resets it, the time zone and the proxy after
 * each test. filesAndData builds its own Host, because the expansion file has to exist before the
 * activity is created.
 */
package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prilanor.chinesepigload.EGMODE;
import com.prilanor.chinesepigload.MainActivity;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowVibrator;
import org.w3c.dom.Element;

/** The engine's jobs, each driven through the started game. */
@RunWith(RobolectricTestRunner.class)
public class EngineJobsTest extends EngineHost
{
	/** Drawing on a half-size screen: textures load at half resolution but keep their logical size. */
	@Test
	@Config(qualifiers = "w1024dp-h768dp-land-mdpi")
	public void drawing() throws Exception
	{
		start();
		// The qualifiers give a 1024 by 768 mdpi landscape screen, and the engine derives the
		// scale factor 0.5 from it.
		assertEquals(0.5f, a.textureScaleFactor, 0);
		List<Sprite> menu = drawn(a::Draw);
		Sprite play = image(menu, "gfx/buttonPlay");
		assertEquals(176, play.x, 0);
		assertEquals(726, play.y, 0);
		assertEquals(1, play.scaleX, 0);
		Sprite score = null;
		// The loop keeps the last Font command, so score is the last string the menu draws.
		for (Sprite s : menu)
			if (s.type == Sprite.EType.Font)
				score = s;
		assertEquals("0", score.string);
		assertEquals(32, score.spriteFont.Height);
		// the moped behind the menu runs through the frames its files.txt lists
		Set<String> frames = new HashSet<>();
		// Each frame is at least 10 ms after the one before, over 300 ms for all 30, so the
		// animation can reach every frame; the set drops repeats.
		for (int i = 0; i < 30; i++)
		{
			host.frame();
			Thread.sleep(10);
			frames.add(image(drawn(a::Draw), "gfx/moped/").texture.file);
		}
		assertEquals(Set.of("gfx/moped/1.png", "gfx/moped/2.png", "gfx/moped/3.png"), frames);
		// a vector turned a quarter in place
		Vector2 v = new Vector2(1, 0);
		// The same vector is passed as source and target, so the rotation must read both
		// components before writing either: (1, 0) turned by pi/2 gives (0, 1), within 1e-6 for
		// float rounding.
		MathHelper.rotateVector2((float) Math.PI / 2, v, v);
		assertEquals(0, v.X, 1e-6);
		assertEquals(1, v.Y, 1e-6);
	}

	@Test
	public void soundAndMusic() throws Exception
	{
		start();
		File wav = sd("snd/beep.wav", asset("snd/tap1.wav"));
		// onSDCard is on only while the sound is built, so CSound takes its file from the SD card
		// path; playing afterwards still uses that path.
		GameActivity.onSDCard = true;
		CSound beep = new CSound(a, "snd/beep");
		GameActivity.onSDCard = false;
		assertTrue(beep.play() > 0);
		assertTrue(shadowOf(a.soundPool).wasPathPlayed(wav.getPath()));
		shadowOf(a.soundPool).clearPlayed();
		// With noSound set, play returns -1 and nothing reaches the pool.
		a.noSound = true;
		assertEquals(-1, beep.play());
		assertFalse(shadowOf(a.soundPool).wasPathPlayed(wav.getPath()));
		JavaSoundPool pool = new JavaSoundPool(4, a);
		pool.play(pool.load(a, wav.getPath(), true), 0.5f);
		assertTrue(shadowOf(pool.pool).wasPathPlayed(wav.getPath()));

		a.noSound = false;
		// Loading music does not start it; only playMusic does, and noMusic makes playMusic do
		// nothing.
		a.loadMusic("0");
		assertFalse(a.mediaPlayer.isPlaying());
		a.playMusic();
		assertTrue(a.mediaPlayer.isPlaying());
		a.stopMusic();
		assertFalse(a.mediaPlayer.isPlaying());
		a.noMusic = true;
		a.playMusic();
		assertFalse(a.mediaPlayer.isPlaying());
	}

	/**
	 * Timeline 0 moves the 64 by 40 image from (0, 0) to (100, -60) and turns it 90 degrees over
	 * 1000 ms; its object_ref has bone 0 as parent, which timeline 1 puts at (300, -200).
	 */
	static final String SCML = "<spriter_data><folder id='0'><file id='0' name='1.png' width='64' height='40' pivot_x='0.5' pivot_y='0.5'/></folder>"
			+ "<entity id='0'><animation id='0' name='move' length='1000'><mainline><key id='0'><bone_ref id='0' timeline='1' key='0'/>"
			+ "<object_ref id='0' parent='0' timeline='0' key='0'/></key></mainline>"
			+ "<timeline id='0'><key id='0'><object folder='0' file='0' x='0' y='0'/></key>"
			+ "<key id='1' time='1000'><object folder='0' file='0' x='100' y='-60' angle='90'/></key></timeline>"
			+ "<timeline id='1'><key id='0'><bone x='300' y='-200'/></key></timeline></animation></entity></spriter_data>";

	/** One image moved and turned between two keys, under a bone. */
	@Test
	public void spriter() throws Exception
	{
		start();
		sd("gfx/move.scml", SCML);
		CSpriterAnim anim = new CSpriterAnim();
		anim.load("gfx/move.scml");
		anim.play(0);
		anim.update(0.5f);
		// halfway: (50, -30) turned 45 degrees, under the bone at (300, -200), the entity at (100, 600)
		Sprite s = drawn(() -> anim.draw(100, 600)).get(0);
		assertEquals("gfx/1", s.texture.file);
		// Traced: (50, -30) + (300, -200) + 100 gives x 450; Spriter's y points up, so y is 600 -
		// (-30 - 200) = 830, and its counterclockwise 45 is drawn as -45.
		assertEquals(450, s.x, 1);
		assertEquals(830, s.y, 1);
		assertAngle(-45, s.angle);
		// With looping off, 0.5 + 1.0 + 0.3 = 1.8 s passes the 1 s length, and the last key holds:
		// (400, -260) gives x 500, y 860 and angle -90.
		anim.setLoop(false);
		anim.update(1.0f);
		anim.update(0.3f);
		s = drawn(() -> anim.draw(100, 600)).get(0);
		assertEquals(500, s.x, 1);
		assertEquals(860, s.y, 1);
		assertAngle(-90, s.angle);
	}

	/** Copies game images onto the SD card. */
	static void sdAssets(String... names) throws Exception
	{
		for (String n : names)
			sd(n, asset(n));
	}

	@Test
	public void layout() throws Exception
	{
		start();
		// The switch goes on before anything is written or loaded, so the layout, its include and
		// its images are all read from the SD card.
		GameActivity.onSDCard = true;
		sdAssets("gfx/1.png", "gfx/2.png", "gfx/moped/1.png", "gfx/moped/2.png", "gfx/moped/3.png", "fonts/stdFont.png");
		sd("lay/main.xml", "<layout><image name='Logo' source='gfx/1' left='100' top='50'/><media name='moped' source='gfx/moped' fps='10'/>"
				+ "<text name='title' font='fonts/stdFont' text='Hi' left='10' top='20'/><include source='lay/sub.xml'/></layout>");
		sd("lay/sub.xml", "<layout><image name='star' source='gfx/2' left='5' top='6'/></layout>");
		CLayoutObjXNA root = new CLayoutObjXNA(a);
		root.load("lay/main.xml", 0, 0, 1, 1);
		// The file names the image Logo, so the lookup by "logo" matches regardless of case.
		CLayoutObjXNA logo = root.getObjByName("logo"), moped = root.getObjByName("moped"), title = root.getObjByName("title");
		assertEquals(64, logo.Width);
		assertEquals(512, moped.Width);
		SpriteFont font = a.Content.LoadSpriteFont("fonts/stdFont");
		// A text's width is the sum of its characters' widths in the font.
		assertEquals(font.charWidth['H'] + font.charWidth['i'], title.Width);
		assertNotNull(root.getObjByName("star"));

		// a listener is not told to dispose what is only updated
		List<String> told = new ArrayList<>();
		root.setListener((CLayOutObjListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {CLayOutObjListener.class},
				(p, m, args) ->
				{
					told.add(m.getName());
					return null;
				}));
		// At 10 fps, 0.15 s passes one frame boundary, which is why moped/2.png is drawn below
		// rather than 1.png.
		root.updateAll(0.15f);
		assertFalse(told.contains("dispose"));
		root.addOffset(root, 40, -10);
		List<Sprite> sprites = drawn(() -> root.drawAll(Color.White));
		Sprite s = image(sprites, "gfx/1");
		// An image is drawn at its centre: left 100 plus offset 40 plus 32, half of its 64 width;
		// y adds 20 in the same way.
		assertEquals(100 + 40 + 32, s.x, 0);
		assertEquals(50 - 10 + 20, s.y, 0);
		// The moped frame is centred the same way: offset 40 plus half of its 512 width, with left
		// 0.
		assertEquals(40 + 256, image(sprites, "gfx/moped/2.png").x, 0);
		// The included layout's image gets the root's offset too.
		assertEquals(5 + 40 + 32, image(sprites, "gfx/2").x, 0);
		Sprite text = sprites.stream().filter(t -> t.type == Sprite.EType.Font).findFirst().get();
		assertEquals("Hi", text.string);
		// Text is placed by its corner, not its centre: x = 10 + 40, y = 20 - 10.
		assertEquals(50, text.x, 0);
		assertEquals(10, text.y, 0);
	}

	static void key(GameActivity a, int device, int action, int code)
	{
		// The device id, the seventh argument, is what routes the key to the pad or remote
		// registered with the same deviceID.
		a.dispatchKeyEvent(new KeyEvent(0, 0, action, code, 0, 0, device, 0));
	}

	/** A game pad, a TV remote, the accelerometer, vibration and the Back key. */
	@Test
	public void input() throws Exception
	{
		start();
		GamePadState pad = new GamePadState();
		pad.deviceID = 5;
		a.gameContollers.add(pad);
		RemoteState remote = new RemoteState();
		remote.deviceID = 6;
		a.remoteContollers.add(remote);
		key(a, 5, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
		key(a, 6, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT);
		host.frame();
		assertTrue(a.currentGamePadState[0].isButtonPressed(GamePadState.BUTTON_A));
		assertTrue(a.currentRemoteState[0].isButtonPressed(RemoteState.BUTTON_DPAD_LEFT));
		// The common state merges every device, so the remote's DPAD_LEFT shows up as the pad
		// button DPAD_LEFT.
		assertTrue(a.currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A));
		assertTrue(a.currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_DPAD_LEFT));
		key(a, 5, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A);
		host.frame();
		assertFalse(a.currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_A));
		// After the release and one frame, the previous state still holds A, one frame behind the
		// current one.
		assertTrue(a.previousGamePadState[0].isButtonPressed(GamePadState.BUTTON_A));

		SensorManager sensors = (SensorManager) a.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		// The sensor is added first, so the game finds an accelerometer when it registers for one.
		a.initAccelerometer();
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 9}).build());
		// a phone (natural orientation portrait) held in landscape gives its axes as they are
		assertEquals(1, a.getAccelerationOnXAxis(), 0);
		assertEquals(2, a.getAccelerationOnYAxis(), 0);
		assertEquals(9, a.getAccelerationOnZAxis(), 0);
		// a device whose natural orientation is landscape: its x axis is the screen's y
		((GameActivity) a).mNaturalOrientation = 0;
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] {1, 2, 9}).build());
		// Traced with the values (1, 2, 9): the screen's x is the device's y, 2, and the screen's
		// y is the device's x negated, -1.
		assertEquals(2, a.getAccelerationOnXAxis(), 0);
		assertEquals(-1, a.getAccelerationOnYAxis(), 0);

		a.initVibrator();
		a.vibrate(120);
		ShadowVibrator vibrator = shadowOf(a.vibrator);
		assertTrue(vibrator.isVibrating());
		assertEquals(120, vibrator.getMilliseconds());

		// Back from the menu finishes the activity.
		host.back();
		assertTrue(a.isFinishing());
	}

	/** The game with its data (and some more) in an expansion file. */
	public static class ZipGame extends MainActivity
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			// The flag is set before super.onCreate, so the base class reads its data from the zip
			// during creation.
			dataIsInZip = true;
			super.onCreate(savedInstanceState);
		}
	}

	/** XML documents, and the game's data, a texture, a text and a sound from an expansion file. */
	@Test
	public void filesAndData() throws Exception
	{
		ShadowEnvironment.addExternalDir("ext");
		File obb = new File(RuntimeEnvironment.getApplication().getObbDir(), "main.1.com.prilanor.chinesepigload.obb");
		obb.getParentFile().mkdirs();
		byte[] wav = asset("snd/tap2.wav");
		// Every entry is STORED, so each one's bytes sit uncompressed inside the obb file.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb)))
		{
			for (String dir : new String[] {"fonts", "gfx", "snd"})
				putAssets(zip, dir);
			put(zip, "extra/pic.png", png(8, 6));
			put(zip, "extra/note.txt", "from the expansion file\n".getBytes());
			put(zip, "extra/beep.wav", wav);
		}
		// This is the same zone as start(), which skips the consent screen; start() itself would
		// build a plain MainActivity.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		Host<ZipGame> zipHost = new Host<>(ZipGame.class);
		ZipGame game = zipHost.activity;
		zipHost.run(0.3f);
		// Reaching the menu shows that the fonts, images and sounds loaded from the expansion
		// file.
		assertEquals(EGMODE.GMODE_MENU, game.GameMode);
		assertEquals(8, game.Content.LoadTexture2D("extra/pic").Width);
		assertEquals("from the expansion file\n", game.readTextFile("extra/note"));
		AssetFileDescriptor[] loaded = new AssetFileDescriptor[1];
		// The overridden load keeps the descriptor it is given and returns sound id 1 without
		// loading anything.
		game.soundPool = new SoundPool(4, 3, 0)
		{
			@Override
			public int load(AssetFileDescriptor afd, int priority)
			{
				loaded[0] = afd;
				return 1;
			}
		};
		new CSound(game, "extra/beep");
		// The descriptor's offset and length must frame the wav's exact bytes within the obb,
		// which works only because the entry is stored and not compressed.
		int start = (int) loaded[0].getStartOffset();
		assertTrue(Arrays.equals(wav, Arrays.copyOfRange(Files.readAllBytes(obb.toPath()), start, start + (int) loaded[0].getLength())));

		GameActivity.onSDCard = true;
		sd("levels/2.xml", "");
		sd("levels/1.xml", "");
		// The files were written in the order 2 then 1, yet the list comes back sorted by name.
		assertEquals(List.of("1.xml", "2.xml"), game.getFileList("levels"));

		xmlDocWriter w = MiscHelper.startDoc("save", "Save");
		MiscHelper.writeAttribute(w, "level", "3");
		MiscHelper.startElement(w, "pig");
		MiscHelper.writeAttribute(w, "colour", "pink");
		MiscHelper.endElement(w, "pig");
		MiscHelper.endDoc(w, "save", "Save");
		xmlDoc doc = MiscHelper.openDoc("save");
		Element root = MiscHelper.loadDoc(doc);
		assertEquals(3, MiscHelper.parseIntegerOfElementAttribute(root, "level"));
		assertEquals("pink", MiscHelper.getElementsByTagName(root, "pig").get(0).getAttribute("colour"));
		MiscHelper.closeOpenDoc(doc);
		// Opening a document that was never written gives null.
		assertNull(MiscHelper.openDoc("nothing"));
	}

	/** News from the studio's server, banner ads, links. */
	@Test
	public void studioServices() throws Exception
	{
		start();
		List<String> requests = new ArrayList<>();
		// The body sits in a one-element array so a test could swap the answer; every request's
		// URI is appended to requests.
		serveNews(new String[] {"<news><id>7</id><content>A new game!</content></news>"}, requests);
		online(a, true);
		assertEquals(7, a.readNews("android"));
		a.showNews();
		assertEquals("A new game!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Requests sent to a proxy carry the whole URL, which is why the recorded URI starts with
		// the news host and has platform=android.
		assertTrue(requests.get(0).startsWith("http://news.example/client/news.php?platform=android&game="));

		FrameLayout banner = new FrameLayout(a);
		banner.addView(new View(a));
		a.adMView = banner;
		a.adIsThere = true;
		a.rl.addView(banner);
		a.hideAd();
		// The end of the hide animation is signalled by hand; the banner leaves its parent only
		// after the next frame.
		a.onAnimationEnd(banner.getChildAt(0).getAnimation());
		host.frame();
		assertNull(banner.getParent());
		a.showAd();
		// showAd attaches the banner to rl again.
		assertSame(a.rl, banner.getParent());

		a.openUrl("http://www.studio.example/games");
		// openUrl starts an ACTION_VIEW intent carrying the URL unchanged.
		Intent link = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals("http://www.studio.example/games", link.getDataString());
	}
}
