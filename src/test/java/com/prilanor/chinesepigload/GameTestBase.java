package com.prilanor.chinesepigload;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prilanor.engine.GameActivity;
import com.prilanor.engine.SpriteBatch;

import host.Host;

import java.io.FileOutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

/** Starts the game through the host and reads what it shows, writes and plays. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase
{
	Host<MainActivity> host;

	/** Starts the game in the given time zone (UTC shows the consent screen on a first run). */
	void start(String zone)
	{
		// Set before the host is made, so the game starts up in this zone.
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		host = new Host<>(MainActivity.class);
	}

	/** Starts the game without the consent screen, up to the main menu. */
	void toMenu() throws Exception
	{
		start("GMT+05:00");
		host.run(0.1f);
	}

	/** From the menu into a round, with a known random sequence. */
	CGameLoopScreen play() throws Exception
	{
		host.tap(280, 790);
		// Seeded after the tap, so only the draws from here on repeat from run to run.
		game().random.setSeed(9);
		return game().gameLoopScreen;
	}

	/** Runs frames until done (at most the given seconds of wall-clock time). */
	void runUntil(BooleanSupplier done, float seconds) throws Exception
	{
		// Reaching the deadline ends the loop without failing, so the caller must check done
		// itself. Each pass advances the game 0.05 s.
		long end = System.nanoTime() + (long) (seconds * 1e9);
		while (!done.getAsBoolean() && System.nanoTime() < end)
			host.run(0.05f);
	}

	@After
	public void defaultZone()
	{
		// Null puts back the zone the JVM started with, so the next test does not inherit this
		// one.
		TimeZone.setDefault(null);
	}

	MainActivity game()
	{
		return host.activity;
	}

	/** Screen x that drops into a column (the game adds half a block before its hit test). */
	static float columnX(int column)
	{
		// Column 0 gives 859 and column 3 gives 1153, since columns are 98 apart.
		return 859 + 98 * column;
	}

	void drop(int column) throws Exception
	{
		host.tap(columnX(column), 700);
	}

	/**
	 * Puts a pig on top of a column: landed, or a pixel above its place so it lands (and is
	 * checked for matches) on the next frame.
	 */
	Block put(int column, EBLOCKTYPE type, int score, boolean landed)
	{
		CGameLoopScreen screen = game().gameLoopScreen;
		Block block = screen.getFreeBlock();
		block.isThere = true;
		block.setType(type, score);
		block.init();
		block.force = 0;
		// Taken before the add, so the new pig goes one place above the current top.
		int row = screen.blockColumns.get(column).size();
		block.pos.X = screen.minBlockXPos + column * 98;
		// Row 0 landed gives maxBlockYPos - 49. Not landed, it is one pixel higher, at
		// maxBlockYPos - 50.
		block.pos.Y = screen.maxBlockYPos - (row + 1) * 98 + 49 - (landed ? 0 : 1);
		block.firstCollision = landed;
		screen.blockColumns.get(column).add(block);
		return block;
	}

	/** The column's pig types, bottom up. */
	String column(int column)
	{
		List<EBLOCKTYPE> types = new ArrayList<>();
		for (Block block : game().gameLoopScreen.blockColumns.get(column))
			types.add(block.type);
		// Uses List.toString, so an empty column gives "[]".
		return types.toString();
	}

	String file(String name) throws Exception
	{
		return new String(Files.readAllBytes(game().getFileStreamPath(name).toPath()));
	}

	static void write(String name, String text) throws Exception
	{
		// Mode 0 is private, and an existing file is replaced.
		try (FileOutputStream out = RuntimeEnvironment.getApplication().openFileOutput(name, 0))
		{
			out.write(text.getBytes());
		}
	}

	/** The next activity the game started, or null. */
	static Intent started()
	{
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Sound effects played so far. */
	int sounds() throws Exception
	{
		// The shadow keeps played sounds in a private list, read here by reflection.
		Field played = ShadowSoundPool.class.getDeclaredField("playedSounds");
		played.setAccessible(true);
		return ((List<?>) played.get(shadowOf(game().soundPool))).size();
	}

	/** What the game draws on one frame: its textures and strings, in order. */
	List<Object> drawn() throws Exception
	{
		SpriteBatch batch = GameActivity.spriteBatch;
		// Emptied first, so only this frame's commands are read. It is emptied again afterwards.
		batch.activeBatch(0);
		game().Draw();
		Object sprites = Array.get(field(batch, "spritebatch"), 0);
		List<Object> result = new ArrayList<>();
		for (int i = 0; i < ((int[]) field(batch, "spriteBatchCount"))[0]; i++)
		{
			Object sprite = Array.get(sprites, i);
			Object type = String.valueOf(field(sprite, "type"));
			if (type.equals("Draw"))
				result.add(field(sprite, "texture"));
			else if (type.equals("Font"))
				result.add(field(sprite, "string"));
		}
		batch.activeBatch(0);
		return result;
	}

	static Object field(Object owner, String name) throws Exception
	{
		// getDeclaredField sees only the object's own class, not inherited fields.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}
}
