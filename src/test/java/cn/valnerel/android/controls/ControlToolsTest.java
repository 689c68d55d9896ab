/*
 * Robolectric tests for the shared tool functions: file storage, volume, sound and media playback,
 * the share intent, low-memory polling, digit extraction, message pooling, timing and display
 * scaling. Static fields are read by reflection through Get, while context, activity and
 * SetDisplay come from the shared test base.
 */
package cn.valnerel.android.controls;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Message;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.HashMap;

public class ControlToolsTest extends TestBase {

	@Test
	public void SaveReadDelFile() {
		// From N on, asking for a file other apps can read throws.
		context.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.N;
		ControlTools.SaveFile(context, "a.bin", new byte[]{1, 2, 3});
		assertArrayEquals(new byte[]{1, 2, 3}, ControlTools.ReadFile(context, "a.bin"));
		assertTrue(ControlTools.DelFile(context, "a.bin"));
		// After deletion, reading gives null and a second delete reports false.
		assertNull(ControlTools.ReadFile(context, "a.bin"));
		assertFalse(ControlTools.DelFile(context, "a.bin"));
	}

	@Test
	public void SysSoundVolume() {
		AudioManager am = context.getSystemService(AudioManager.class);
		// Different levels on two streams show which stream each overload reads.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
		am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
		assertEquals(7, ControlTools.GetSysSoundVolume(context));
		assertEquals(3, ControlTools.GetSysSoundVolume(context, 0, AudioManager.STREAM_RING));
		// The same input converts differently for music and ring, and alarm converts to zero.
		assertEquals(0.66f, ControlTools.ConvertSoundVolume(10), 1e-5);
		assertEquals(1.42f, ControlTools.ConvertSoundVolume(10, AudioManager.STREAM_RING), 1e-5);
		assertEquals(0f, ControlTools.ConvertSoundVolume(10, AudioManager.STREAM_ALARM), 0);
		ControlTools.RegSysSoundVolumeType(activity);
		assertEquals(AudioManager.STREAM_MUSIC, activity.getVolumeControlStream());
	}

	@Test
	public void SoundLoadedOnceAndPlayed() {
		// Pausing a sound that was never loaded must not throw.
		ControlTools.PauseSound(R.raw.beep);
		int key = ControlTools.LoadSound(context, R.raw.beep);
		ControlTools.PlaySound(context, R.raw.beep);
		ControlTools.PlaySound(context, R.raw.beep, 0.5f, 0.5f);
		// Loading again returns the same key and keeps one pool entry, while both play calls reach
		// the pool.
		assertEquals(key, ControlTools.LoadSound(context, R.raw.beep));
		assertEquals(1, ((HashMap<?, ?>) Get(ControlTools.class, "soundKeys")).size());
		assertEquals(2, shadowOf((SoundPool) Get(ControlTools.class, "sndPool")).getResourcePlaybacks(R.raw.beep).size());
	}

	@Test
	public void MediaPlayPauseStopVolume() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// Pausing media that was never started must not throw.
		ControlTools.PauseMedia(R.raw.beep);
		ControlTools.PlayMedia(context, R.raw.beep, true);
		MediaPlayer player = ((HashMap<Integer, MediaPlayer>) Get(ControlTools.class, "mediaPlayers")).get(R.raw.beep);
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		// Playing with the loop flag leaves the resource's player both playing and looping.
		assertTrue(player.isPlaying() && player.isLooping());
		ControlTools.SetAllMediaVolume(0.2f, 0.3f);
		assertEquals(0.3f, shadowOf(player).getRightVolume(), 0);
		ControlTools.SetMediaVolume(R.raw.beep, 0.4f, 0.4f);
		assertEquals(0.4f, shadowOf(player).getLeftVolume(), 0);
		ControlTools.PauseMedia(R.raw.beep);
		assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
		ControlTools.PlayMedia(context, R.raw.beep);
		assertTrue(player.isPlaying());
		ControlTools.StopMedia(R.raw.beep);
		assertFalse(player.isPlaying());
		ControlTools.PlayMedia(context, R.raw.beep);
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
	}

	@Test
	public void SendMMSIntent() {
		// The blank subject is left out of the intent, while the recipient and body are copied
		// into extras.
		ControlTools.SendMMS(activity, "pic.jpg", "10086", " ", "hi");
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, intent.getAction());
		assertEquals("image/jpeg", intent.getType());
		assertEquals("10086", intent.getStringExtra("address"));
		assertFalse(intent.hasExtra("subject"));
		assertEquals("hi", intent.getStringExtra("sms_body"));
		assertEquals(Uri.parse("file:///data/data/cn.valnerel.android.controls/files/pic.jpg"),
				intent.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void LowMemoryWarningEveryCycleValWhenLow() {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		info.lowMemory = true;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		int[] warnings = {0};
		ControlTools.setOnLowMemoryWarningListener(context, () -> warnings[0]++);
		// Elapsed time builds up: 4990 ms does not warn, adding 10 fires one warning, and the next
		// 4990 ms starts a new count and stays quiet.
		ControlTools.RunCheckLowMemory(4990);
		assertEquals(0, warnings[0]);
		ControlTools.RunCheckLowMemory(10);
		assertEquals(1, warnings[0]);
		ControlTools.RunCheckLowMemory(4990);
		assertEquals(1, warnings[0]);
		info.lowMemory = false;
		shadowOf(context.getSystemService(ActivityManager.class)).setMemoryInfo(info);
		// Once memory has recovered, a full 5000 ms cycle fires nothing.
		ControlTools.RunCheckLowMemory(5000);
		assertEquals(1, warnings[0]);
		assertFalse(ControlTools.CheckLowMemory(context));
	}

	@Test
	public void IntDigits() {
		String digits = "1234567890";
		// Prefixes of the digit string give values of length 1 to 10. Index 0 is the last
		// character, so digits are read from the least significant.
		for (int len = 1; len <= 10; len++) {
			int v = Integer.parseInt(digits.substring(0, len));
			assertEquals(len, ControlTools.getIntLen(v));
			for (int i = 0; i < len; i++) {
				char c = digits.charAt(len - 1 - i);
				assertEquals(c, ControlTools.getIntChar(v, i));
				assertEquals(c - '0', ControlTools.getIntInt(v, i));
			}
		}
	}

	@Test
	public void GetMsgPoolsExecCmdArgs() {
		// A plain object is carried as the message obj.
		Message plain = ControlTools.GetMsg(1, 2, 3, "o");
		assertEquals("o", plain.obj);
		ExecCmdArgs first = (ExecCmdArgs) ControlTools.GetMsg(1, 2, 3, 4, 5, "x").obj;
		assertTrue(first.isBusy && first.Arg1 == 4 && first.Arg2 == 5 && "x".equals(first.Obj));
		ExecCmdArgs second = (ExecCmdArgs) ControlTools.GetMsg(1, 2, 3, 6).obj;
		// The first slot is still busy, so a different argument object is handed out.
		assertNotSame(first, second);
		first.Clear();
		ExecCmdArgs reused = (ExecCmdArgs) ControlTools.GetMsg(1, 0, 0, 7, 8).obj;
		// Once cleared, the first slot is reused with the new values and a null Obj.
		assertSame(first, reused);
		assertTrue(reused.isBusy && reused.Arg1 == 7 && reused.Obj == null);
		// With a one-slot pool whose slot is busy, a fresh object is returned and the pool array
		// stays as it was.
		ControlTools.ExecCmdArgsList = new ExecCmdArgs[]{first};
		ExecCmdArgs extra = (ExecCmdArgs) ControlTools.GetMsg(1, 0, 0, 9).obj;
		assertTrue(extra != first && extra.Arg1 == 9 && ControlTools.ExecCmdArgsList[0] == first);
	}

	@Test
	public void TimeSinceStart() {
		assertEquals(1500, ControlTools.getTime(ControlTools.getStartTime() + 1500));
		long before = System.currentTimeMillis() - ControlTools.getStartTime();
		int now = ControlTools.curTime();
		assertTrue(now >= before && now <= System.currentTimeMillis() - ControlTools.getStartTime());
	}

	@Test
	public void SysScaleFromDisplay() {
		// Before the display is set, the scale is 1 and a 160 dpi source maps to 1. After it is
		// set, both change, and density 0 falls back to 1.
		assertEquals(1f, ControlTools.GetSysScale(), 0);
		assertEquals(1f, ControlTools.GetRelativeScale(160), 0);
		SetDisplay();
		assertEquals(0.5f, ControlTools.GetSysScale(), 0);
		assertEquals(2f, ControlTools.GetRelativeScale(160), 0);
		assertEquals(1f, ControlTools.GetRelativeScale(0), 0);
	}

	@Test
	public void AssetsImgPathPicksDensityFolder() {
		// With no display density, the requested path is kept with an empty density. After
		// SetDisplay, the density subfolder is chosen where one exists, and a folder without
		// density subfolders keeps the plain path.
		assertArrayEquals(new String[]{"gif/dpi/dot.png", ""}, ControlTools.GetAssetsImgPath(context.getAssets(), "gif/dpi/dot.png"));
		SetDisplay();
		String[] dpiPath = {"gif/dpi/320/dot.png", "320"};
		assertArrayEquals(dpiPath, ControlTools.GetAssetsImgPath(context.getAssets(), "gif/dpi/dot.png"));
		assertArrayEquals(new String[]{"gif/strip/strip.png", ""}, ControlTools.GetAssetsImgPath(context.getAssets(), "gif/strip/strip.png"));
		// After the asset listings are loaded, the cached lookup gives the same density path.
		ControlTools.LoadAmFileLists(context);
		assertTrue(((HashMap<?, ?>) Get(ControlTools.class, "AmFileLists")).containsKey("gif/dpi"));
		assertArrayEquals(dpiPath, ControlTools.GetAssetsImgPath(context.getAssets(), "gif/dpi/dot.png"));
	}
}
