package com.obtelin.nba;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Wraps one SoundPool and keeps two maps per asset path: the loaded sound ID, and the stream IDs
 * started from it so they can be stopped together.
 */
public class SoundPlayer {
	private static final String TAG = "SoundPlayer";

	private static final int INVALID_SOUND_ID = -1;
	private static final int INVALID_STREAM_ID = -1;

	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 15;
	private static final float SOUND_RATE = 1.0f;
	private static final int SOUND_PRIORITY = 1;
	private static final int SOUND_QUALITY = 0;
	private static SoundPlayer mInstance = null;

	private SoundPool mSoundPool;

	private final Context mContext;
	/**
	 * Stream IDs are added on every play and removed only by stopEffect, unloadEffect,
	 * stopAllEffects or end. Streams that finish on their own stay listed.
	 */
	private final HashMap<String, ArrayList<Integer>> mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();
	/**
	 * A failed load is stored here as -1 too, so later preloads return -1 without trying again.
	 */
	private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();

	/**
	 * Creates the instance lazily and is not synchronized. Only the first context passed in is
	 * kept.
	 */
	private static SoundPlayer instance(Context pContext) {
		if (mInstance == null) {
			mInstance = new SoundPlayer(pContext);
		}

		return mInstance;
	}

	public SoundPlayer(Context pContext) {
		mContext = pContext;

		initData();
	}

	private void initData() {
		// Up to 15 streams play at once on the music stream.
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
	}

	/**
	 * Pre-load a sound effect to play later.
	 * 
	 * @param pPath
	 *            The path of the sound effect to be preloaded.
	 */
	public int preloadEffect(String pPath) {
		// Only the first call for a path loads it. Later calls return the cached ID.
		Integer id = mPathSoundIDMap.get(pPath);
		if (null == id) {
			id = Integer.valueOf(createSoundIDFromAsset(pPath));
			mPathSoundIDMap.put(pPath, id);
		}
		return id;
	}

	/**
	 * Unload an effect from memory.
	 * 
	 * @param pPath
	 *            The path of the sound effect to be unloaded.
	 */
	public void unloadEffect(String pPath) {
		// stop the playing sounds of the file
		ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
		int pStreamID;
		if (streamIDs != null) {
			for (Integer id : streamIDs) {
				pStreamID = id.intValue();
				mSoundPool.stop(pStreamID);
			}
		}
		mPathStreamIDsMap.remove(pPath);

		// unload the sound from the sound pool
		Integer pSoundID = mPathSoundIDMap.get(pPath);
		// Streams are stopped above before the sound is unloaded; a path never loaded has no ID.
		if (pSoundID != null) {
			mSoundPool.unload(pSoundID);
		}
		mPathSoundIDMap.remove(pPath);
	}

	/**
	 * Play an effect.
	 * 
	 * @param pPath
	 *            The path of the effect to be played.
	 * @param pLoop
	 *            Whether or not you would like to play the effect repeatedly.
	 * @param pVolume
	 *            The volume for both channels.
	 * 
	 * @return The streamID of the playing sound.
	 */
	public int playEffect(String pPath, boolean pLoop, float pVolume) {
		Integer pSoundID = mPathSoundIDMap.get(pPath);
		int pStreamID = INVALID_STREAM_ID;
		if (pSoundID != null) {
			// A loop value of -1 repeats until stopped; 0 plays once.
			pStreamID = mSoundPool.play(pSoundID.intValue(), pVolume, pVolume, SOUND_PRIORITY, pLoop ? -1 : 0,
					SOUND_RATE);

			ArrayList<Integer> streamIDs = mPathStreamIDsMap.get(pPath);
			if (streamIDs == null) {
				streamIDs = new ArrayList<Integer>();
				mPathStreamIDsMap.put(pPath, streamIDs);
			}
			streamIDs.add(Integer.valueOf(pStreamID));
		}else if(preloadEffect(pPath) == INVALID_SOUND_ID){
			return INVALID_STREAM_ID;
		}else {
			// This recursion ends after one step, because preloadEffect has put the path into
			// mPathSoundIDMap.
			pStreamID = playEffect(pPath, pLoop, pVolume);
		}

		return pStreamID;
	}

	/**
	 * Stop the playing of an effect with streamID.
	 * 
	 * @param pStreamID
	 *            the streamID of the playing effect.
	 */
	public void stopEffect(int pStreamID) {
		mSoundPool.stop(pStreamID);
		// Only the first path whose list holds the ID is updated.
		for (String key : mPathStreamIDsMap.keySet()) {
			if (mPathStreamIDsMap.get(key).contains(pStreamID)) {
				// Removes by index. Calling remove(pStreamID) with an int would treat the stream
				// ID as a position.
				mPathStreamIDsMap.get(key).remove(mPathStreamIDsMap.get(key).indexOf(Integer.valueOf(pStreamID)));
				break;
			}
		}
	}

	/**
	 * Pause the playing of an effect with streamID.
	 * 
	 * @param pStreamID
	 *            the streamID of the playing effect.
	 */
	public void pauseEffect(int pStreamID) {
		mSoundPool.pause(pStreamID);
	}

	/**
	 * Resume the playing of an effect with streamID.
	 * 
	 * @param pStreamID
	 *            the streamID of the playing effect.
	 */
	public void resumeEffect(int pStreamID) {
		mSoundPool.resume(pStreamID);
	}

	/**
	 * Pause all effects.
	 */
	public void pauseAllEffects() {
		// autoResume resumes only the streams that autoPause paused.
		mSoundPool.autoPause();
	}

	/**
	 * Resume all playing effect.
	 */
	public void resumeAllEffects() {
		mSoundPool.autoResume();
	}

	/**
	 * Stop all playing effect.
	 */
	public void stopAllEffects() {
		if (!mPathStreamIDsMap.isEmpty()) {
			int pStreamID;
			Iterator<Map.Entry<String, ArrayList<Integer>>> iter = mPathStreamIDsMap.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<String, ArrayList<Integer>> entry = iter.next();
				for (Integer id : entry.getValue()) {
					pStreamID = id.intValue();
					mSoundPool.stop(pStreamID);
				}
			}
		}
		// Clears the lists even though the sounds stay loaded in mPathSoundIDMap.
		mPathStreamIDsMap.clear();
	}

	/**
	 * Set the volume of an effect with streamID.
	 * 
	 * @param pStreamID
	 *            the streamID of the playing effect.
	 * @param pVolume
	 *            the volume of a stream
	 */
	public void setEffectsVolume(int pStreamID, float pVolume) {
		// Clamps the volume to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0.
		if (pVolume < 0.0f) {
			pVolume = 0.0f;
		}

		if (pVolume > 1.0f) {
			pVolume = 1.0f;
		}

		mSoundPool.setVolume(pStreamID, pVolume, pVolume);
	}

	/**
	 * Release the shared resources.
	 */
	public void end() {
		// initData is not called again, so this instance's pool stays released after this.
		mSoundPool.release();
		mPathStreamIDsMap.clear();
		mPathSoundIDMap.clear();
	}

	/**
	 * Reads from the expansion zip. Any exception, including a null descriptor when no zip is
	 * open, is logged and gives -1. SoundPool loading is asynchronous, so the ID is returned
	 * before decoding finishes.
	 */
	public int createSoundIDFromAsset(final String pPath) {
		int pSoundID = INVALID_SOUND_ID;
		try {
			AssetFileDescriptor assetFileDescriptor = ZipFileDescriptor.getFileDescriptor(pPath);
			pSoundID = mSoundPool.load(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(),
					assetFileDescriptor.getLength(), 0);
		} catch (final Exception e) {
			Log.e(TAG, "error: " + e.getMessage(), e);
		}

		return pSoundID;
	}
}
