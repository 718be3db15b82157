package com.engine;

import android.opengl.GLSurfaceView;
import android.view.MotionEvent;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class EngineGLView2 extends GLSurfaceView
{
	private EngineActive mActivity;
	EngineRenderer mRenderer;

	public EngineGLView2(EngineActive activity)
	{
		super(activity);
		mActivity = activity;
		mRenderer = new EngineRenderer();
		setRenderer(mRenderer);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		IrrlichtEvent irrEvent = new IrrlichtEvent();
		irrEvent.mAction = event.getAction();
		irrEvent.mX = event.getX();
		irrEvent.mY = event.getY();
		sendEvent(irrEvent);
		return true;
	}

	public void sendAccelerometer(IrrlichtEvent event)
	{
		sendEvent(event);
	}

	private void sendEvent(final IrrlichtEvent event)
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				mActivity.nativeSendEvent(event);
			}
		});
	}

	@Override
	public void onPause()
	{
		queueEvent(new Runnable()
		{
			public void run()
			{
				mActivity.nativeOnPause();
			}
		});
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		queueEvent(new Runnable()
		{
			public void run()
			{
				mActivity.nativeOnResume();
			}
		});
	}

	class EngineRenderer implements GLSurfaceView.Renderer
	{
		private IrrlichtStatus mStatus = new IrrlichtStatus();

		public void onSurfaceCreated(GL10 gl, EGLConfig config)
		{
			mActivity.nativeInitGL(getWidth(), getHeight());
		}

		public void onSurfaceChanged(GL10 gl, int width, int height)
		{
			mActivity.nativeResize(width, height);
		}

		public void onDrawFrame(GL10 gl)
		{
			mActivity.nativeDrawIteration();
			mActivity.nativeGetStatus(mStatus);
			if (mStatus.mQuit)
			{
				mActivity.finish();
			}
		}
	}
}
