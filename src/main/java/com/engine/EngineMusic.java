package com.engine;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class EngineMusic
{
	private static final String TAG = "EngineMusic";

	private Context mContext;
	private MediaPlayer mBackgroundMediaPlayer;
	private String mCurrentPath;
	private boolean mIsPaused;
	private float mVolume = 0.5f;

	public EngineMusic(Context context)
	{
		mContext = context;
	}

	public void preloadBackgroundMusic(String path)
	{
		if (mCurrentPath == null || !mCurrentPath.equals(path))
		{
			if (mBackgroundMediaPlayer != null)
			{
				mBackgroundMediaPlayer.release();
			}
			mBackgroundMediaPlayer = createMediaPlayer(path);
			mCurrentPath = path;
			mIsPaused = false;
		}
	}

	public void playBackgroundMusic(String path, boolean isLoop)
	{
		preloadBackgroundMusic(path);
		if (mBackgroundMediaPlayer != null)
		{
			mBackgroundMediaPlayer.setLooping(isLoop);
			rewindBackgroundMusic();
		}
	}

	public void stopBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null)
		{
			mBackgroundMediaPlayer.stop();
			mIsPaused = false;
		}
	}

	public void pauseBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying())
		{
			mBackgroundMediaPlayer.pause();
			mIsPaused = true;
		}
	}

	public void resumeBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null && mIsPaused)
		{
			mBackgroundMediaPlayer.start();
			mIsPaused = false;
		}
	}

	public void rewindBackgroundMusic()
	{
		if (mBackgroundMediaPlayer != null)
		{
			try
			{
				mBackgroundMediaPlayer.stop();
				mBackgroundMediaPlayer.prepare();
				mBackgroundMediaPlayer.seekTo(0);
				mBackgroundMediaPlayer.start();
				mIsPaused = false;
			}
			catch (Exception e)
			{
				Log.e(TAG, "rewindBackgroundMusic: " + e);
			}
		}
	}

	public boolean isBackgroundMusicPlaying()
	{
		return mBackgroundMediaPlayer != null && mBackgroundMediaPlayer.isPlaying();
	}

	public float getBackgroundVolume()
	{
		return mVolume;
	}

	public void setBackgroundVolume(float volume)
	{
		mVolume = Math.max(0.0f, Math.min(1.0f, volume));
		if (mBackgroundMediaPlayer != null)
		{
			mBackgroundMediaPlayer.setVolume(mVolume, mVolume);
		}
	}

	public void end()
	{
		if (mBackgroundMediaPlayer != null)
		{
			mBackgroundMediaPlayer.release();
		}
		mBackgroundMediaPlayer = null;
		mCurrentPath = null;
		mIsPaused = false;
	}

	// path: a file in assets, or an absolute path
	private MediaPlayer createMediaPlayer(String path)
	{
		MediaPlayer mediaPlayer = new MediaPlayer();
		try
		{
			if (path.startsWith("/"))
			{
				mediaPlayer.setDataSource(path);
			}
			else
			{
				AssetFileDescriptor afd = mContext.getAssets().openFd(path);
				mediaPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			mediaPlayer.prepare();
			mediaPlayer.setVolume(mVolume, mVolume);
		}
		catch (Exception e)
		{
			Log.e(TAG, "can not load " + path + ": " + e);
			mediaPlayer.release();
			mediaPlayer = null;
		}
		return mediaPlayer;
	}
}
