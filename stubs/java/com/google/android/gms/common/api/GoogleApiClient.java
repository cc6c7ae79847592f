/*
 * Stand-in for Google Play services' GoogleApiClient (not served here): connect and reconnect return
 * at once and, as Play services answers after its own round trip, deliver onConnected a short delay
 * later on the main thread; the client is connected from then on. disconnect ends that, and drops an
 * answer still to come. Nothing signs in and a connection never fails, so the failure listener is
 * taken but never called. APIs and scopes are taken as plain objects and ignored.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	/** How long Play services' answer takes, in milliseconds. */
	static final long ANSWER_DELAY = 100;

	private ConnectionCallbacks callbacks;
	private boolean connected;
	private final Handler mainThread = new Handler(Looper.getMainLooper());
	private final Runnable answer = new Runnable()
	{
		public void run()
		{
			connected = true;
			if (callbacks != null)
				callbacks.onConnected(null);
		}
	};

	public static class Builder {

		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

		/**
		 * Gravity is ignored here.
		 */
		public Builder setGravityForPopups(int gravity)
		{
			return this;
		}

		public Builder addApi(Object api)
		{
			return this;
		}

		public Builder addScope(Object scope)
		{
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks)
		{
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener)
		{
			return this;
		}

		public GoogleApiClient build()
		{
			return client;
		}
	}

	public void connect()
	{
		// A connect while an answer is pending restarts its delay here, whereas Play services
		// ignores it.
		if (!connected)
			reconnect();
	}

	public void reconnect()
	{
		disconnect();
		mainThread.postDelayed(answer, ANSWER_DELAY);
	}

	public void disconnect()
	{
		connected = false;
		mainThread.removeCallbacks(answer);
	}

	public boolean isConnected()
	{
		return connected;
	}
}
