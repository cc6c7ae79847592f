package com.prilanor.example;

import android.os.Bundle;

import com.prilanor.engine.CAnimObject;
import com.prilanor.engine.CLayoutObjXNA;
import com.prilanor.engine.CSpriterAnim;
import com.prilanor.engine.Color;
import com.prilanor.engine.ContentManager;
import com.prilanor.engine.GameActivity;
import com.prilanor.engine.GameListener;
import com.prilanor.engine.GamePadState;
import com.prilanor.engine.MiscHelper;
import com.prilanor.engine.Rectangle;
import com.prilanor.engine.SpriteBatch;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;
import com.prilanor.engine.xmlDoc;
import com.prilanor.engine.xmlDocWriter;

import java.util.Arrays;

import org.w3c.dom.Element;

/**
 * The engine's jobs the game itself does not use, in one small screen (assets in
 * src/main/assets/example): an XML layout with an image, a frame animation and a text; a Spriter
 * animation; a small XML document written to and read back from the app's private files; text
 * files and file lists from the assets; game pads and remotes. Start it with
 * ./play com.prilanor.example.EngineExample
 */
public class EngineExample extends GameActivity implements GameListener
{
	CLayoutObjXNA layout;
	CSpriterAnim spriter;
	WatchingBatch batch;
	float clock = 0.0f;
	float nextReport = 0.5f;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// As in MainActivity: the game's own coordinates, scaled to the screen's width.
		setNativeResolution(2048.0f, 1536.0f);
		setScaleToWidth(true);
		setGameListener(this);
		// The resolution, scaling and listener are all set before super.onCreate runs.
		super.onCreate(savedInstanceState);
	}

	@Override
	public void LoadContent(ContentManager Content)
	{
		// A layout loads all its textures, animations and fonts; objects are found by their name.
		layout = new CLayoutObjXNA(this);
		layout.load("example/layout.xml", 0, 0, 1.0f, 1.0f);
		for (String name : new String[] { "pig", "flag", "title" })
		{
			CLayoutObjXNA obj = layout.getObjByName(name);
			System.out.println("layout: " + name + " at " + obj.Left + "," + obj.Top + " size " + obj.Width
					+ "x" + obj.Height + (obj.text != null ? " text \"" + obj.text + "\"" : ""));
		}

		// A Spriter animation is paused until play (by index or by the animation's name).
		spriter = new CSpriterAnim();
		spriter.load("example/anim.scml");
		spriter.play("slide");

		// Text files are named without ".txt"; file lists name what a folder of the assets holds.
		System.out.println("text file example/frames/files.txt: "
				+ readTextFile("example/frames/files").trim().replace('\n', ' '));
		System.out.println("file list of example/frames: " + getFileList("example/frames"));

		// An XML document: startDoc opens its root element, endDoc closes it and writes the file
		// to the app's private files (openFileOutput); openDoc reads it from there.
		xmlDocWriter writer = MiscHelper.startDoc("example.xml", "save");
		MiscHelper.writeAttribute(writer, "player", "Pig");
		MiscHelper.startElement(writer, "best");
		MiscHelper.writeAttribute(writer, "score", "1200");
		MiscHelper.endElement(writer, "best");
		MiscHelper.endDoc(writer, "example.xml", "save");
		xmlDoc doc = MiscHelper.openDoc("example.xml");
		// openDoc can give null; nothing is then read back or closed.
		if (doc != null)
		{
			Element root = MiscHelper.loadDoc(doc);
			// The document was just written with one best element, so get(0) finds it.
			Element best = MiscHelper.getElementsByTagName(root, "best").get(0);
			System.out.println("xml read back: <" + root.getTagName() + "> player "
					+ MiscHelper.getAttribute(root, "player") + ", best score "
					+ MiscHelper.parseIntegerOfElementAttribute(best, "score"));
			MiscHelper.closeOpenDoc(doc);
		}

		// Only to show the Spriter animation moving here (a game does not need this): the player
		// keeps its clock to itself, so a sprite batch that remembers the last sprite drawn
		// stands in for the engine's own.
		batch = new WatchingBatch(this);
		// Draw begins and ends GameActivity.spriteBatch, so sprites drawn between Begin and End
		// pass through WatchingBatch.Draw.
		GameActivity.spriteBatch = batch;
	}

	@Override
	public void Update(float time)
	{
		// The Back key, or B on any game pad or Back on a remote (the common state merges them).
		if (isPressedBack() || currentCommonGamePadState.isButtonPressed(GamePadState.BUTTON_B))
		{
			// Return at once so nothing is updated after Exit.
			Exit();
			return;
		}
		layout.update(time);
		spriter.update(time);
		// Seconds since start; Draw prints a report each time the clock passes nextReport.
		clock += time;
	}

	@Override
	public void Draw()
	{
		GameActivity.spriteBatch.Begin();
		layout.drawAll(Color.White);
		// The entity is placed at (1024, 900) of the screen; its pig slides and turns about there.
		spriter.draw(1024.0f, 900.0f);
		GameActivity.spriteBatch.End();

		if (clock >= nextReport)
		{
			// Stepping from nextReport, not from clock, keeps reports at 0.5, 1.0, 1.5 s. After a
			// long frame (clock 1.7, nextReport 0.5) they catch up at one per frame.
			nextReport += 0.5f;
			CAnimObject flag = layout.getObjByName("flag").anim;
			// indexOf gives -1 when the shown texture is not among the frames, so frame 0 means
			// none. Otherwise frames count from 1.
			int frame = Arrays.asList(flag.texture).indexOf(flag.getTexture()) + 1;
			System.out.println(String.format("%.1f s: spriter pig centred at %d,%d turned %.0f degrees; flag frame %d of %d",
					clock, batch.last.X, batch.last.Y, Math.toDegrees(-batch.rotation), frame, flag.texture.length));
		}
	}

	/** Remembers where the last sprite went (its rectangle and rotation), then draws it. */
	static class WatchingBatch extends SpriteBatch
	{
		Rectangle last = new Rectangle();
		float rotation;

		WatchingBatch(GameActivity game)
		{
			super(game);
		}

		@Override
		public void Draw(Texture2D texture, Rectangle position, Rectangle source, Color color,
				float rotation, Vector2 origin, int effects, int layerDepth)
		{
			// Copied into its own rectangle so last does not follow later changes to the caller's.
			last.copyFromRectangle(position);
			this.rotation = rotation;
			super.Draw(texture, position, source, color, rotation, origin, effects, layerDepth);
		}
	}

	// Nothing to do here: no GL state of its own, no in-app purchases.
	@Override
	public void surfaceChanged() {}
	@Override
	public void newSufaceCreated() {}
	@Override
	public void showBuyDialog() {}
	@Override
	public void createBuyDialog() {}
}
