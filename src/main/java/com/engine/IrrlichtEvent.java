package com.engine;

public class IrrlichtEvent
{
	// action of an accelerometer reading; touch events carry their MotionEvent action
	public static final int ACTION_ACCELEROMETER = 100;

	public int mAction;
	public float mX;
	public float mY;
	public float mZ;
}
