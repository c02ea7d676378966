/*
 * Tests MusicPlayer and SoundPlayer against a temporary zip of stored NBAAudio entries, reaching
 * their private maps, players and pool by reflection. The music test checks handles, states,
 * volumes and the release of failed tracks through ShadowMediaPlayer. The effects test checks load
 * caching and per-path stream lists through ShadowSoundPool.
 */
package com.obtelin.nba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaPlayer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.List;
import java.util.Map;

// Music and sound effects from the expansion zip
@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	@Rule
	public TemporaryFolder mFolder = new TemporaryFolder();

	/**
	 * Looks the handle up in MusicPlayer's mediaplayers map; for a handle already removed, get
	 * returns null and the field access throws NullPointerException.
	 */
	private ShadowMediaPlayer player(int handle) {
		Map<Integer, MusicPlayer.Player> players = ReflectionHelpers.getField(MusicPlayer.instance(), "mediaplayers");
		return shadowOf(players.get(handle).mediaPlayer);
	}

	@Test
	public void musicPlaysEachTrackUnderItsOwnHandle() throws Exception {
		ZipFileDescriptor.init(ZipFileDescriptorTest.writeZip(mFolder.getRoot(), "intro.ogg", "crowd.ogg").getPath());
		// Every source the players are given reports a 60-second length and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new MediaInfo(60000, 0));
		MusicPlayer music = MusicPlayer.instance();

		int intro = music.playMusic("intro.ogg", true, 0.5f);
		int crowd = music.playMusic("crowd.ogg", false, 0.8f);
		// Handles are handed out in sequence, so the second track gets the next number.
		assertEquals(intro + 1, crowd);
		// Tracks start asynchronously, so the test waits until both are started.
		Engine.await(() -> player(intro).getState() == State.STARTED && player(crowd).getState() == State.STARTED);
		assertEquals(State.STARTED, player(intro).getState());
		// The asserted values fit a scale of 1.5 clamped to 0..1: 0.5 gives 0.75, and 0.8 gives
		// 1.2, clamped to 1.0.
		assertEquals(0.75f, player(intro).getLeftVolume(), 0.001f);
		assertEquals(1.0f, player(crowd).getLeftVolume(), 0.001f);

		// Pause and resume act on one handle only; the other track keeps playing.
		music.pauseMusic(intro);
		assertEquals(State.PAUSED, player(intro).getState());
		assertEquals(State.STARTED, player(crowd).getState());
		music.resumeMusic(intro);
		assertEquals(State.STARTED, player(intro).getState());
		music.setMusicVolume(intro, 0.4f);
		assertEquals(0.6f, player(intro).getLeftVolume(), 0.001f);
		// -0.2 scales to -0.3 and clamps to 0 on both channels, while the other track keeps 1.0.
		music.setMusicVolume(intro, -0.2f);
		assertEquals(0.0f, player(intro).getRightVolume(), 0.001f);
		assertEquals(1.0f, player(crowd).getLeftVolume(), 0.001f);

		// The shadow is taken before stopping, because stopMusic drops the handle and
		// player(intro) would then throw.
		ShadowMediaPlayer stopped = player(intro);
		music.stopMusic(intro);
		assertFalse(music.isMusicPlaying(intro));
		assertEquals(State.END, stopped.getState());

		// A track that fails to decode while playing is released and its handle dropped
		int broken = music.playMusic("intro.ogg", false, 1.0f);
		Engine.await(() -> player(broken).getState() == State.STARTED);
		ShadowMediaPlayer failed = player(broken);
		// ASSERT makes any call in an invalid state throw, so the test fails if the player is
		// touched after its release.
		failed.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
		failed.invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		assertFalse(music.isMusicPlaying(broken));
		assertEquals(State.END, failed.getState());

		int missing = music.playMusic("missing.ogg", false, 1.0f);
		// missing.ogg is not in the zip; the wait ends once its handle no longer counts as
		// playing.
		Engine.await(() -> !music.isMusicPlaying(missing));

		ShadowMediaPlayer last = player(crowd);
		// end stops and releases every player that is still held.
		music.end();
		assertFalse(music.isMusicPlaying(crowd));
		assertEquals(State.END, last.getState());
	}

	@Test
	public void soundEffectsLoadOnceAndForgetTheirStreams() throws Exception {
		// JNI reaches the player through the private instance(Context)
		SoundPlayer sound = ReflectionHelpers.callStaticMethod(SoundPlayer.class, "instance",
				ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
		Map<String, Integer> soundIds = ReflectionHelpers.getField(sound, "mPathSoundIDMap");
		Map<String, List<Integer>> streamIds = ReflectionHelpers.getField(sound, "mPathStreamIDsMap");
		ShadowSoundPool pool = shadowOf((android.media.SoundPool) ReflectionHelpers.getField(sound, "mSoundPool"));
		List<?> played = ReflectionHelpers.getField(pool, "playedSounds");

		// No zip is open yet: the failed load is kept, and not tried again
		assertEquals(-1, sound.preloadEffect("swish.ogg"));
		ZipFileDescriptor.init(ZipFileDescriptorTest.writeZip(mFolder.getRoot(), "swish.ogg", "buzzer.ogg").getPath());
		// swish.ogg is in the zip by now, so this -1 can only come from the kept earlier result.
		assertEquals(-1, sound.preloadEffect("swish.ogg"));

		// buzzer.ogg was never preloaded; playEffect loads it on first use.
		int stream = sound.playEffect("buzzer.ogg", true, 0.5f);
		assertTrue(soundIds.containsKey("buzzer.ogg"));
		// A looping effect plays with loop -1, SoundPool's repeat-forever value, and a one-shot
		// with 0.
		assertEquals(-1, ((ShadowSoundPool.Playback) played.get(0)).loop);
		sound.playEffect("buzzer.ogg", false, 0.5f);
		assertEquals(0, ((ShadowSoundPool.Playback) played.get(1)).loop);
		// Each play's stream id is listed under its path until that stream is stopped.
		assertEquals(2, streamIds.get("buzzer.ogg").size());
		sound.stopEffect(stream);
		assertEquals(1, streamIds.get("buzzer.ogg").size());

		// stopAllEffects forgets every stream but keeps the loaded sounds for reuse.
		sound.stopAllEffects();
		assertTrue(streamIds.isEmpty());
		assertTrue(soundIds.containsKey("buzzer.ogg"));
		sound.playEffect("buzzer.ogg", false, 0.5f);
		// Unloading drops both the sound and any streams still listed for it.
		sound.unloadEffect("buzzer.ogg");
		assertFalse(streamIds.containsKey("buzzer.ogg"));
		assertFalse(soundIds.containsKey("buzzer.ogg"));
		// end unloads every remaining sound.
		sound.end();
		assertTrue(soundIds.isEmpty());
	}
}
