/*
 * Plays audio tracks, one MediaPlayer each, keyed by an increasing int handle that playMusic
 * returns and stores in the mediaplayers map. playMusic registers the player, then a background
 * thread opens the file through ZipFileDescriptor, configures the player and calls prepareAsync;
 * onPrepared marks it initialized and starts it. The map is the shared state: completion of a
 * non-looping track, errors and stopMusic remove and release the entry, and a handle missing from
 * the map counts as not playing. Pause, resume and volume changes act only on initialized players.
 * The listeners are registered on instance(), so the singleton's map is the one they update.
 */
package com.obtelin.nba;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class MusicPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener,
		MediaPlayer.OnErrorListener {
	
	
	private static final String TAG = MusicPlayer.class.getSimpleName();
	/**
	 * Pairs a MediaPlayer with whether onPrepared has run; pauseMusic, resumeMusic and
	 * setMusicVolume skip the player until then.
	 */
	class Player {
		public MediaPlayer mediaPlayer = null;
		public boolean initialized = false;
	}
	
	
	
	/**OnCompletionListener*/
	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		// Looping tracks keep their entry; a finished one-shot track is found in the map by
		// identity, removed so isMusicPlaying turns false, then released.
		if (!mediaPlayer.isLooping()) {
			synchronized (this) {
				for (Integer index : mediaplayers.keySet()) {
					if (mediaplayers.get(index).mediaPlayer == mediaPlayer) {
						mediaplayers.remove(index);
						// Breaking right after remove is required, because continuing to iterate a
						// HashMap's key set after changing the map throws
						// ConcurrentModificationException.
						break;
					}
				}
			}
			
			mediaPlayer.stop();
			mediaPlayer.release();
		}
	}

	/**OnErrorListener*/
	@Override
	public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
	
		synchronized (this) {
			for (Integer index : mediaplayers.keySet()) {
				if (mediaplayers.get(index).mediaPlayer == mediaPlayer) {
					mediaplayers.remove(index);
					break;
				}
			}
			
			// reset, unlike stop, is allowed in the error and preparing states.
			mediaPlayer.reset();
			mediaPlayer.release();
		}
		
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion for this player.
		return true;
	}

	public void onPrepared(MediaPlayer mediaPlayer) {
		
		boolean found = false;
		
		synchronized (this) {
			for (Integer index : mediaplayers.keySet()) {
				if (mediaplayers.get(index).mediaPlayer == mediaPlayer) {
					found = true;
					mediaplayers.get(index).initialized = true;
					break;
				}
			}
			
			// A player no longer in the map has no handle through which it could be stopped, so it
			// is released rather than started.
			if (!found) {
				mediaPlayer.release();
			}

			if (found) {
				mediaPlayer.seekTo(0);
				mediaPlayer.start();
			}
		}
	}

	public MusicPlayer() {
		initData();
	}

	/**
	 * Lazily creates the shared instance; the thread in playMusic reads and locks on mInstance, so
	 * playMusic relies on this instance already existing.
	 */
	public static MusicPlayer instance() {
		if (mInstance == null) {
			mInstance = new MusicPlayer();
		}
		return mInstance;
	}

	private void initData() {

	}
	
	/**
	 * Last handle issued, shared by every call and only increased, so handles start at 1 and are
	 * not reused.
	 */
	private static int index = 0;
	
	private final HashMap<Integer, Player> mediaplayers = new HashMap<Integer, Player>();

	public int playMusic(final String pPath, final boolean isLoop, final float volume) {
		final MediaPlayer mediaPlayer = new MediaPlayer();
		// Boost the requested volume by 1.5, capped at 1.0
		float _volume = volume * 1.5f;
		// For example, volume 0.5 gives 0.75, and volume 0.8 gives 1.2, which is capped to 1.0.
		if (_volume > 1.0f) {
			_volume = 1.0f;
		}
		final float finalVolume = _volume;
		
		Player player = new Player();
		player.mediaPlayer = mediaPlayer;
		
		// The entry is stored before the thread starts, so the thread's lookup finds it unless
		// stopMusic removed it first.
		index++;
		synchronized (this) {		
			mediaplayers.put(Integer.valueOf(index), player);
		}

		// Copied because the static index can advance through later calls before the thread reads
		// it.
		final int finalIndex = index;
		
		Thread createThread = new Thread(new Runnable() {
			public void run() {
				AssetFileDescriptor assetFileDescriptor = ZipFileDescriptor.getFileDescriptor(pPath);

				try {
					boolean found = false;
					
					// Holding the lock across the check and prepareAsync keeps stopMusic from
					// releasing the player between the check and its configuration.
					synchronized (mInstance) {
						if (mInstance.mediaplayers.get(finalIndex) != null) {
							found = true;
						}
				
						if (found) {
							mediaPlayer.setDataSource(assetFileDescriptor.getFileDescriptor(),
									assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
							mediaPlayer.setVolume(finalVolume, finalVolume);
							mediaPlayer.setLooping(isLoop);
							mediaPlayer.setOnPreparedListener(instance());
							mediaPlayer.setOnCompletionListener(instance());
							mediaPlayer.setOnErrorListener(instance());
							mediaPlayer.prepareAsync();
						}
					}
				} catch (Exception e) {
					// A failure opening or configuring the source releases the player and drops
					// its handle, so isMusicPlaying then reports false.
					mediaPlayer.release();
					synchronized (mInstance) {
						mInstance.mediaplayers.remove(Integer.valueOf(finalIndex));
					}
					Log.e(TAG, "error: " + e.getMessage(), e);
				}

			}
		});
	
		createThread.start();
		
		// Returned at once, before preparation; playback starts later in onPrepared.
		return finalIndex;
	}

	public void stopMusic(int index) {
		Integer key = Integer.valueOf(index);
		Player player = mediaplayers.get(key);
		if (player != null) {
			if (player.mediaPlayer == null) {
				return;
			}
			// Release and removal happen under the lock so they cannot interleave with the
			// configuration step in playMusic's thread.
			synchronized (this) {
				player.mediaPlayer.release();
				mediaplayers.remove(key);
			}
		}
	}

	public void pauseMusic(int index) {
		Integer key = Integer.valueOf(index);
		Player player = mediaplayers.get(key);
		if (player != null) {
			if (player.mediaPlayer == null) {
				return;
			}
			// Pause only from playing and only after preparation, since MediaPlayer rejects pause
			// in its earlier states; resumeMusic applies the same rule to start.
			if (player.mediaPlayer.isPlaying()) {
				if (player.initialized) {
					player.mediaPlayer.pause();
				}
			}
		}
	}

	public void resumeMusic(int index) {
		Integer key = Integer.valueOf(index);
		Player player = mediaplayers.get(key);
		if (player != null) {
			if (player.mediaPlayer == null) {
				return;
			}
			if (!player.mediaPlayer.isPlaying()) {
				if (player.initialized) {
					player.mediaPlayer.start();
				}	
			}
		}
	}

	/**
	 * True from the moment playMusic returns until the entry is removed, so it also covers a track
	 * that is still loading or paused.
	 */
	public boolean isMusicPlaying(int index) {
		Integer key = Integer.valueOf(index);
		Player player = mediaplayers.get(key);
		return player != null;
	}

	/**
	 * Releases every player and empties the map, after which every handle issued earlier is
	 * unknown to the other methods.
	 */
	public void end() {
		if (!mediaplayers.isEmpty()) {
			Iterator<Map.Entry<Integer, Player>> iter = mediaplayers.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry<Integer, Player> entry = iter.next();
				Player player = entry.getValue();
				MediaPlayer mp = player.mediaPlayer;
				mp.release();
			}
		}

		mediaplayers.clear();
	}

	public void setMusicVolume(int index, float pVolume) {
		// Same 1.5 boost as playMusic, clamped to 0 through 1: 0.4 becomes 0.6 and 0.9 becomes
		// 1.35, clamped to 1.0.
		pVolume = pVolume * 1.5f;
		if (pVolume < 0.0f) {
			pVolume = 0.0f;
		} else if (pVolume > 1.0f) {
			pVolume = 1.0f;
		}
		Integer key = Integer.valueOf(index);
		Player player = mediaplayers.get(key);
		if (player != null) {
			if (player.mediaPlayer == null) {
				return;
			}
			// Before preparation the new volume is not stored, so the player keeps the volume set
			// in playMusic.
			if (player.initialized) {
				player.mediaPlayer.setVolume(pVolume, pVolume);
			}
		}
	}

	private static MusicPlayer mInstance = null;
}
