package com.sysaria.android.touch;

/** One queued touch, handed to the engine on the GL thread. */
public class TouchPoint {
	public int pointerId;
	public int action;
	public int x;
	public int y;
}
