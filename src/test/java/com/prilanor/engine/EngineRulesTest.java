package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.util.Pair;

import host.Host;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules the engine's jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class EngineRulesTest extends EngineHost
{
	@Test
	public void bitmapFontsIniAndXml() throws Exception
	{
		start();
		GameActivity.onSDCard = true;
		// .ini: a 16x16 grid of characters, widths by character code, lines ending in CR LF
		StringBuilder ini = new StringBuilder("[Char Widths]\r\n");
		for (int c = 0; c < 256; c++)
			ini.append(c).append('=').append(c == 'A' ? 20 : c == 'B' ? 12 : 0).append("\r\n");
		sd("fonts/grid.ini", ini.toString());
		sd("fonts/grid.png", asset("fonts/stdFont.png"));
		SpriteFont grid = a.Content.LoadSpriteFont("fonts/grid");
		// A second load under another case gives the same object, so fonts are cached by name
		// regardless of case.
		assertSame(grid, a.Content.LoadSpriteFont("FONTS/Grid"));
		// The line height is one grid cell, 512 / 16 = 32.
		assertEquals(32, grid.Height);
		// 'A' (65) is in row 4, column 1 of the grid
		assertEquals(32 / 512f, grid.mTexBuffer['A'].get(0), 0);
		// u = 1 * 32 / 512 and v = 4 * 32 / 512, so the cells are 32 pixels in a 512-pixel
		// texture.
		assertEquals(128 / 512f, grid.mTexBuffer['A'].get(1), 0);
		// The widest line sets X, with "AB" at 20 + 12 = 32, and Y is two lines of 32.
		assertEquals(32, grid.MeasureString("AB\nA").X, 0);
		assertEquals(64, grid.MeasureString("AB\nA").Y, 0);
		// .xml: a rectangle and width for each character; the line is as high as the tallest
		sd("fonts/glyphs.xml", "<font file='fonts/glyphs'>"
				+ "<character key='65'><x>0</x><y>0</y><width>20</width><height>34</height></character>"
				+ "<character key='66'><x>32</x><y>8</y><width>12</width><height>30</height></character></font>");
		sd("fonts/glyphs.png", png(64, 64));
		SpriteFont glyphs = a.Content.LoadSpriteFont("fonts/glyphs");
		assertEquals(34, glyphs.Height);
		// B's rectangle starts at (32, 8) in the 64x64 image, so u = 32 / 64 and v = 8 / 64, and
		// its quad is its width of 12.
		assertEquals(0.5f, glyphs.m_VBOs['B'].mTexBuffer.get(0), 0);
		assertEquals(0.125f, glyphs.m_VBOs['B'].mTexBuffer.get(1), 0);
		assertEquals(12, glyphs.m_VBOs['B'].mVertexBuffer.get(3), 0);
		assertEquals(32, glyphs.MeasureString("AB\nA").X, 0);
		// Two lines at the tallest character's 34 give 68.
		assertEquals(68, glyphs.MeasureString("AB\nA").Y, 0);
		// measuring stops at a character the font lacks
		assertEquals(20, glyphs.MeasureString("AC").X, 0);
		Sprite text = drawn(() -> GameActivity.spriteBatch.DrawString(glyphs, "BA", new Vector2(5, 6), Color.White)).get(0);
		assertEquals(Sprite.EType.Font, text.type);
		assertSame(glyphs, text.spriteFont);
	}

	@Test
	public void frameAnimationFpsKeyframesAndLoops() throws Exception
	{
		start();
		CAnimObject anim = new CAnimObject(a);
		// the frames listed in files.txt at 10 frames a second, played twice
		anim.init("gfx/moped", 10, 2);
		assertEquals("gfx/moped/1.png", anim.getTexture().file);
		// At 0.1 s a frame, 0.15 s is frame 2, 0.25 s is frame 3, and 0.35 s wraps to frame 1 for
		// the second play.
		anim.update(0.15f);
		assertEquals("gfx/moped/2.png", anim.getTexture().file);
		anim.update(0.1f);
		assertEquals("gfx/moped/3.png", anim.getTexture().file);
		anim.update(0.1f);
		assertEquals("gfx/moped/1.png", anim.getTexture().file);
		assertFalse(anim.isEnd());
		// At 0.7 s both plays of 0.3 s are over, and the animation then stays on its last frame.
		anim.update(0.35f);
		assertTrue(anim.isEnd());
		anim.update(1);
		assertEquals("gfx/moped/3.png", anim.getTexture().file);
		anim.setFps(20);
		// Play starts over from frame 1: at 0.05 s a frame, 0.06 s is frame 2 and 0.16 s wraps to
		// frame 1.
		anim.play(-1);
		anim.update(0.06f);
		assertEquals("gfx/moped/2.png", anim.getTexture().file);
		anim.update(0.1f);
		assertEquals("gfx/moped/1.png", anim.getTexture().file);

		// keyframes: {texture, seconds}; the last row only ends the animation
		Texture2D[] frames = anim.texture.clone();
		float[][] table = {{0, 0.1f}, {2, 0.2f}, {1, 0.1f}, {0, 0}};
		CAnimObject once = new CAnimObject(a), looped = new CAnimObject(a);
		once.init(table, 4, frames, false);
		looped.init(table, 4, frames, true);
		String seen = "";
		// The steps add up to 0.11, 0.26, 0.32 and 0.43 s against rows ending at 0.1, 0.3 and 0.4
		// s. Past 0.4 the single run keeps the third row's texture, while the loop is 0.03 s into
		// the first row again.
		for (float step : new float[] {0.11f, 0.15f, 0.06f, 0.11f})
		{
			once.update(step);
			looped.update(step);
			// charAt(10) is the frame digit in "gfx/moped/N.png".
			seen += once.getTexture().file.charAt(10) + "" + looped.getTexture().file.charAt(10) + " ";
		}
		// The single run ends on "2", so the texture of the end row is never shown.
		assertEquals("33 33 22 21 ", seen);
		assertTrue(once.isEnd());
		// a copy of a keyframe animation keeps its table and starts on the first row
		CAnimObject copied = new CAnimObject(looped, a);
		copied.update(0.05f);
		assertEquals("gfx/moped/1.png", copied.getTexture().file);

		// a copy shares the frames: disposing both leaves the game's moped frames loaded
		CAnimObject copy = new CAnimObject(anim, a);
		anim.dispose();
		copy.dispose();
		for (Texture2D t : frames)
			assertTrue(t.isInVRam());
	}

	@Test
	public void layoutParsingAndOffsets() throws Exception
	{
		start();
		GameActivity.onSDCard = true;
		sd("gfx/1.png", asset("gfx/1.png"));
		sd("gfx/2.png", asset("gfx/2.png"));
		sd("lay/sub.xml", "<layout><image name='star' source='gfx/2' left='5' top='6'/></layout>");
		sd("lay/rules.xml", "<layout><box name='panel' left='100' top='200' xspeed='0.5' width='300' height='80'>"
				+ "<image name='icon' source='gfx/1' left='10' top='5' height='20' alpha='50' rotate='90'/>"
				+ "<image name='far' source='gfx/1' pagex='1' speed='0.25' xspeed='3'/>"
				+ "<include name='more' source='lay/sub.xml' left='10' top='20'/></box>"
				+ "<image name='glow' source='gfx/2' blitting='Add' top='2000'/>"
				+ "<box name='hidden' visible='0'><image name='inside' source='gfx/2'/></box></layout>");
		CLayoutObjXNA root = new CLayoutObjXNA(a);
		root.load("lay/rules.xml", 0, 0, 1, 1);
		// "PANEL" finds panel, so names match regardless of case.
		CLayoutObjXNA panel = root.getObjByName("PANEL"), icon = root.getObjByName("icon"), far = root.getObjByName("far");
		// sizes: given ones are kept, others come from the image
		assertEquals(300, panel.Width);
		assertEquals(80, panel.Height);
		// 64 is the width of gfx/1; the height of 20 is given.
		assertEquals(64, icon.Width);
		assertEquals(20, icon.Height);
		// speeds: inherited, set, and "speed" over both; a page is 2048 units at the node's speed
		assertEquals(0.5f, icon.xspeed, 0);
		assertEquals(1, icon.yspeed, 0);
		// far's speed of 0.25 replaces both its xspeed of 3 and the inherited y speed.
		assertEquals(0.25f, far.xspeed, 0);
		assertEquals(0.25f, far.yspeed, 0);
		// Positions add to the parent's: 100 + 10 and 200 + 5.
		assertEquals(110, icon.pos.X, 0);
		assertEquals(205, icon.pos.Y, 0);
		// pagex 1 places far 2048 * 0.25 = 512 to the right of the panel.
		assertEquals(100 + 512, far.pos.X, 0);
		// alpha is a percentage and rotate is in degrees; they are stored as 0.5 and pi / 2
		// radians.
		assertEquals(0.5f, icon.alpha, 0);
		assertEquals(Math.PI / 2, icon.rotation, 1e-6);
		// an included layout sits where the include does, under it
		CLayoutObjXNA star = root.getObjByName("star"), more = root.getObjByName("more");
		assertEquals(100 + 10 + 5, star.pos.X, 0);
		assertEquals(200 + 20 + 6, star.pos.Y, 0);
		assertSame(panel, more.parentobj);
		assertSame(more, more.childobj.parentobj);
		// names: a node's own subtree only
		assertNull(panel.getObjByName("glow"));
		assertNull(root.getObjByName("nothing"));

		// offsets move each node by its speed
		root.addOffset(root, 100, 10);
		// icon gets 100 * 0.5 = 50 and 10 * 1 = 10, far gets 100 * 0.25, and glow at the top gets
		// the whole 100.
		assertEquals(50, icon.XOffset, 0);
		assertEquals(10, icon.YOffset, 0);
		assertEquals(25, far.XOffset, 0);
		assertEquals(100, root.getObjByName("glow").XOffset, 0);
		icon.addOffsetIgnoreSpeed(icon, 7, 0);
		assertEquals(57, icon.XOffset, 0);
		List<Sprite> sprites = drawn(() -> root.drawAll(Color.White));
		Sprite s = image(sprites, "gfx/1");
		// The sprite is placed by its centre: position 110, plus offset 57, plus half of 64.
		assertEquals(110 + 57 + 32, s.x, 0);
		assertEquals(90, s.angle, 1e-3);
		// 0.5 * 255 = 127.5, cut to 127.
		assertEquals(127, s.color.A);
		// star adds up to 115, plus the offset of 50 from its inherited speed of 0.5, plus half
		// its width of 64.
		assertEquals(100 + 10 + 5 + 50 + 32, image(sprites, "gfx/2").x, 0);
		// more than 256 below the screen and invisible subtrees are not drawn
		assertEquals(3, sprites.stream().filter(d -> d.type == Sprite.EType.Draw).count());
		CLayoutObjXNA glow = root.getObjByName("glow");
		glow.pos.Y = 1000;
		sprites = drawn(() -> glow.drawAll(Color.White));
		// A node with its own blitting wraps its draw in a switch to Additive and then back to
		// AlphaBlend.
		assertEquals(3, sprites.size());
		assertEquals(BlendState.Additive, sprites.get(0).blend);
		assertEquals(Sprite.EType.Draw, sprites.get(1).type);
		assertEquals(BlendState.AlphaBlend, sprites.get(2).blend);
		// draw draws a node with all its children; a node's own offset ignores its speed, its children's don't
		assertEquals(3, drawn(() -> panel.draw(Color.White)).stream().filter(d -> d.type == Sprite.EType.Draw).count());
		float iconX = icon.XOffset, farX = far.XOffset;
		panel.addOffsetIgnoreSpeed(panel, 100, 0);
		assertEquals(iconX + 50, icon.XOffset, 0);
		assertEquals(farX + 25, far.XOffset, 0);
		// removing the last sibling, then the first child
		root.getObjByName("hidden").removeObject();
		assertNull(root.getObjByName("hidden"));
		panel.removeObject();
		assertNull(root.getObjByName("icon"));
		assertSame(glow, root.getObjByName("glow"));
	}

	static final String SCML = "<spriter_data><folder id='0'><file id='0' name='1.png' width='64' height='40' pivot_x='0.5' pivot_y='0.5'/>"
			+ "<file id='1' name='2.png' width='64' height='40'/></folder><entity id='0'>"
			+ "<animation id='0' name='spin' length='1000'><mainline><key id='0'><object_ref id='0' timeline='0' key='0'/></key>"
			+ "<key id='1' time='500'><object_ref id='0' timeline='0' key='1'/></key></mainline><timeline id='0'>"
			+ "<key id='0' spin='-1'><object folder='0' file='0' angle='10'/></key>"
			+ "<key id='1' time='500'><object folder='0' file='0' x='100' angle='350'/></key></timeline></animation>"
			+ "<animation id='1' name='arm' length='1000' looping='false'><mainline><key id='0'><bone_ref id='0' timeline='0' key='0'/>"
			+ "<object_ref id='0' parent='0' timeline='1' key='0' z_index='1'/><object_ref id='1' timeline='2' key='0' z_index='0'/>"
			+ "</key></mainline><timeline id='0'><key id='0'><bone x='100' angle='90' scale_x='2'/></key></timeline>"
			+ "<timeline id='1'><key id='0'><object folder='0' file='0' x='10'/></key></timeline>"
			+ "<timeline id='2'><key id='0'><object folder='0' file='1'/></key></timeline></animation></entity></spriter_data>";

	@Test
	public void spriterInterpolationAndBoneParents() throws Exception
	{
		start();
		sd("gfx/rules.scml", SCML);
		CSpriterAnim anim = new CSpriterAnim();
		anim.load("gfx/rules.scml");
		anim.play("spin");
		anim.pause();
		// While paused the time stays at 0, so the object is still at x 0.
		anim.update(0.25f);
		assertEquals(0, drawn(() -> anim.draw(0, 0)).get(0).x, 0.01);
		anim.resume();
		anim.update(0.25f);
		// spin -1 turns 10 -> 350 the short way, through 0
		Sprite s = drawn(() -> anim.draw(0, 0)).get(0);
		// This is 250 of the 500 ms between keys: x is 0 + 0.5 * 100 = 50 and the angle is 10 -
		// 0.5 * 20 = 0.
		assertEquals(50, s.x, 1);
		assertAngle(0, s.angle);
		// after the last key a looping animation heads back to the first
		anim.update(0.55f);
		s = drawn(() -> anim.draw(0, 0)).get(0);
		// 800 ms is 300 of the 500 ms from the last key back to the first. That gives x = 100 -
		// 0.6 * 100 = 40 and an angle of 350 + 0.6 * 20 = 362, that is 2. The drawn angle is the
		// negative of Spriter's, -2.
		assertEquals(40, s.x, 1);
		assertAngle(-2, s.angle);

		// under a bone at (100, 0) turned 90 and stretched 2 along x; z_index orders the images
		anim.play("arm");
		anim.update(0.1f);
		List<Sprite> sprites = drawn(() -> anim.draw(0, 100));
		Sprite back = sprites.get(0), arm = sprites.get(1);
		assertEquals("gfx/2", back.texture.file);
		// the default pivot is the image's top left corner
		assertEquals(32, back.x, 1);
		assertEquals(120, back.y, 1);
		assertEquals("gfx/1", arm.texture.file);
		// x 10 stretched by 2 is 20, turned 90 it becomes (0, 20), and the bone moves it to (100,
		// 20); the drawn y is then 100 - 20 = 80.
		assertEquals(100, arm.x, 1);
		assertEquals(80, arm.y, 1);
		assertAngle(-90, arm.angle);
		// The quad is 64 * 2 = 128 wide, with the bone's stretch applied.
		assertEquals(128, arm.mCustomVertexBuffer.get(3), 0);

		anim.play("none");
		assertTrue(drawn(() -> anim.draw(0, 0)).isEmpty());

		// images are looked up beside the .scml file, at the root too
		GameActivity.onSDCard = true;
		for (String scml : new String[] { "rules.scml", "anims/hero/rules.scml" })
		{
			sd(scml, SCML);
			sd(scml.replace("rules.scml", "1.png"), asset("gfx/1.png"));
			CSpriterAnim at = new CSpriterAnim();
			at.load(scml);
			assertEquals(scml.replace("rules.scml", "1"), at.fs.images.get(Pair.create(0, 0)).file);
		}
		// setLoop changes each entity's own current animation
		sd("gfx/two.scml", "<spriter_data><entity id='0'><animation id='0' name='a' length='100'/>"
				+ "<animation id='1' name='b' length='100'/></entity>"
				+ "<entity id='1'><animation id='0' name='b' length='100'/></entity></spriter_data>");
		CSpriterAnim two = new CSpriterAnim();
		two.load("gfx/two.scml");
		two.play("b");
		two.setLoop(false);
		// 150 ms into 100 ms animations without looping stops every entity at 100.
		two.update(0.15f);
		for (EEntity e : two.entities)
			assertEquals(100, e.time);
	}

	/**
	 * Adds a controller under a device id; the tests then write its trigger values directly.
	 */
	static GamePadState pad(GameActivity a, int device)
	{
		GamePadState pad = new GamePadState();
		pad.deviceID = device;
		a.gameContollers.add(pad);
		return pad;
	}

	@Test
	public void gamePadsAndRemotesMerge() throws Exception
	{
		start();
		host.frame();
		assertFalse(a.currentCommonGamePadState.isConnected);
		GamePadState one = pad(a, 11), two = pad(a, 12);
		RemoteState remote = new RemoteState();
		remote.deviceID = 13;
		a.remoteContollers.add(remote);
		one.trigger[GamePadState.AXIS_STICK_LEFT_X] = -0.5f;
		two.trigger[GamePadState.AXIS_STICK_LEFT_X] = 0.3f;
		two.trigger[GamePadState.AXIS_STICK_LEFT_Y] = 0.05f;
		remote.trigger[RemoteState.BUTTON_BACK] = 1;
		remote.trigger[RemoteState.BUTTON_MEDIA_PLAY_PAUSE] = 1;
		host.frame();
		GamePadState common = a.currentCommonGamePadState;
		assertTrue(common.isConnected);
		// the larger deflection wins; 0.1 and less counts as resting
		assertEquals(-0.5f, common.getAxisValue(GamePadState.AXIS_STICK_LEFT_X), 0);
		// The second pad keeps its own 0.3; only the merged state takes the larger deflection.
		assertEquals(0.3f, a.currentGamePadState[1].getAxisValue(GamePadState.AXIS_STICK_LEFT_X), 0);
		assertEquals(0, common.getAxisValue(GamePadState.AXIS_STICK_LEFT_Y), 0);
		// a remote's Back is the pad's Select; media keys stay on the remote
		assertTrue(common.isButtonPressed(GamePadState.BUTTON_SELECT));
		assertTrue(a.currentRemoteState[0].isButtonPressed(RemoteState.BUTTON_MEDIA_PLAY_PAUSE));
		// Only left X and Select are set in the merged state, because Y was zeroed and media keys
		// are not copied.
		int pressed = 0;
		for (float v : common.trigger)
			pressed += v != 0 ? 1 : 0;
		assertEquals(2, pressed);
		remote.trigger[RemoteState.BUTTON_BACK] = 0;
		host.frame();
		assertFalse(a.currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT));
		assertTrue(a.previousCommonGamePadState.isButtonPressed(GamePadState.BUTTON_SELECT));
	}

	/** The game from an expansion file of version 3, patched by version 4. */
	public static class PatchedGame extends EngineJobsTest.ZipGame
	{
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			// These are set before super.onCreate; the obb files below carry these numbers, main.3
			// and patch.4.
			mainVersion = 3;
			patchVersion = 4;
			super.onCreate(savedInstanceState);
		}
	}

	@Test
	public void expansionFileLookups() throws Exception
	{
		ShadowEnvironment.addExternalDir("ext");
		File dir = RuntimeEnvironment.getApplication().getObbDir();
		dir.mkdirs();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "main.3.com.prilanor.chinesepigload.obb"))))
		{
			for (String d : new String[] {"fonts", "gfx", "snd"})
				putAssets(zip, d);
			put(zip, "t.txt", "main".getBytes());
			put(zip, "only.txt", "main only".getBytes());
			put(zip, "tune.mp3", asset("0.mp3"));
		}
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "patch.4.com.prilanor.chinesepigload.obb"))))
		{
			put(zip, "t.txt", "\uFEFFpatch".getBytes("UTF-8"));
			put(zip, "gfx/1.png", png(8, 6));
		}
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		Host<PatchedGame> patched = new Host<>(PatchedGame.class);
		GameActivity game = patched.activity;
		// the patch's entries over the main file's (a text's byte order mark dropped)
		assertEquals("patch\n", game.readTextFile("t"));
		assertEquals("main only\n", game.readTextFile("only"));
		// gfx/1 comes from the patch's 8x6 image, and gfx/2 from the main file's 64-wide one.
		assertEquals(8, game.Content.LoadTexture2D("gfx/1").Width);
		assertEquals(64, game.Content.LoadTexture2D("gfx/2").Width);
		// missing entries: text from the SD card, else nothing; no texture; no music
		sd("card.txt", "on the card");
		assertEquals("on the card\n", game.readTextFile("card"));
		assertEquals("", game.readTextFile("nowhere"));
		assertNull(game.Content.LoadTexture2D("gfx/none"));
		// The listing for gfx is empty, though both expansion files hold gfx entries.
		assertTrue(game.getFileList("gfx").isEmpty());
		game.loadMusic("nothing");
		assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(game.mediaPlayer).getState());
		game.loadMusic("tune");
		assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(game.mediaPlayer).getState());
		game.playMusic();
		assertTrue(game.mediaPlayer.isPlaying());
	}

	@Test
	public void newsShownOncePerId() throws Exception
	{
		start();
		String[] body = {"<news><id>7</id><content>Seven</content></news>"};
		List<String> requests = new ArrayList<>();
		serveNews(body, requests);
		// While offline, readNews sends no request at all.
		online(a, false);
		a.readNews("android");
		assertTrue(requests.isEmpty());
		online(a, true);
		// news the game already knows of are not shown
		assertEquals(7, a.readNews(7, "android"));
		a.showNews();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		body[0] = "<news><id>8</id><content>Eight</content></news>";
		assertEquals(8, a.readNews(7, "android"));
		// The second online request carries the id the game passed in.
		assertTrue(requests.get(1).endsWith("&clientNewsId=7"));
		a.showNews();
		assertEquals("Eight", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// the last id is kept in the app's files for the next start
		host.restart();
		a = host.activity;
		online(a, true);
		ShadowAlertDialog.reset();
		assertEquals(8, a.readNews("android"));
		assertTrue(requests.get(2).endsWith("&clientNewsId=8"));
		a.showNews();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void buyDialogEveryFifthStart() throws Exception
	{
		start();
		GameListener game = GameActivity.listener;
		int[] shown = {0};
		// The proxy counts showBuyDialog calls and passes every call on to the game's listener.
		GameActivity.listener = (GameListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GameListener.class}, (p, m, args) ->
		{
			if (m.getName().equals("showBuyDialog"))
				shown[0]++;
			return m.invoke(game, args);
		});
		try
		{
			String counts = "";
			for (int i = 1; i <= 6; i++)
			{
				a.initBuyDialog();
				counts += shown[0];
			}
			// These are the counts after each start: the fifth shows the dialog, then the counter
			// starts over and holds 1 after the sixth.
			assertEquals("000011", counts);
			assertEquals(1, a.openFileInput("startCounter").read());
			// A 1 in "buyDialog" turns the dialog off, and the counter then no longer advances.
			try (FileOutputStream off = a.openFileOutput("buyDialog", 0))
			{
				off.write(1);
			}
			for (int i = 0; i < 5; i++)
				a.initBuyDialog();
			assertEquals(1, shown[0]);
			assertEquals(1, a.openFileInput("startCounter").read());
		}
		finally
		{
			// listener is static, so it is put back for later tests.
			GameActivity.listener = game;
		}
	}
}
