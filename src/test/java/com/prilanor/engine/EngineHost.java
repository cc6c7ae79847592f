package com.prilanor.engine;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.prilanor.chinesepigload.MainActivity;
import com.sun.net.httpserver.HttpServer;

import host.Host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** What the engine's tests share: the started game, files made for the run, the sprite batch's contents. */
abstract class EngineHost
{
	/**
	 * Read when JUnit makes the instance, before start changes it, so restore puts back the zone
	 * the test began with.
	 */
	final TimeZone zone = TimeZone.getDefault();
	Host<MainActivity> host;
	MainActivity a;
	HttpServer server;

	/** Starts the game in a time zone without the consent screen and runs it into the menu. */
	void start() throws Exception
	{
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		host = new Host<>(MainActivity.class);
		a = host.activity;
		// 0.3 s of frames carries the game from start into the menu.
		host.run(0.3f);
	}

	@After
	public void restore()
	{
		TimeZone.setDefault(zone);
		// Only serveNews starts a server and sets the proxy, so both are undone together.
		if (server != null)
		{
			server.stop(0);
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
		// These are static, so a test that turns SD card loading on would otherwise leave it on
		// for the next test.
		GameActivity.onSDCard = false;
		GameActivity.Direcory = "";
	}

	static byte[] asset(String name) throws Exception
	{
		try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name))
		{
			return in.readAllBytes();
		}
	}

	/** Writes a file on the SD card, where the loaders look for data outside the APK. */
	static File sd(String path, byte[] data) throws Exception
	{
		File f = new File(Environment.getExternalStorageDirectory(), path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	static File sd(String path, String text) throws Exception
	{
		return sd(path, text.getBytes("UTF-8"));
	}

	/** The commands that draw adds to the (emptied) sprite batch. */
	static List<Sprite> drawn(Runnable draw)
	{
		SpriteBatch b = GameActivity.spriteBatch;
		b.activeBatch(0);
		draw.run();
		List<Sprite> list = new ArrayList<>();
		for (int i = 0; i < b.spriteBatchCount[0]; i++)
			list.add(b.spritebatch[0][i]);
		return list;
	}

	/** The drawn images of the texture file (null when not drawn). */
	static Sprite image(List<Sprite> sprites, String file)
	{
		for (Sprite s : sprites)
			if (s.type == Sprite.EType.Draw && s.texture.file.startsWith(file))
				return s;
		return null;
	}

	/** Angles alike up to whole turns. */
	static void assertAngle(double expected, float actual)
	{
		// Comparing cosine and sine makes -90 and 270 equal, and 1e-4 allows for float rounding.
		assertEquals(Math.cos(Math.toRadians(expected)), Math.cos(Math.toRadians(actual)), 1e-4);
		assertEquals(Math.sin(Math.toRadians(expected)), Math.sin(Math.toRadians(actual)), 1e-4);
	}

	static byte[] png(int width, int height)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** Adds a STORED entry, the form sounds and music must have in an expansion file. */
	static void put(ZipOutputStream zip, String name, byte[] data) throws Exception
	{
		ZipEntry e = new ZipEntry(name);
		CRC32 crc = new CRC32();
		crc.update(data);
		// A STORED entry must have its size and CRC set before putNextEntry, or the zip stream
		// throws. Its bytes then lie unchanged in the file, so a file descriptor can point into
		// them.
		e.setMethod(ZipEntry.STORED);
		e.setSize(data.length);
		e.setCrc(crc.getValue());
		zip.putNextEntry(e);
		zip.write(data);
		zip.closeEntry();
	}

	/** Adds the game's data (its assets) to an expansion file. */
	static void putAssets(ZipOutputStream zip, String dir) throws Exception
	{
		for (String n : RuntimeEnvironment.getApplication().getAssets().list(dir))
		{
			String path = dir + "/" + n;
			// A path with listed children is treated as a directory. One without is added as a
			// file.
			if (RuntimeEnvironment.getApplication().getAssets().list(path).length > 0)
				putAssets(zip, path);
			else
				put(zip, path, asset(path));
		}
	}

	/**
	 * A stand-in news server on loopback answering body[0]; the requests' URIs go to requests. The
	 * news URL's host is reached through it as an HTTP proxy.
	 */
	void serveNews(String[] body, List<String> requests) throws Exception
	{
		// Port 0 lets the system pick a free port, which is read back below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex ->
		{
			requests.add(ex.getRequestURI().toString());
			// Read on each request, so a test may change body[0] between requests.
			byte[] b = body[0].getBytes("UTF-8");
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		// Plain HTTP requests then go to this server, so the news host never has to resolve. The
		// port is known only after the server is bound.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
	}

	/** Wi-fi and mobile data both connected, or both not. */
	static void online(Context c, boolean connected)
	{
		ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Both network types are set, so the game sees the same state whichever one it asks about.
		for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
			shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
					: NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
	}
}
