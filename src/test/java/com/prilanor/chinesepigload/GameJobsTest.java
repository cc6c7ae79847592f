package com.prilanor.chinesepigload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.prilanor.engine.Texture2D;
import com.prilanor.engine.Vector2;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.Test;

/** One short test per job of the game, played through the host as a player would. */
public class GameJobsTest extends GameTestBase
{
	@Test
	public void startShowsConsentThenSplashThenMenuWithScores() throws Exception
	{
		write("highscore", "<Hscore highScore=\"700\" lastScore=\"120\" />");
		start("UTC");
		host.run(0.1f);
		assertNull(game().getActionBar());
		assertEquals(EGMODE.GMODE_START, game().GameMode);
		host.tap(1026, 1073);
		Intent privacy = started();
		assertEquals(Intent.ACTION_VIEW, privacy.getAction());
		assertEquals("http://www.studio.example/privacy", privacy.getDataString());
		assertEquals(EGMODE.GMODE_START, game().GameMode);
		host.tap(1025, 1202);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		assertEquals(EGMODE.GMODE_SPLASHSCREEN, game().lastGameMode);
		List<Object> menu = drawn();
		assertTrue(menu.contains(game().menuScreen.buttonPlayTexture));
		assertTrue(menu.contains("120"));
		assertTrue(menu.contains("700"));
	}

	@Test
	public void playRoundMatchTiltGameOverBackToMenu() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		assertEquals(EGMODE.GMODE_GAME, game().GameMode);
		int sounds = sounds(), ads = InterstitialAd.shown;
		EBLOCKTYPE next = screen.nextBlock.type;
		assertTrue(drawn().contains(screen.nextBlock.texture));
		screen.currentBlock.setType(EBLOCKTYPE.RED, 1);
		host.touch(columnX(2), 700);
		assertEquals(screen.minBlockXPos + 2 * 98, (int) screen.positionerPos.X);
		assertTrue(drawn().contains(screen.positionerTexture));
		host.release();
		assertEquals("[RED]", column(2));
		assertEquals(next, screen.currentBlock.type);
		for (int i = 0; i < 2; i++)
		{
			screen.currentBlock.setType(EBLOCKTYPE.RED, 1);
			drop(2);
		}
		runUntil(() -> screen.blockColumns.get(2).isEmpty(), 3);
		assertEquals("[]", column(2));
		assertEquals(45, screen.score);
		assertFalse(screen.particleEmitter.isEmpty());
		// an emitter of a plain picture and no lifetime switches off once its particles are updated
		CParticleEmitter plain = new CParticleEmitter(game());
		plain.init(screen.particle, Vector2.Zero, Vector2.Zero, Vector2.Zero, Vector2.Zero, 1, 1, 0, 0, 0);
		plain.emitt(3);
		plain.update(0.1f);
		plain.update(0.1f);
		assertFalse(plain.isThere);
		assertEquals(sounds + 1, sounds());
		screen.angle = 0.39f;
		screen.currentBlock.setType(EBLOCKTYPE.BLUE, 5);
		drop(9);
		assertFalse(screen.gameOver);
		runUntil(() -> screen.gameOver, 3);
		assertTrue(screen.gameOver);
		assertEquals(0.4f, screen.angle, 0);
		host.run(0.3f);
		host.tap(1000, 700);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		assertTrue(file("highscore").contains("lastScore=\"45\""));
		assertEquals(ads + 1, InterstitialAd.shown);
	}

	@Test
	public void pauseButtonOrBackPausesResumeContinuesMainMenuLeaves() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		screen.addScore(300);
		Block falling = put(4, EBLOCKTYPE.GREEN, 1, false);
		falling.pos.Y = 300;
		host.tap(189, 662);
		assertTrue(screen.showPause);
		assertTrue(drawn().contains(screen.buttonResumeTexture));
		float y = falling.pos.Y;
		host.run(0.2f);
		assertEquals(y, falling.pos.Y, 0);
		host.tap(1294, 548);
		assertFalse(screen.showPause);
		assertTrue(falling.pos.Y > y);
		host.back();
		assertTrue(screen.showPause);
		host.tap(1295, 712);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		assertTrue(file("highscore").contains("lastScore=\"300\""));
	}

	@Test
	public void helpOpensFromMenuReturnsAndSleepsItsTexture() throws Exception
	{
		toMenu();
		Texture2D help = game().helpScreen.helpTexture;
		host.tap(253, 1052);
		assertEquals(EGMODE.GMODE_HOWTOPLAY, game().GameMode);
		assertTrue(drawn().contains(help));
		host.tap(1000, 700);
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
		host.run(0.4f);
		assertFalse(help.isInVRam());
		host.tap(253, 1052);
		assertEquals(EGMODE.GMODE_HOWTOPLAY, game().GameMode);
		assertTrue(help.isInVRam());
		assertTrue(drawn().contains(help));
		host.back();
		assertEquals(EGMODE.GMODE_MENU, game().GameMode);
	}

	@Test
	public void soundButtonCyclesStopsMusicAndIsRestoredAtNextStart() throws Exception
	{
		toMenu();
		assertTrue(game().mediaPlayer.isPlaying());
		host.tap(1836, 304);
		assertFalse(game().mediaPlayer.isPlaying());
		assertTrue(file("ConfigData").contains("noSound=\"false\" noMusic=\"true\""));
		host.tap(1836, 304);
		assertTrue(file("ConfigData").contains("noSound=\"true\" noMusic=\"true\""));
		host.restart();
		host.run(0.1f);
		assertTrue(game().noSound && game().noMusic);
		assertFalse(game().mediaPlayer.isPlaying());
		assertTrue(drawn().contains(game().menuScreen.buttonSoundOffTexture));
		host.tap(1836, 304);
		assertFalse(game().noSound || game().noMusic);
		assertTrue(game().mediaPlayer.isPlaying());
		assertTrue(file("ConfigData").contains("noSound=\"false\" noMusic=\"false\""));
	}

	@Test
	public void roundsOnALaterStartAreSubmittedAndHighscoresSignsInThenShowsBoard() throws Exception
	{
		write("highscore", "<Hscore highScore=\"500\" lastScore=\"100\" />");
		write("firstStart", "\u0001");
		toMenu();
		CGameLoopScreen screen = play();
		screen.addScore(600);
		screen.angle = 0.4f;
		runUntil(() -> screen.gameOver, 1);
		host.run(0.3f);
		host.tap(1000, 700);
		List<Long> sent = Games.Leaderboards.submitted.get(game().getString(R.string.leaderboard));
		assertEquals(600L, (long) sent.get(sent.size() - 1));
		assertTrue(file("highscore").contains("highScore=\"600\" lastScore=\"600\""));
		assertTrue(drawn().contains("600"));
		host.leave();
		host.comeBack();
		host.tap(465, 965);
		assertNull(started());
		host.tap(465, 965);
		assertEquals(Games.Leaderboards.VIEW_LEADERBOARD, started().getAction());
	}

	@Test
	public void leavingDuringPlaySavesBoardAndNextStartResumesIt() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		EBLOCKTYPE[] types = { EBLOCKTYPE.BLUE, EBLOCKTYPE.PINK, EBLOCKTYPE.GREEN, EBLOCKTYPE.YELLOW };
		int[] columns = { 0, 3, 6, 9 };
		for (int i = 0; i < 4; i++)
		{
			screen.currentBlock.setType(types[i], i + 2);
			drop(columns[i]);
		}
		final CGameLoopScreen first = screen;
		runUntil(() -> first.blockColumns.get(9).get(0).firstCollision, 3);
		float[] forces = new float[4];
		for (int i = 0; i < 4; i++)
			forces[i] = screen.blockColumns.get(columns[i]).get(0).force;
		host.leave();
		host.restart();
		host.run(0.1f);
		assertEquals(EGMODE.GMODE_GAME, game().GameMode);
		screen = game().gameLoopScreen;
		Texture2D[] scorePictures = { screen.score2, screen.score3, screen.score4, screen.score5 };
		for (int i = 0; i < 4; i++)
		{
			Block pig = screen.blockColumns.get(columns[i]).get(0);
			assertEquals(types[i], pig.type);
			assertEquals(i + 2, pig.score);
			assertEquals(scorePictures[i], pig.scoreTexture);
			assertEquals(forces[i], pig.force, 0);
		}
	}

	@Test
	public void moreGamesAndFacebookOpenTheirPages() throws Exception
	{
		toMenu();
		host.tap(386, 1188);
		Intent more = started();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertEquals(game().MoreGamesLink, more.getDataString());
		host.tap(1957, 299);
		Intent facebook = started();
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals("http://www.facebook.com/SampleStudio", facebook.getDataString());
	}

	@Test
	public void firstStartWithNetworkNotesItNotifiesNewsServerOnceAndSignsIn() throws Exception
	{
		List<String> requests = new CopyOnWriteArrayList<>();
		Handler handler = new Handler()
		{
			public void publish(LogRecord record)
			{
				String message = String.valueOf(record.getMessage());
				if (message.startsWith("Get connection for route") && message.contains("//www.games.example"))
					requests.add(message);
			}
			public void flush() {}
			public void close() {}
		};
		Logger http = Logger.getLogger("org.apache.http");
		http.setLevel(Level.ALL);
		http.addHandler(handler);
		try
		{
			start("UTC");
			host.tap(1025, 1202);
			runUntil(() -> !requests.isEmpty(), 3);
			assertEquals(1, requests.size());
			assertEquals(1, game().openFileInput("firstStart").read());
			host.tap(465, 965);
			assertEquals(Games.Leaderboards.VIEW_LEADERBOARD, started().getAction());
			host.restart();
			host.run(0.5f);
			assertEquals(1, requests.size());
		}
		finally
		{
			http.removeHandler(handler);
			http.setLevel(null);
		}
	}

	@Test
	public void losingFocusPausesRoundAndMusicRegainingPlaysMusic() throws Exception
	{
		toMenu();
		CGameLoopScreen screen = play();
		assertTrue(game().mediaPlayer.isPlaying());
		host.controller.windowFocusChanged(false);
		assertTrue(screen.showPause);
		assertFalse(game().mediaPlayer.isPlaying());
		host.controller.windowFocusChanged(true);
		host.run(0.1f);
		assertTrue(game().mediaPlayer.isPlaying());
		assertTrue(screen.showPause);
	}
}
