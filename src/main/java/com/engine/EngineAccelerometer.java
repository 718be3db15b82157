package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class EngineAccelerometer implements SensorEventListener
{
	private EngineActive mActivity;
	private SensorManager mSensorManager;
	private Sensor mAccelerometer;

	public EngineAccelerometer(EngineActive activity)
	{
		mActivity = activity;
		mSensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	public void enable()
	{
		mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
	}

	public void disable()
	{
		mSensorManager.unregisterListener(this);
	}

	public void onSensorChanged(SensorEvent event)
	{
		IrrlichtEvent irrEvent = new IrrlichtEvent();
		irrEvent.mAction = IrrlichtEvent.ACTION_ACCELEROMETER;
		irrEvent.mX = event.values[0];
		irrEvent.mY = event.values[1];
		irrEvent.mZ = event.values[2];
		mActivity.sendAccelerometer(irrEvent);
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
	}
}
