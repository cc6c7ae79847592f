/*
 * Stand-in for Google Play services' GoogleApiClient (not served here): connect and reconnect make
 * the client connected at once and call onConnected; disconnect ends that. Nothing signs in and a
 * connection never fails, so the failure listener is taken but never called. APIs and scopes are
 * taken as plain objects and ignored.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	private ConnectionCallbacks callbacks;
	private boolean connected;

	public static class Builder {

		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context)
		{
		}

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
		if (!connected)
			reconnect();
	}

	public void reconnect()
	{
		connected = true;
		if (callbacks != null)
			callbacks.onConnected(null);
	}

	public void disconnect()
	{
		connected = false;
	}

	public boolean isConnected()
	{
		return connected;
	}
}
