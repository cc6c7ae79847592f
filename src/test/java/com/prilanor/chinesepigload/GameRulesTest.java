/*
 * Plays the game's rules through the shared host. Each case reaches the menu or a round, builds a
 * board directly with put and the current or next block, then advances frames. It asserts on
 * GameMode, column contents, score, level, the sound count and the files in app storage. As the
 * asserts show, each vanished pig is worth its score × level × 15, so a run of three score-1 pigs
 * at level 1 gives 45. Cases that restart the host check what survives in the private files:
 * firstStart, highscore, ConfigData and gamestate.
 */
package com.prilanor.chinesepigload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The game's rules and the branches and error paths the jobs rest on. */
public class GameRulesTest extends GameTestBase
{
	static final EBLOCKTYPE B = EBLOCKTYPE.BLUE, P = EBLOCKTYPE.PINK, G = EBLOCKTYPE.GREEN,
			Y = EBLOCKTYPE.YELLOW, R = EBLOCKTYPE.RED;

	@Test
	public void consentOnlyOnFirstRunInZonesUtcToPlusThree() throws Exception
	{
		// Zones west of UTC and east of +03:00 skip the consent screen.
		start("GMT-05:00");
		assertNotEquals(EGMODE.GMODE_START, game().GameMode);
		start("GMT+05:00");
		assertNotEquals(EGMODE.GMODE_START, game().GameMode);
		start("GMT+03:00");
		assertEquals(EGMODE.GMODE_START, game().GameMode);
		// Back on the consent screen finishes the activity without accepting, so the next start
		// shows it again; only the accept tap stops it.
		host.back();
		assertTrue(game().isFinishing());
		host.restart();
		assertEquals(EGMODE.GMODE_START, game().GameMode);
		host.tap(1025, 1202);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		host.restart();
		assertNotEquals(EGMODE.GMODE_START, game().GameMode);
	}

	@Test
	public void firstStartWithoutNetworkNotesNothingUntilOnline() throws Exception
	{
		ConnectivityManager network = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// With neither Wi-Fi nor mobile network info there is no connection, so firstStart is not
		// written.
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		toMenu();
		assertFalse(game().getFileStreamPath("firstStart").exists());
		shadowOf(network).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		host.restart();
		assertEquals(1, game().openFileInput("firstStart").read());
	}

	@Test
	public void runsOfThreeAndMoreVanishAcrossAndUpPairsStay() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// Reds in columns 0, 2 and 3 plus the red falling into column 1 make a run of four across.
		// Column 4 stacks three greens. Points: (1+1+1+1 + 1+2+3) × 1 × 15 = 150.
		put(0, R, 1, true);
		put(2, R, 1, true);
		put(3, R, 1, true);
		put(1, R, 1, false);
		put(4, G, 1, true);
		put(4, G, 2, true);
		put(4, G, 3, false);
		host.run(0.1f);
		for (int column = 0; column < 5; column++)
			assertEquals("[]", column(column));
		assertEquals((4 + 6) * 15, screen.score);
		// a pair does not vanish; a pig in a run of three across but a pair up loses only the run
		screen.reset();
		int sounds = sounds();
		// In row 1 the yellows of columns 3, 4 and 5 form a run and vanish. The lower yellow of
		// column 3 only made a pair up with the falling one, so it stays, and the score is 3 × 15
		// = 45.
		put(0, G, 1, true);
		put(1, G, 1, false);
		put(3, Y, 1, true);
		put(4, P, 1, true);
		put(5, B, 1, true);
		put(4, Y, 1, true);
		put(5, Y, 1, true);
		put(3, Y, 1, false);
		host.run(0.1f);
		assertEquals("[GREEN]", column(0));
		assertEquals("[GREEN]", column(1));
		assertEquals("[YELLOW]", column(3));
		assertEquals("[PINK]", column(4));
		assertEquals("[BLUE]", column(5));
		assertEquals(45, screen.score);
		assertEquals(sounds + 1, sounds());
		// the scan stops at the first run: a lone pig landing in a later column on that frame is judged alone
		screen.reset();
		put(2, G, 1, true);
		put(2, G, 1, true);
		put(2, G, 1, false);
		put(5, R, 1, false);
		host.run(0.1f);
		assertEquals("[]", column(2));
		assertEquals("[RED]", column(5));
		assertEquals(45, screen.score);
	}

	@Test
	public void jokerTakesTheBestColourOrStaysAJoker() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// The joker lands on two greens in column 2 and turns green, so all three vanish; the blue
		// beside it in column 1 makes only a pair and stays.
		put(1, P, 1, true);
		put(1, Y, 1, true);
		put(1, B, 1, true);
		put(2, G, 1, true);
		put(2, G, 1, true);
		put(2, EBLOCKTYPE.JOKER, 1, false);
		host.run(0.1f);
		assertEquals("[]", column(2));
		assertEquals("[PINK, YELLOW, BLUE]", column(1));
		screen.reset();
		// Next to a single red the joker keeps its type and texture. A red landing on its other
		// side then makes a run of three, and only the two reds score: 2 × 15.
		put(5, R, 1, true);
		put(6, EBLOCKTYPE.JOKER, 1, false);
		host.run(0.1f);
		assertEquals("[JOKER]", column(6));
		assertEquals(screen.blockJokerTexture, screen.blockColumns.get(6).get(0).texture);
		put(7, R, 1, false);
		host.run(0.1f);
		for (int column = 5; column < 8; column++)
			assertEquals("[]", column(column));
		assertEquals(2 * 15, screen.score);
		// only runs of three count: two blue pairs lose to a green run of three
		screen.reset();
		// The joker lands in row 1 of column 6. Blue would make a pair across (column 5) and a
		// pair up (column 6), while green makes a run of three with columns 7 and 8. Green wins,
		// so the greens and the joker vanish.
		put(5, P, 1, true);
		put(5, B, 1, true);
		put(6, B, 1, true);
		put(7, Y, 1, true);
		put(7, G, 1, true);
		put(8, P, 1, true);
		put(8, G, 1, true);
		put(6, EBLOCKTYPE.JOKER, 1, false);
		host.run(0.1f);
		assertEquals("[PINK, BLUE]", column(5));
		assertEquals("[BLUE]", column(6));
		assertEquals("[YELLOW]", column(7));
		assertEquals(2 * 15, screen.score);
	}

	@Test
	public void everyRoundHasAWinkToCome() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// With a fixed seed, reset must still schedule a wink at a time above zero.
		game().random.setSeed(0);
		screen.reset();
		assertTrue(screen.nextChineseWink > 0);
	}

	@Test
	public void rowAndColumnCleanersClearTheirLine() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		int sounds = sounds();
		// The column cleaner empties its whole column: 1 + 2 + 3 = 6 points × 15 = 90. Column 2 is
		// untouched, and one sound plays.
		put(2, Y, 1, true);
		put(3, B, 1, true);
		put(3, P, 2, true);
		put(3, G, 3, true);
		put(3, EBLOCKTYPE.COLUMN, 1, false);
		host.run(0.1f);
		assertEquals("[]", column(3));
		assertEquals("[YELLOW]", column(2));
		assertEquals(6 * 15, screen.score);
		assertEquals(sounds + 1, sounds());
		screen.reset();
		// The row cleaner falls into row 1 of column 4 and clears row 1 in every column. Column 3
		// loses its yellow, so its pink drops onto the blue; runUntil waits for that pink to land
		// again.
		put(0, R, 1, true);
		put(3, B, 1, true);
		put(4, P, 1, true);
		put(5, G, 1, true);
		put(3, Y, 1, true);
		put(5, R, 1, true);
		put(3, P, 1, true);
		put(4, EBLOCKTYPE.ROW, 1, false);
		runUntil(() -> screen.blockColumns.get(3).size() == 2 && screen.blockColumns.get(3).get(1).firstCollision, 2);
		assertEquals("[RED]", column(0));
		assertEquals("[BLUE, PINK]", column(3));
		assertEquals("[PINK]", column(4));
		assertEquals("[GREEN]", column(5));
	}

	@Test
	public void fullColumnRefusesTheDrop() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// Seven pigs fill a column. Alternating colours keep runs from forming, the drop there is
		// refused and the current pig stays, while the next column still accepts it.
		for (int row = 0; row < 7; row++)
			put(0, row % 2 == 0 ? B : P, 1, true);
		screen.currentBlock.setType(R, 1);
		drop(0);
		assertEquals(7, screen.blockColumns.get(0).size());
		assertEquals(R, screen.currentBlock.type);
		drop(1);
		assertEquals("[RED]", column(1));
	}

	@Test
	public void pointsArePigScoreTimesLevelTimes15AndLevelRisesAbove1000To8000() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// Each step adds points and then checks the level. Totals 1000 and 1001 give levels 1 and
		// 2, 2000 and 2001 give 2 and 3, 4000 and 4001 give 3 and 4, and 8000 and 8001 give 4 and
		// 5. The level then stays at 5.
		int[][] steps = { { 1000, 1 }, { 1, 2 }, { 999, 2 }, { 1, 3 }, { 1999, 3 }, { 1, 4 }, { 3999, 4 }, { 1, 5 },
				{ 100000, 5 } };
		for (int[] step : steps)
		{
			screen.addScore(step[0]);
			assertEquals("score " + screen.score, step[1], screen.level);
		}
		int before = screen.score;
		put(6, P, 2, true);
		put(6, P, 3, true);
		put(6, P, 4, false);
		host.run(0.1f);
		// At level 5, pigs scoring 2 + 3 + 4 = 9 add 9 × 5 × 15 = 675.
		assertEquals(before + 9 * 5 * 15, screen.score);
		assertTrue(drawn().contains(Integer.toString(screen.score)));
	}

	@Test
	public void weightTiltsTheBoardAndTiltOrFullBoardEndsTheRound() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// Columns 0 and 4 lie left of centre and columns 5 and 9 right, so the pig forces grow
		// with distance and take the side's sign. The board's force stays 0 until the pigs land,
		// then equals their sum.
		int[] columns = { 0, 4, 5, 9 };
		for (int column : columns)
		{
			screen.currentBlock.setType(B, 1);
			drop(column);
		}
		assertEquals(0, screen.force, 0);
		float[] force = new float[4];
		for (int i = 0; i < 4; i++)
			force[i] = screen.blockColumns.get(columns[i]).get(0).force;
		assertTrue(force[0] < force[1] && force[1] < 0 && 0 < force[2] && force[2] < force[3]);
		runUntil(() -> screen.blockColumns.get(9).get(0).firstCollision, 3);
		assertEquals(force[0] + force[1] + force[2] + force[3], screen.force, 1e-4);
		for (float limit : new float[] { 0.4f, -0.4f })
		{
			screen.reset();
			// The angle starts just inside the limit, so one heavy pig on that side pushes it to
			// exactly ±0.4, which ends the round with one sound.
			screen.angle = limit * 0.99f;
			put(limit > 0 ? 9 : 0, B, 1, true).force = limit * 20;
			int sounds = sounds();
			runUntil(() -> screen.gameOver, 2);
			assertEquals(limit, screen.angle, 0);
			assertEquals(sounds + 1, sounds());
		}
		screen.reset();
		// This puts 69 pigs: seven each in columns 0 to 8 and six in column 9. The (column + row)
		// parity makes a checkerboard, so no run forms. The seventieth pig fills the board and
		// ends the round on the next frame.
		for (int i = 0; i < 69; i++)
			put(i / 7, (i / 7 + i % 7) % 2 == 0 ? B : P, 1, true);
		host.run(0.1f);
		assertFalse(screen.gameOver);
		put(9, P, 1, true);
		host.frame();
		assertTrue(screen.gameOver);
		host.tap(1000, 700);
		assertEquals("a tap while game over fades in", EGMODE.GMODE_GAME, game().GameMode);
		host.run(0.2f);
		host.tap(1000, 700);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
	}

	@Test
	public void backTogglesPauseTapsWhilePausedDoNothingBackInMenuExits() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		// While paused, taps on the board drop nothing. After Back resumes play, the pause button
		// and main menu leave the round, and Back in the menu finishes the activity.
		host.back();
		assertTrue(screen.showPause);
		host.tap(columnX(3), 300);
		assertTrue(screen.showPause);
		assertEquals("[]", column(3));
		host.back();
		assertFalse(screen.showPause);
		assertEquals(EGMODE.GMODE_GAME, game().GameMode);
		host.tap(189, 662);
		host.tap(1295, 712);
		assertFalse(game().isFinishing());
		host.back();
		assertTrue(game().isFinishing());
	}

	@Test
	public void effectsOnlyKeepsEffectsAllOffSilencesThem() throws Exception
	{
		toMenu();
		// The first press of the sound button turns only the music off, so the run still plays its
		// sound and regaining focus starts no music. After a second press, also made in the menu,
		// the run vanishes silently.
		host.tap(1836, 304);
		CGameLoopScreen screen = play();
		int sounds = sounds();
		put(0, R, 1, true);
		put(1, R, 1, true);
		put(2, R, 1, false);
		host.run(0.1f);
		assertEquals(sounds + 1, sounds());
		host.controller.windowFocusChanged(false);
		host.controller.windowFocusChanged(true);
		assertFalse(game().mediaPlayer.isPlaying());
		host.tap(1294, 548);
		host.tap(189, 662);
		host.tap(1295, 712);
		host.tap(1836, 304);
		play();
		put(0, R, 1, true);
		put(1, R, 1, true);
		put(2, R, 1, false);
		host.run(0.1f);
		assertEquals("[]", column(2));
		assertEquals(sounds + 1, sounds());
	}

	@Test
	public void scoreFilesMissingOrBrokenGiveZeroAndOnlyABetterRoundIsBest() throws Exception
	{
		toMenu();
		// With no highscore file, both the last and the best score show "0".
		assertEquals(2, Collections.frequency(drawn(), "0"));
		// Truncated files must leave the game in the menu, with zero scores and the music on.
		write("highscore", "<Hscore highScore=");
		write("ConfigData", "<ConfigData noSound=");
		write("gamestate", "<SaveGame gamemode=\"1\"");
		host.restart();
		host.run(0.1f);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		assertEquals(2, Collections.frequency(drawn(), "0"));
		assertTrue(game().mediaPlayer.isPlaying());
		write("highscore", "<Hscore highScore=\"500\" lastScore=\"100\" />");
		host.restart();
		host.run(0.1f);
		// The best was 500, so the round of 300 leaves it unchanged and the round of 700 replaces
		// it; both are shown as 700 after the restart.
		for (int score : new int[] { 300, 700 })
		{
			play().addScore(score);
			host.tap(189, 662);
			host.tap(1295, 712);
		}
		assertTrue(file("highscore").contains("highScore=\"700\" lastScore=\"700\""));
		host.restart();
		host.run(0.1f);
		assertEquals(2, Collections.frequency(drawn(), "700"));
	}

	@Test
	public void savedGameComesBackWithEveryPigLevelScoreAndNextPigs() throws Exception
	{
		toMenu();
		// A round left through the main menu is not resumed at the next start.
		play();
		host.tap(189, 662);
		host.tap(1295, 712);
		host.leave();
		host.restart();
		host.run(0.1f);
		assertEquals("a game left from the menu", EGMODE.GMODE_MENU, game().GameMode);
		CGameLoopScreen screen = play();
		EBLOCKTYPE[] types = EBLOCKTYPE.values();
		// Each block type goes into its own column with score i + 1 and force i − 3.5. Types from
		// the sixth on come back with score 0.
		for (int i = 0; i < types.length; i++)
			put(i, types[i], i + 1, true).force = i - 3.5f;
		// This green pig is still falling when the game is left, so after the restart it is still
		// falling and lower than y 300.
		put(8, G, 2, false).pos.Y = 300;
		screen.level = 3;
		screen.addScore(2500);
		screen.angle = 0.1f;
		screen.currentBlock.setType(EBLOCKTYPE.ROW, 1);
		screen.nextBlock.setType(P, 4);
		host.leave();
		host.restart();
		host.run(0.1f);
		screen = game().gameLoopScreen;
		assertEquals(EGMODE.GMODE_GAME, game().GameMode);
		for (int i = 0; i < types.length; i++)
		{
			Block pig = screen.blockColumns.get(i).get(0);
			assertEquals(types[i], pig.type);
			assertEquals(i < 5 ? i + 1 : 0, pig.score);
			assertEquals(i - 3.5f, pig.force, 0);
			assertTrue(pig.firstCollision);
		}
		Block falling = screen.blockColumns.get(8).get(0);
		assertEquals(G, falling.type);
		assertTrue(falling.pos.Y > 300 && !falling.firstCollision);
		assertEquals(3, screen.level);
		assertEquals(2500, screen.score);
		assertEquals(0.1f, screen.angle, 1e-6);
		assertEquals(EBLOCKTYPE.ROW, screen.currentBlock.type);
		assertEquals(P, screen.nextBlock.type);
		assertEquals(4, screen.nextBlock.score);
		assertTrue("score shown after resume", drawn().contains("2500"));
	}
}
