/*
 * Stand-in for the host's GL thread and the system around the game (Robolectric runs the activity;
 * nothing here calls the renderer): it calls onSurfaceCreated and onSurfaceChanged with the
 * surface's size, then onDrawFrame about 60 times a second on wall-clock time, running the main
 * looper between frames as a device would. It also does what the system does for the user:
 * touches, keys, sending the app to the background and back, and quitting and starting it again.
 * Its media player takes the game's music as a device would.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prilanor.engine.GameActivity;

import java.time.Duration;

import javax.microedition.khronos.opengles.GL11;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public class Host<T extends GameActivity>
{
	public final GL11 gl = GLStandIn.create();
	final Class<T> type;
	public ActivityController<T> controller;
	public T activity;
	long lastFrame;
	float lastX, lastY;

	public Host(Class<T> type)
	{
		this.type = type;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		start();
	}

	/** Starts the activity as in a fresh process: the engine's statics start anew. */
	void start()
	{
		GameActivity.spriteBatch = null;
		controller = Robolectric.buildActivity(type).setup().windowFocusChanged(true);
		activity = controller.get();
		lastFrame = System.nanoTime();
		// The EGLConfig is null here, whereas GLSurfaceView passes the config it chose.
		activity.onSurfaceCreated(gl, null);
		surfaceChanged();
	}

	void surfaceChanged()
	{
		activity.onSurfaceChanged(gl, activity.getResources().getDisplayMetrics().widthPixels,
				activity.getResources().getDisplayMetrics().heightPixels);
	}

	/** One frame of the GL thread, then the main looper's work up to now. */
	public void frame()
	{
		// onDrawFrame runs on the caller's thread here, not on a separate GL thread as under
		// GLSurfaceView.
		activity.onDrawFrame(gl);
		long now = System.nanoTime();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - lastFrame));
		lastFrame = now;
	}

	public void run(float seconds) throws InterruptedException
	{
		long start = System.nanoTime();
		for (long next = start; next - start < seconds * 1e9; next += 16_666_667L)
		{
			long sleep = next - System.nanoTime();
			if (sleep > 0)
				Thread.sleep(sleep / 1_000_000);
			frame();
		}
	}

	void touchEvent(int action, float x, float y)
	{
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
		activity.glSurface.dispatchTouchEvent(event);
		event.recycle();
	}

	public void touch(float x, float y) throws InterruptedException
	{
		lastX = x;
		lastY = y;
		touchEvent(MotionEvent.ACTION_DOWN, x, y);
		run(0.1f);
	}

	public void release() throws InterruptedException
	{
		touchEvent(MotionEvent.ACTION_UP, lastX, lastY);
		run(0.1f);
	}

	public void tap(float x, float y) throws InterruptedException
	{
		touch(x, y);
		release();
	}

	public void key(int keyCode) throws InterruptedException
	{
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		run(0.1f);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
		run(0.1f);
	}

	public void back() throws InterruptedException
	{
		key(KeyEvent.KEYCODE_BACK);
	}

	/** The app goes to the background, as on the Home button. */
	public void leave()
	{
		controller.pause().windowFocusChanged(false).stop();
	}

	public void comeBack()
	{
		controller.restart().resume().windowFocusChanged(true);
		surfaceChanged();
		lastFrame = System.nanoTime();
	}

	/** Quits and starts again: files and preferences stay. */
	public void restart()
	{
		controller.pause().stop().destroy();
		start();
	}
}
