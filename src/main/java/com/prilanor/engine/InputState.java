package com.prilanor.engine;

/**
 * The state of the non-touch based input. 
 */
public class InputState {

	/**
	 * Axis and button state from non-touch devices; controllerIndex -1 means none.
	 */
	public float xaxis = 0f,
				 yaxis = 0f;
	
	public boolean gamepadButton = false,
				   gamepadButton2 = false,
				   gamepadButton3 = false,
				   gamepadButton4 = false;
	
	public int controllerIndex = -1;
	
}
