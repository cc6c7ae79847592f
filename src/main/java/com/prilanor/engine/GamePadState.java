/*
 * Holds one controller's buttons and axes in a single float array indexed by the static constants;
 * a button counts as pressed when its value is above zero. copyToState copies a whole state.
 * copyToStateIfTrue merges several pads into one by keeping, per slot, the value with the larger
 * magnitude above 0.1. The vibrator travels with the copied state so the merged one can still
 * vibrate.
 */
package com.prilanor.engine;

import android.os.Vibrator;

public class GamePadState {
	//Button E.g (Xbox)
	public static int BUTTON_A = 0;
	public static int BUTTON_B = 1;
	public static int BUTTON_X = 2;
	public static int BUTTON_Y = 3;
	public static int BUTTON_SHOULDER_LEFT = 4;
	public static int BUTTON_SHOULDER_RIGHT = 5; 
	public static int BUTTON_TRIGGER_LEFT = 6;
	/**
	 * Trigger buttons and trigger axes share slots 6 and 7, so one value answers both as a press
	 * and as an analog level.
	 */
	public static int AXIS_TRIGGER_LEFT = 6;
	public static int BUTTON_TRIGGER_RIGHT = 7; 
	public static int AXIS_TRIGGER_RIGHT = 7; 
	public static int BUTTON_SELECT = 8;
	public static int BUTTON_START = 9;
	public static int BUTTON_MENU= 10;
	public static int BUTTON_STICK_LEFT = 11;
	public static int BUTTON_STICK_RIGHT = 12;
	public static int BUTTON_DPAD_LEFT = 13; 
	public static int BUTTON_DPAD_RIGHT = 14;
	public static int BUTTON_DPAD_UP = 15; 
	public static int BUTTON_DPAD_DOWN = 16; 
	public static int BUTTON_DPAD_CENTER = 17; 
	
	//Axis
	public static int AXIS_STICK_LEFT_X = 18;
	public static int AXIS_STICK_LEFT_Y = 19;
	public static int AXIS_STICK_RIGHT_X= 20;
	public static int AXIS_STICK_RIGHT_Y= 21; 
	
	/**
	 * Array length; valid indices run 0 to 21, the range isButtonPressed and getAxisValue check
	 * against.
	 */
	final int triggers = 22;

	public float[] trigger;
	public boolean isConnected = false;
	int deviceID;
	boolean dPadKeyCode = true;
	
	Vibrator vibrator = null;
	
	/**
	 * Does nothing when no vibrator is set; an exception from the vibrator is printed and
	 * swallowed.
	 */
	public void vibrate(int milliseconds)
	{
		if (this.vibrator != null)
		{
			try {
				this.vibrator.vibrate(milliseconds);
			} catch(Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Values at or below zero count as released, so a negative axis reading is not a press.
	 */
	public boolean isButtonPressed(int buttonEnum)
	{
		if (buttonEnum < 0 || buttonEnum > 21)
			return false;
		if (trigger[buttonEnum] > 0f)
			return true;
		
		return false;
	}
	
	public float getAxisValue(int axisEnum)
	{
		if (axisEnum < 0 || axisEnum > 21)
			return 0f;
		return trigger[axisEnum];
	}
	
	public GamePadState() 
	{
		trigger = new float[triggers];

	}

	public void copyToState(GamePadState gamePadState) {
		for (int i = 0; i < triggers; ++i) {
			
			gamePadState.trigger[i] = trigger[i];

		}
		
		gamePadState.vibrator = this.vibrator; 
	}

	/**
	 * Overwrites a target slot only when this value exceeds 0.1 in magnitude and beats the
	 * target's magnitude. For example, -0.5 against a target of 0.3 writes -0.5, but 0.05 is
	 * ignored. Zero slots are skipped, and the target keeps its own vibrator if one is set.
	 */
	public void copyToStateIfTrue(GamePadState gamePadState) {
		for (int i = 0; i < triggers; ++i) {
			
			if (trigger[i] != 0f)
			{
			
				float abs;
				float abs2;
				
				if (trigger[i] > 0f)
					abs = trigger[i];
				else
					abs = -trigger[i];

				if (gamePadState.trigger[i] > 0f)
					abs2 = gamePadState.trigger[i];
				else
					abs2 = -gamePadState.trigger[i];
				
				if (abs > 0.1f && abs > abs2) {
					gamePadState.trigger[i] = trigger[i];
					
					if (gamePadState.vibrator == null)
						gamePadState.vibrator = this.vibrator;
				}
			}

		}
	}
}
