/*
 * Holds remote-control input as 12 float slots indexed by the BUTTON_* constants, where a nonzero
 * value means pressed. It can copy itself into another RemoteState or merge its active slots into
 * a GamePadState.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class RemoteState   {

	public static final int BUTTON_SELECT = 0;
	public static final int BUTTON_BACK=  1;
	public static final int BUTTON_START = 2;
	public static final int BUTTON_MENU = 3;
	public static final int BUTTON_DPAD_LEFT = 4;
	public static final int BUTTON_DPAD_RIGHT = 5;
	public static final int BUTTON_DPAD_UP = 6;
	public static final int BUTTON_DPAD_DOWN = 7;
	public static final int BUTTON_DPAD_CENTER = 8;
	
	public static final int BUTTON_MEDIA_PLAY_PAUSE = 9;
	public static final int BUTTON_MEDIA_REWIND = 10;
	public static final int BUTTON_MEDIA_FAST_FORWARD=11;

	final int triggers = 12;

	public float trigger[] = new float[triggers];

	Vibrator vibrator = null;
	int deviceID;

	public boolean isConnected = false;
	
	/**
	 * Indices outside 0 to 11 return false, and getAxisValue returns 0, instead of throwing.
	 */
	public boolean isButtonPressed(int button) {
		if (button >= 0 && button < triggers) {

			return trigger[button] > 0 ? true : false;
		} else {
			return false;
		}
	}

	public float getAxisValue(int id) {
		if (id >= 0 && id < triggers) {
			return trigger[id];
		} else {
			return 0.0f;
		}
	}

	public void copyToState(RemoteState remoteState) {
		int i;

		for (i = 0; i < triggers; i++) {
			remoteState.trigger[i] = trigger[i];
		}

		// The vibrator reference is shared with the target, not duplicated.
		remoteState.vibrator = vibrator;
	}

	public void copyToStateIfTrue(GamePadState gamePadState) {
		int i;

		for (i = 0; i < triggers; i++) {
			// Only nonzero slots are written, so a released remote button never clears a value
			// already set in gamePadState.
			if (trigger[i] != 0) {
				switch (i) {

				
				
				case BUTTON_SELECT:
					gamePadState.trigger[GamePadState.BUTTON_SELECT] = trigger[i];
					break;
				case BUTTON_BACK:
					gamePadState.trigger[GamePadState.BUTTON_SELECT] = trigger[i];
					break;
				case BUTTON_START:
					gamePadState.trigger[GamePadState.BUTTON_START] = trigger[i];
					break;
				case BUTTON_MENU:
					gamePadState.trigger[GamePadState.BUTTON_MENU] = trigger[i];
					break;

				case BUTTON_DPAD_LEFT:
					gamePadState.trigger[GamePadState.BUTTON_DPAD_LEFT] = trigger[i];
					break;
				case BUTTON_DPAD_RIGHT:
					gamePadState.trigger[GamePadState.BUTTON_DPAD_RIGHT] = trigger[i];
					break;

				case BUTTON_DPAD_UP:
					gamePadState.trigger[GamePadState.BUTTON_DPAD_UP] = trigger[i];
					break;
				case BUTTON_DPAD_DOWN:
					gamePadState.trigger[GamePadState.BUTTON_DPAD_DOWN] = trigger[i];
					break;
				case BUTTON_DPAD_CENTER:
					gamePadState.trigger[GamePadState.BUTTON_DPAD_CENTER] = trigger[i];
					break;

				// The media slots 9 to 11 land here and are not forwarded to the gamepad state.
				default:
					break;
				}
			}
		}
	}
}
