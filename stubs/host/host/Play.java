/*
 * The start command's host: runs an activity (MainActivity unless -Dhost.activity names another
 * GameActivity) in Robolectric with the stand-in GL thread, on a landscape 2048x1536 screen (see
 * robolectric.properties), and
 * takes typed commands on standard input, one a line:
 *   tap X Y | touch X Y | release | back | wait SECONDS | leave | return | restart | files | quit
 * After each command it prints one line: the screen shown and what the host saw since the last line.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.games.Games;
import com.prilanor.engine.GameActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Play
{
	int adsShown;
	int scoresSent;

	public static void main(String[] args) throws Exception
	{
		Result result = new JUnitCore().run(Play.class);
		result.getFailures().forEach(failure -> System.out.println(failure.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void play() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Class<? extends GameActivity> type = (Class<? extends GameActivity>) Class.forName(
				System.getProperty("host.activity", "com.prilanor.chinesepigload.MainActivity"));
		Host<? extends GameActivity> host = new Host<>(type);
		host.run(0.5f);
		report(host, "started");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] word = line.trim().split("\\s+");
			switch (word[0])
			{
				case "tap": host.tap(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "touch": host.touch(Float.parseFloat(word[1]), Float.parseFloat(word[2])); break;
				case "release": host.release(); break;
				case "back": host.back(); break;
				case "wait": host.run(Float.parseFloat(word[1])); break;
				case "leave": host.leave(); break;
				case "return": host.comeBack(); host.run(0.2f); break;
				case "restart": host.restart(); host.run(0.5f); break;
				case "files": files(host); break;
				case "quit": return;
				case "": continue;
				default: System.out.println("unknown command: " + line); continue;
			}
			report(host, word[0]);
			if (host.activity.isFinishing())
			{
				System.out.println("the game finished its activity");
				return;
			}
		}
	}

	void files(Host<?> host) throws Exception
	{
		File[] files = host.activity.getFilesDir().listFiles();
		for (File file : files == null ? new File[0] : files)
		{
			StringBuilder text = new StringBuilder();
			for (byte b : Files.readAllBytes(file.toPath()))
				text.append(b >= 32 && b < 127 || b == '\n' ? String.valueOf((char) b) : String.format("\\x%02x", b));
			System.out.println("file " + file.getName() + ": " + text);
		}
	}

	void report(Host<?> host, String command) throws Exception
	{
		StringBuilder line = new StringBuilder(command + ": " + screen(host.activity));
		Application application = RuntimeEnvironment.getApplication();
		for (Intent started; (started = shadowOf(application).getNextStartedActivity()) != null;)
			line.append("; activity started ").append(started.getAction()).append(' ').append(
					started.getData() != null ? started.getData() : started.getExtras());
		// These counters belong to the stubbed ads and games classes; the Play services libraries
		// have no such fields.
		if (InterstitialAd.shown > adsShown)
			line.append("; ads shown ").append(InterstitialAd.shown - adsShown);
		adsShown = InterstitialAd.shown;
		int sent = 0;
		for (List<Long> scores : Games.Leaderboards.submitted.values())
			for (Long score : scores)
				if (++sent > scoresSent)
					line.append("; leaderboard score ").append(score);
		scoresSent = sent;
		line.append(host.activity.mediaPlayer.isPlaying() ? "; music playing" : "; music not playing");
		System.out.println(line);
	}

	static String screen(GameActivity activity) throws Exception
	{
		java.lang.reflect.Field license = GameActivity.class.getDeclaredField("licenseScreen");
		license.setAccessible(true);
		if (license.get(activity) != null)
			return "consent screen";
		try
		{
			return String.valueOf(activity.getClass().getField("GameMode").get(activity));
		}
		catch (NoSuchFieldException e)
		{
			return activity.getClass().getSimpleName();
		}
	}
}
