package com.engine;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class EngineSound
{
	private static final String TAG = "EngineSound";
	private static final int MAX_STREAMS = 5;
	private static final int SOUND_PRIORITY = 1;
	private static final float SOUND_RATE = 1.0f;

	private Context mContext;
	private SoundPool mSoundPool;
	private HashMap<String, Integer> mSoundIds = new HashMap<String, Integer>();
	private ArrayList<Integer> mStreamIds = new ArrayList<Integer>();
	private float mVolume = 0.5f;

	public EngineSound(Context context)
	{
		mContext = context;
		mSoundPool = new SoundPool(MAX_STREAMS, AudioManager.STREAM_MUSIC, 0);
	}

	public int playEffect(String path, boolean isLoop)
	{
		preloadEffect(path);
		Integer soundId = mSoundIds.get(path);
		if (soundId == null)
		{
			return 0;
		}
		int streamId = mSoundPool.play(soundId, mVolume, mVolume, SOUND_PRIORITY, isLoop ? -1 : 0, SOUND_RATE);
		mStreamIds.add(streamId);
		return streamId;
	}

	public void stopEffect(int streamId)
	{
		mSoundPool.stop(streamId);
		mStreamIds.remove(Integer.valueOf(streamId));
	}

	public void stopAllEffect()
	{
		for (int streamId : mStreamIds)
		{
			mSoundPool.stop(streamId);
		}
		mStreamIds.clear();
	}

	public void pauseAllEffect()
	{
		mSoundPool.autoPause();
	}

	public void resumeAllEffect()
	{
		mSoundPool.autoResume();
	}

	public float getEffectsVolume()
	{
		return mVolume;
	}

	public void setEffectsVolume(float volume)
	{
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		for (int streamId : mStreamIds)
		{
			mSoundPool.setVolume(streamId, mVolume, mVolume);
		}
	}

	// path: a file in assets, or an absolute path; each path is loaded once
	public void preloadEffect(String path)
	{
		if (mSoundIds.containsKey(path))
		{
			return;
		}
		try
		{
			int soundId;
			if (path.startsWith("/"))
			{
				soundId = mSoundPool.load(path, SOUND_PRIORITY);
			}
			else
			{
				soundId = mSoundPool.load(mContext.getAssets().openFd(path), SOUND_PRIORITY);
			}
			mSoundIds.put(path, soundId);
		}
		catch (Exception e)
		{
			Log.e(TAG, "can not load " + path + ": " + e);
		}
	}

	public void unloadEffect(String path)
	{
		Integer soundId = mSoundIds.remove(path);
		if (soundId != null)
		{
			mSoundPool.unload(soundId);
		}
	}

	public void end()
	{
		mSoundPool.release();
		mSoundIds.clear();
		mStreamIds.clear();
	}
}
