/*
 * Static helpers for an Android app: app-private file reads and writes, sound effects through one
 * shared SoundPool, longer audio through MediaPlayers cached by resource id, polled low-memory
 * warnings, digit extraction, Message building with a pooled ExecCmdArgs payload, display-based
 * scaling with density-folder asset lookup, and an update check that downloads and installs a new
 * APK. All state is static and shared by every caller. theContext is written by
 * setOnLowMemoryWarningListener and by CheckApkUpdate, and later read by the memory check, the
 * dialogs and the toasts. setSysDisplay has to run before the scaling and asset-path methods can
 * do more than fall back. The update flow runs from CheckApkUpdate to a worker thread, to
 * sysCtlHandler messages, to the confirm dialogs, then a download thread, and ends with an install
 * intent.
 */
package cn.valnerel.android.controls;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.widget.Toast;

import cn.valnerel.android.tools.HttpHelper;
import cn.valnerel.android.tools.NetworkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class ControlTools {
	
	/**
	 * Context shared by the low-memory check, the update dialogs and the toasts; each of the two
	 * setters replaces it, so the most recent caller's context is used.
	 */
	static Context theContext = null;
	
	/**
	 * 系统缺省显示设备
	 */
	public static Display sysDisplay = null;
	/**
	 * 设计模式默认显示宽度
	 */
	public static float STANDARD_DISPLAY_WIDTH = 640f;
	/**
	 * 各分辨率版本的效果图使用了统一图片(240\320\480\640下各自的图片均相同，但文件夹分别存放)
	 */
	public static boolean ASSETS_IMGPATH_FIXED = false;
	
	/**
	 * 内存不足检测频率(循环周期咧)
	 */
	public static int CHECKLOWMEMORY_CYCLE_Val = 5000;
	
	/**
	 * 自定义常用字符
	 */
	public static class Chars {
		public static final char SPC = ' ';				//空格
		public static final char DOT = '.';				//点
		public static final char ADD = '+';				//加
		public static final char SUB = '-';				//减
		public static final char MUL = '*';				//乘
		public static final char DIV = '/';				//除
		public static final char NUL = '\0';			//结束字符/空字符
		/**
		 * Indexed by digit value, so NUMBERS[7] is '7'; getIntChar turns a digit position into a
		 * character with it.
		 */
		public static final char[] NUMBERS = "0123456789".toCharArray();
	}
				
	/**
	 * Fetched from the first context passed to GetSysSoundVolume and reused for all later calls.
	 */
	private static AudioManager MyAudioManager = null;
	/**
	 * Read only when LoadSound first creates the pool; changing this or the quality value
	 * afterwards does not affect the existing pool.
	 */
	public static int SndPoolMaxStreams = 10;
	public static int SndPoolSrcQuality = 5;
	private static SoundPool sndPool = null;
	/**
	 * Maps a raw resource id to the sample id that SoundPool.load returned, so each resource is
	 * decoded only once.
	 */
	private static HashMap<Integer, Integer> soundKeys = null;
	/**
	 * Maps a resource id to the stream id of its most recent play; a replay overwrites the entry,
	 * so pause, stop and volume calls reach only the latest stream of that resource.
	 */
	private static HashMap<Integer, Integer> soundStreams = null;
	private static int soundKeysIndex = 0;
	private static Object[] theSoundKeys = null;
	/**
	 * Players cached by resource id for the needRelease == false path; they are reused across
	 * calls and this class never releases them.
	 */
	private static HashMap<Integer, MediaPlayer> mediaPlayers = null;
	/**
	 * Attached only to players created with needRelease == true. Those players are not kept in
	 * mediaPlayers, so they are released here once playback completes.
	 */
	private static MediaPlayer.OnCompletionListener myPlayMediaCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer player) {
			try {
				player.release();
			} catch (Exception ignore) {
			}
		}
	};
	private static int mediaPlayersKeysIndex = 0;
	private static Object[] theMediaPlayersKeys = null;
	
	/**
	 * Running total of the cycleVal amounts passed to RunCheckLowMemory since the last real memory
	 * query.
	 */
	private static int checkLowMemoryIndex = 0;	
	private static ActivityManager actm = null;
	/**
	 * One MemoryInfo instance, created once and refilled by every getMemoryInfo call.
	 */
	private static ActivityManager.MemoryInfo memoryInfo = null;
	private static OnLowMemoryWarningListener myOnLowMemoryWarningListener = null;
	
	/**
	 * Pool of up to 500 argument holders, allocated lazily by GetMsg; a slot is handed out again
	 * only while its isBusy flag is false.
	 */
	public static ExecCmdArgs[] ExecCmdArgsList = null;
	public static int ExecCmdArgsIndex = 0;
	
	/**
	 * Captured when the class is initialized; getTime and curTime measure from this value.
	 */
	private static long mStartTime = System.currentTimeMillis();
	
	/**
	 * Cached shorter side of sysDisplay in pixels. The first scaling or path method that needs it
	 * fills it in, and it is not recomputed here once it is nonzero, so a later setSysDisplay
	 * leaves it unchanged.
	 */
	private static float sysDisplayWidth = 0f;
	private static float sysScale = 0f;
	
	/**
	 * Asset directory listings keyed by path relative to the assets root, with "" for the root
	 * itself; LoadAmFileLists and GetAssetsImgPath both fill it.
	 */
	private static HashMap<String, String[]> AmFileLists = null;
	
	/**
	 * Set by setSysDisplay; the scaling code in this class reads sysDisplay instead of these
	 * values.
	 */
	public static int MyWidth;
	public static int MyHeight;	
	
	/**
	 * Returns true for null, "" or text that trim() empties, for example "  \t"; " a " gives
	 * false.
	 */
	public static boolean IsBlank(String chkStr) {
		if (chkStr != null) {
			if (chkStr.trim().equals("")) {
				return true;
			}
		} else {
			return true;
		}
		return false;
	}
		
	/**
	 * 保存文件
	 * @param context
	 * @param fileName 保存的文件名称
	 * @param fileContentBytes 文件内容
	 * @return true once the content is written
	 */
	public static boolean SaveFile(Context context, String fileName, byte[] fileContentBytes) {
		FileOutputStream fileOutputStream = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name in the app's private files
			// directory.
			fileOutputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fileOutputStream.write(fileContentBytes);
			// The return value is fixed before the finally block flushes and closes the stream,
			// and a failure there is swallowed, so true still comes back. A failure while opening
			// or writing gives false.
			return true;
		} catch (Exception ignore) {
		} finally {
			if (fileOutputStream != null) {
				try {
					fileOutputStream.flush();
					fileOutputStream.close();
				} catch (Exception ignore) {
				}
			}
		}		
		return false;
	}
		
	/**
	 * 读取文件数据
	 * @param context
	 * @param fileName 要读取的文件名称
	 */
	public static byte[] ReadFile(Context context, String fileName) {
		FileInputStream fileInputStream = null;
		ByteArrayOutputStream byteArrayOutputStream = null; 
		try {
			// Throws, and so yields null, when the file does not exist; an existing empty file
			// yields a zero-length array.
			fileInputStream = context.openFileInput(fileName);
			byteArrayOutputStream = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			// Copies in 1 KB chunks until read returns -1 at end of stream.
			while ((len = fileInputStream.read(buf)) > 0) {			    
				byteArrayOutputStream.write(buf, 0, len);
		    }				    
		    // The array is built before the finally block closes both streams, so closing them
		    // cannot change the result.
		    return byteArrayOutputStream.toByteArray();
		} catch (Exception ignore) {
			return null;
		} finally {
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (Exception ignore) {}
			}
			if (byteArrayOutputStream != null) {
				try {
					byteArrayOutputStream.flush();
					byteArrayOutputStream.close();
				} catch (Exception ignore) {}
			}
		}
	}
	
	public static boolean DelFile(Context context, String fileName){
		try {
			// False when no such file exists or when the call throws.
			return context.deleteFile(fileName);
		} catch (Exception ignore) {
			return false;
		}
	}
	
	/**
	 * 注册统一音量控制对象
	 * @param act
	 */
	public static void RegSysSoundVolumeType(Activity act) {
		// With STREAM_MUSIC the hardware volume keys change the music stream while this activity
		// is in front, which matches the stream the SoundPool uses.
		RegSysSoundVolumeType(act, AudioManager.STREAM_MUSIC);
	}
	/**
	 * 注册统一音量控制对象
	 * @param act
	 * @param sType
	 */
	public static void RegSysSoundVolumeType(Activity act, int sType) {
		try {
			act.setVolumeControlStream(sType);
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * 获取当前设备音量
	 * @param context
	 * @return
	 */
	public static int GetSysSoundVolume(Context context) {
		return GetSysSoundVolume(context, 0);
	}
	/**
	 * 获取当前设备音量
	 * @param context
	 * @param defVolume 默认值
	 * @return 当前音量
	 */
	public static int GetSysSoundVolume(Context context, int defVolume) {
		// Defaults to the music stream, which is the stream LoadSound creates its pool on.
		return GetSysSoundVolume(context, defVolume, AudioManager.STREAM_MUSIC);
	}
	/**
	 * 获取当前设备音量
	 * @param context
	 * @param defVolume 默认值
	 * @param sType
	 * @return
	 */
	public static int GetSysSoundVolume(Context context, int defVolume, int sType) {
		try {
			// Cached on the first call, so the context argument matters only then.
			if (MyAudioManager == null) MyAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			return MyAudioManager.getStreamVolume(sType);
		} catch (Exception ignore) {}
		// Reached only when the lookup throws; otherwise the real stream volume is returned,
		// including 0.
		return defVolume;
	}
	/**
	 * 转换对应设备音量到soundPool音量范围(AudioManager.STREAM_MUSIC)
	 * @param sVolume
	 * @return
	 */
	public static float ConvertSoundVolume(int sVolume){
		return ConvertSoundVolume(sVolume, AudioManager.STREAM_MUSIC);	
	}
	/**
	 * 转换对应设备音量到soundPool音量范围
	 * @param sVolume
	 * @param sType
	 * @return
	 */
	public static float ConvertSoundVolume(int sVolume, int sType){
		// Linear scaling by stream type: music volume 10 gives 10*0.066 = 0.66, ring volume 5
		// gives 5*0.142 = 0.71, and every other stream type gives 0.
		switch(sType){
			case AudioManager.STREAM_MUSIC:{
				return sVolume*0.066f;
			}
			case AudioManager.STREAM_RING:{
				return sVolume*0.142f;
			}
		}
		return 0f;			
	}
	/**
	 * 加载音频文件
	 * @param context
	 * @param soundId
	 * @return soundKey
	 */
	public static int LoadSound(Context context, int soundId) {
		try {
			// The pool is created on first use with the static stream count and quality, and all
			// later sounds share it.
			if (sndPool == null) sndPool = new SoundPool(SndPoolMaxStreams, AudioManager.STREAM_MUSIC, SndPoolSrcQuality);
			if (soundKeys == null) soundKeys = new HashMap<Integer, Integer>();
			int soundKey;
			// A resource loaded before returns its cached sample id without a second load.
			if (soundKeys.containsKey(soundId)) {
				soundKey = soundKeys.get(soundId);
			} else {
				// SoundPool.load decodes asynchronously, so a play issued right after the first
				// load of a resource may produce no sound until decoding has finished.
				soundKey = sndPool.load(context, soundId, 0);
				soundKeys.put(soundId, soundKey);
			}
			return soundKey;
		} catch (Exception ignore) {
		}
		// -1 signals failure; PlaySound checks for this value before playing.
		return -1;
	}
	/**
	 * 播放音频
	 * @param context
	 * @param soundId
	 * @return soundKey
	 */
	public static int PlaySound(Context context, int soundId) {
		// Defaults are full volume on both channels, priority 0, no loop and normal rate 1.
		return PlaySound(context, soundId, 1f, 1f, 0, 0, 1f);
	}
	/**
	 * 播放音频
	 * @param context
	 * @param soundId
	 * @param loop
	 * @return soundKey
	 */
	public static int PlaySound(Context context, int soundId, int loop) {
		// In SoundPool a loop of 0 plays once, n repeats n extra times and -1 loops until the
		// stream is stopped.
		return PlaySound(context, soundId, 1f, 1f, 0, loop, 1f);
	}
	/**
	 * 播放音频
	 * @param context
	 * @param soundId
	 * @param leftVolume
	 * @param rightVolume
	 * @return soundKey
	 */
	public static int PlaySound(Context context, int soundId, float leftVolume, float rightVolume) {
		return PlaySound(context, soundId, leftVolume, rightVolume, 0, 0, 1f);
	}
	/**
	 * 播放音频
	 * @param context
	 * @param soundId
	 * @param leftVolume
	 * @param rightVolume
	 * @param loop
	 * @return soundKey
	 */
	public static int PlaySound(Context context, int soundId, float leftVolume, float rightVolume, int loop) {
		return PlaySound(context, soundId, leftVolume, rightVolume, 0, loop, 1f);
	}
	/**
	 * 播放音频
	 * @param context
	 * @param soundId
	 * @param leftVolume
	 * @param rightVolume
	 * @param priority
	 * @param loop
	 * @param rate
	 * @return soundKey
	 */
	public static int PlaySound(Context context, int soundId, float leftVolume, float rightVolume, int priority, int loop, float rate) {
		try {
			// Loads the resource on first use, so callers do not need to call LoadSound
			// beforehand.
			int soundKey = LoadSound(context, soundId);
			if (soundKey != -1 && sndPool != null) {
				if (soundStreams == null) soundStreams = new HashMap<Integer, Integer>();
				int streamId = sndPool.play(soundKey, leftVolume, rightVolume, priority, loop, rate);
				// Keyed by resource id, so only the newest stream of a resource can be paused,
				// stopped or re-volumed later.
				soundStreams.put(soundId, streamId);
				return streamId;
			}
		} catch (Exception ignore){}
		// 0 is returned when the sound could not be loaded or play threw.
		return 0;
	}
	/**
	 * 中断播放
	 * @param soundId
	 */
	public static void PauseSound(int soundId) {
		try {
			// Does nothing for a resource that has never been played through PlaySound.
			if (soundStreams != null && soundStreams.containsKey(soundId) && sndPool != null) {
				sndPool.pause(soundStreams.get(soundId));
			}
		} catch (Exception ignore) {			
		}
	}
	/**
	 * 停止播放
	 * @param soundId
	 */
	public static void StopSound(int soundId) {
		try {
			if (soundStreams != null && soundStreams.containsKey(soundId) && sndPool != null) {
				// Stops the most recent stream recorded for this resource; the entry stays in the
				// map.
				sndPool.stop(soundStreams.get(soundId));
			}
		} catch (Exception ignore) {			
		}
	}
	/**
	 * 设置音量
	 * @param soundId
	 * @param leftVolume
	 * @param rightVolume
	 */
	public static void SetSoundVolume(int soundId, float leftVolume, float rightVolume) {
		try {
			if (soundStreams != null && soundStreams.containsKey(soundId) && sndPool != null) {
				sndPool.setVolume(soundStreams.get(soundId), leftVolume, rightVolume);
			}
		} catch (Exception ignore) {			
		}		
	}
	/**
	 * 设置所有音频的音量
	 * @param leftVolume
	 * @param rightVolume
	 */
	public static void SetAllSoundVolume(float leftVolume, float rightVolume) {
		try {
			if (soundStreams != null && soundStreams.size() > 0 && sndPool != null) {
				// Keys are copied to an array first so the loop works over a snapshot of the
				// resources played so far.
				theSoundKeys = soundStreams.keySet().toArray();
				if (theSoundKeys != null) {
					soundKeysIndex = 0;
					while (soundKeysIndex < theSoundKeys.length) {
						// Applies the volume to the latest stream of each resource; streams that
						// have ended are simply no longer active in the pool.
						sndPool.setVolume(soundStreams.get(theSoundKeys[soundKeysIndex]), leftVolume, rightVolume);
						soundKeysIndex++;
					}
				}
			}
		} catch (Exception ignore) {
		}
	}
	
	public static void PlayMedia(Context context, int soundId) {
		// These overloads all pass needRelease = false, so the player is cached and can later be
		// paused, stopped or re-volumed by resource id.
		PlayMedia(context, soundId, false, 1f, 1f, false);
	}
	public static void PlayMedia(Context context, int soundId, float leftVolume, float rightVolume) {
		PlayMedia(context, soundId, false, leftVolume, rightVolume, false);
	}
	public static void PlayMedia(Context context, int soundId, boolean looping) {
		PlayMedia(context, soundId, false, 1f, 1f, looping);
	}
	public static void PlayMedia(Context context, int soundId, float leftVolume, float rightVolume, boolean looping) {
		PlayMedia(context, soundId, false, leftVolume, rightVolume, looping);
	}
	/**
	 * 播放音乐\大片音频文件
	 * @param context
	 * @param soundId
	 * @param needRelease
	 * @param leftVolume
	 * @param rightVolume
	 * @param looping
	 */
	public static void PlayMedia(Context context, int soundId, boolean needRelease, 
			float leftVolume, float rightVolume, boolean looping) {		
		// With needRelease true, every call creates a player that is not stored; the other media
		// methods can't reach it, and it releases itself on completion. Otherwise one cached
		// player per resource is reused.
		try {
			MediaPlayer mediaPlayer;
			if (needRelease) {
				// MediaPlayer.create returns an already prepared player, or null on failure; a
				// null leads to an exception that the catch swallows.
				mediaPlayer = MediaPlayer.create(context, soundId);
				mediaPlayer.setOnCompletionListener(myPlayMediaCompletionListener);
			} else {
				if (mediaPlayers == null) mediaPlayers = new HashMap<Integer, MediaPlayer>();
				if (mediaPlayers.containsKey(soundId)) {
					mediaPlayer = mediaPlayers.get(soundId);
				} else {
					mediaPlayer = MediaPlayer.create(context, soundId);
					mediaPlayers.put(soundId, mediaPlayer);
				}
			}
			// Looping and volume are applied on every call, even when the cached player is already
			// playing.
			mediaPlayer.setLooping(looping);
			mediaPlayer.setVolume(leftVolume, rightVolume);
			// A player that is already playing keeps going instead of restarting; a paused one
			// resumes from where it stopped.
			if (!mediaPlayer.isPlaying()) mediaPlayer.start();
		} catch (Exception ignore) {
		}	
	}
	/**
	 * 中断播放
	 * @param soundId
	 */
	public static void PauseMedia(int soundId) {
		try {
			if (mediaPlayers != null && mediaPlayers.containsKey(soundId)) {
				// A later PlayMedia with the same id resumes from the paused position.
				mediaPlayers.get(soundId).pause();
			}
		} catch (Exception ignore) {
		}		
	}
	/**
	 * 停止播放
	 * @param soundId
	 */
	public static void StopMedia(int soundId) {
		try {
			if (mediaPlayers != null && mediaPlayers.containsKey(soundId)) {
				mediaPlayers.get(soundId).stop();
				// After stop a MediaPlayer cannot start again until it is prepared, so preparing
				// here lets the next PlayMedia start it from the beginning.
				mediaPlayers.get(soundId).prepare();
			}
		} catch (Exception ignore) {
		}
	}
	/**
	 * 设置音量
	 * @param soundId
	 * @param leftVolume
	 * @param rightVolume
	 */
	public static void SetMediaVolume(int soundId, float leftVolume, float rightVolume) {
		try {
			if (mediaPlayers != null && mediaPlayers.containsKey(soundId)) {
				mediaPlayers.get(soundId).setVolume(leftVolume, rightVolume);
			}
		} catch (Exception ignore) {
		}
	}
	/**
	 * 设置所有音频的音量
	 * @param leftVolume
	 * @param rightVolume
	 */
	public static void SetAllMediaVolume(float leftVolume, float rightVolume) {
		try {
			if (mediaPlayers != null && mediaPlayers.size() > 0) {
				// Snapshot of the cached resource ids; players created with needRelease true are
				// not in the map and keep their volume.
				theMediaPlayersKeys = mediaPlayers.keySet().toArray();
				if (theMediaPlayersKeys != null) {
					mediaPlayersKeysIndex = 0;
					while (mediaPlayersKeysIndex < theMediaPlayersKeys.length) {
						mediaPlayers.get(theMediaPlayersKeys[mediaPlayersKeysIndex]).setVolume(leftVolume, rightVolume);
						mediaPlayersKeysIndex++;
					}
				}
			}
		} catch (Exception ignore) {
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent with a JPEG attached from the app's files path under the
	 * package name, and adds address, subject and body extras only when non-blank.
	 */
	public static void SendMMS(Activity act, String imgName, String phnumber, String subject, String sms_body){
		try {
			Intent mIntent = new Intent(Intent.ACTION_SEND); 
			mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (!IsBlank(phnumber)){	
				mIntent.putExtra("address", phnumber);
			}
			if (!IsBlank(subject)){	
				mIntent.putExtra("subject", subject);
			}
			if (!IsBlank(sms_body)){
				mIntent.putExtra("sms_body", sms_body);
			}
			// The attachment is given as a file URI built from the package name and imgName.
			mIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///data/data/" + act.getPackageName() + "/files/" + imgName));  
			mIntent.setType("image/jpeg");
			// Any failure, such as having no activity to handle the intent, is swallowed.
			act.startActivity(mIntent);			
		} catch (Exception ignore) {
		}
	}
		
	/**
	 * 定位是否有内存不足的警告信息(用于防止某些Activity的onLowMemor方法不调用，或者假死情形)
	 * @param cycleVal 累加的循环周期数
	 */
	public static void RunCheckLowMemory(int cycleVal) {
		// Does nothing until a listener has been registered.
		if (myOnLowMemoryWarningListener != null) {
			// Calls are counted up until the total reaches the cycle threshold. With the default
			// 5000 and cycleVal 1000, calls one to four raise the count to 4000, and the fifth
			// reaches 5000, resets it and queries memory.
			if (checkLowMemoryIndex + cycleVal >= CHECKLOWMEMORY_CYCLE_Val) {
				checkLowMemoryIndex = 0;
				// theContext is the context given at registration; if it is null, CheckLowMemory
				// returns false.
				if (CheckLowMemory(theContext)) {
					myOnLowMemoryWarningListener.onLowMemoryWarning();
				}
			} else {
				checkLowMemoryIndex = checkLowMemoryIndex + cycleVal;
			}
		}
	}
	/**
	 * 定位是否有内存不足的警告信息
	 * @param context
	 * @return 是否有内存不足的警告
	 */
    public static boolean CheckLowMemory(Context context) {
		// Returns false for a null context; otherwise it returns the system's lowMemory flag.
		boolean rtnVal = false;
		if (context != null) {
			if (actm == null) {
				// Cached from the first non-null context and reused afterwards.
				actm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			}
			if (memoryInfo == null) {
				memoryInfo = new ActivityManager.MemoryInfo();
			}
			actm.getMemoryInfo(memoryInfo);
			if (memoryInfo != null) {
				rtnVal = memoryInfo.lowMemory;
			}
		}
		return rtnVal;	    	
    }
  
    /** 
     * 设置自定义的内存不足告警监听监听器类;创建Activity时务必调用 
     *  
     * @param context 
     * @param lowMemoryWarningListener 
     */  
    public static void setOnLowMemoryWarningListener(Context context, OnLowMemoryWarningListener lowMemoryWarningListener) {  
    	// Also replaces the context used by the update dialogs and toasts.
    	theContext = context;
    	myOnLowMemoryWarningListener = lowMemoryWarningListener;  
    }
	
	/**
	 * Digit i of v counted from the least significant digit (i = 0 is the units). For v = 4721 and
	 * i = 2, 4721/100 = 47 and 47 % 10 = 7, giving '7'. Any i outside 0–8 selects the 10^9 place,
	 * and v must be non-negative because a negative remainder would index outside NUMBERS.
	 */
	public static char getIntChar(int v, int i) {
       return i == 0 ? Chars.NUMBERS[(v / 1) % 10] : i == 1 ? Chars.NUMBERS[(v / 10) % 10] 
			: i == 2 ? Chars.NUMBERS[(v / 100) % 10] : i == 3 ? Chars.NUMBERS[(v / 1000) % 10]   
			: i == 4 ? Chars.NUMBERS[(v / 10000) % 10] : i == 5 ? Chars.NUMBERS[(v / 100000) % 10] 
			: i == 6 ? Chars.NUMBERS[(v / 1000000) % 10] : i == 7 ? Chars.NUMBERS[(v / 10000000) % 10] 
			: i == 8 ? Chars.NUMBERS[(v / 100000000) % 10] : Chars.NUMBERS[(v / 1000000000) % 10];				
	}
	/**
	 * Same digit selection as getIntChar, returned as a number. For v = 4721 and i = 3 the result
	 * is 4; for a negative v the digit comes out negative.
	 */
	public static int getIntInt(int v, int i) {
		return i == 0 ? (v / 1) % 10 : i == 1 ? (v / 10) % 10 
			: i == 2 ? (v / 100) % 10 : i == 3 ? (v / 1000) % 10   
			: i == 4 ? (v / 10000) % 10 : i == 5 ? (v / 100000) % 10 
			: i == 6 ? (v / 1000000) % 10 : i == 7 ? (v / 10000000) % 10 
			: i == 8 ? (v / 100000000) % 10 : (v / 1000000000) % 10;				
	}		
	/**
	 * Decimal digit count for non-negative v: 4721 gives 4 and Integer.MAX_VALUE gives 10. Every
	 * negative value passes the first test and gives 1.
	 */
	public static int getIntLen(int v) {
		if (v < 10)          return 1;
		if (v < 100)         return 2;
		if (v < 1000)        return 3;
		if (v < 10000)       return 4;
		if (v < 100000)      return 5;
		if (v < 1000000)     return 6;
		if (v < 10000000)    return 7;
		if (v < 100000000)   return 8;
		if (v < 1000000000)  return 9;
		return 10;
	}
	
	/**
	 * 获取自定义消息
	 * @param what
	 * @return
	 */
	public static Message GetMsg(int what){
		// These overloads set obj directly and do not touch the ExecCmdArgs pool.
		return GetMsg(what, 0, 0, null, false, 0, 0, null);				
	}
	/**
	 * 获取自定义消息
	 * @param what
	 * @param arg1
	 * @return
	 */
	public static Message GetMsg(int what, int arg1){
		return GetMsg(what, arg1, 0, null, false, 0, 0, null);				
	}
	/**
	 * 获取自定义消息
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @return
	 */
	public static Message GetMsg(int what, int arg1, int arg2){
		return GetMsg(what, arg1, arg2, null, false, 0, 0, null);				
	}
	/**
	 * 获取自定义消息
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param obj
	 * @return
	 */
	public static Message GetMsg(int what, int arg1, int arg2, Object obj){
		return GetMsg(what, arg1, arg2, obj, false, 0, 0, null);				
	}
	/**
	 * 获取自定义消息(包含ExecCmdArgs执行参数对象，ExecCmdArgs的Obj初始化为Null)
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param execCmdArg1
	 * @return
	 */
	public static Message GetMsg(int what, int arg1, int arg2, int execCmdArg1){
		// These overloads put a pooled ExecCmdArgs into msg.obj, so no separate obj can be passed
		// with them.
		return GetMsg(what, arg1, arg2, null, true, execCmdArg1, 0, null);				
	}
	/**
	 * 获取自定义消息(包含ExecCmdArgs执行参数对象，ExecCmdArgs的Obj初始化为Null)
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param execCmdArg1
	 * @param execCmdArg2
	 * @return
	 */
	public static Message GetMsg(int what, int arg1, int arg2, int execCmdArg1, int execCmdArg2){
		return GetMsg(what, arg1, arg2, null, true, execCmdArg1, execCmdArg2, null);				
	}
	/**
	 * 获取自定义消息对象（包含ExecCmdArgs执行参数对象）
	 * @param what
	 * @param arg1
	 * @param arg2
	 * @param execCmdArg1
	 * @param execCmdArg2
	 * @param execCmdArgObj
	 * @return
	 */
	public static Message GetMsg(int what, int arg1, int arg2, int execCmdArg1, int execCmdArg2, Object execCmdArgObj){
		return GetMsg(what, arg1, arg2, null, true, execCmdArg1, execCmdArg2, execCmdArgObj);		
	}	
	/**
	 * Builds a fresh Message each time. When needExecCmdArgs is set, obj is replaced by an
	 * ExecCmdArgs that holds the extra arguments.
	 */
	private static Message GetMsg(int what, int arg1, int arg2, Object obj, boolean needExecCmdArgs, 
			int ExecCmdArg1, int ExecCmdArg2, Object ExecCmdArgObj) {
		try {
			Message msg = new Message();
			msg.what = what;
			msg.arg1 = arg1;
			msg.arg2 = arg2;
			msg.obj = obj;
			if (needExecCmdArgs) {
				ExecCmdArgs tmpArgs = null;
				if (ExecCmdArgsList == null){
					ExecCmdArgsList = new ExecCmdArgs[500];
				}
				// ExecCmdArgsIndex is public static and acts as the loop counter; after the loop
				// it holds the slot where the scan stopped, which the code below relies on.
				ExecCmdArgsIndex = 0;				
				// Busy slots are skipped, the first idle slot is refilled and marked busy, and the
				// first empty slot ends the scan. For example, if slots 0 and 1 are busy and slot
				// 2 is null, a new object is stored at 2.
				for (ExecCmdArgsIndex = 0; ExecCmdArgsIndex < ExecCmdArgsList.length; ExecCmdArgsIndex++) {
					if (ExecCmdArgsList[ExecCmdArgsIndex] != null) {
						if (ExecCmdArgsList[ExecCmdArgsIndex].isBusy) {
							continue;
						} else {
							tmpArgs = ExecCmdArgsList[ExecCmdArgsIndex];
							tmpArgs.Arg1 = ExecCmdArg1;
							tmpArgs.Arg2 = ExecCmdArg2;
							tmpArgs.Obj = ExecCmdArgObj;
							tmpArgs.isBusy = true;
							break;
						}
					} else {
						break;
					}
				}
				if (tmpArgs == null) {
					tmpArgs = new ExecCmdArgs(ExecCmdArg1, ExecCmdArg2, ExecCmdArgObj);
					// The index equals the array length only when all 500 slots were busy; then
					// the new object is used without being pooled.
					if (ExecCmdArgsIndex < ExecCmdArgsList.length && ExecCmdArgsList[ExecCmdArgsIndex] == null) {
						ExecCmdArgsList[ExecCmdArgsIndex] = tmpArgs;
					}
				}
				msg.obj = tmpArgs;
			}
			return msg;
		} catch (Exception ignore) {
		}
		// null comes back only if building the message threw.
		return null;
	}		
	
	public static long getStartTime() {
		return mStartTime;
	}		
	
	/** 
	 * 获取相对起始时间的时延 
	 * @param curTime 当前时间 
	 * @return Int32 时延（毫秒） 
	 */  
	public static int getTime(long curTime){ 
	    // The difference is cast to int, which holds up to 2,147,483,647 ms, roughly 24.8 days
	    // after the start time.
	    return (int) (curTime - mStartTime);
	}
	
	/** 
	 * 获取当前时间相对起始时间的时延 
	 * @return Int32 时延（毫秒） 
	 */  
	public static int curTime(){ 
	    return (int) (System.currentTimeMillis() - mStartTime);
	}	
	
	/**
	 * 获取系统当前实际宽、高与设计模式(缺省标准分辨率)的缩放系数
	 * @return sysScale
	 */
	public static float GetSysScale() {
		try {
			// Once computed, the scale is cached, so later changes to sysDisplay or
			// STANDARD_DISPLAY_WIDTH do not affect it.
			if (sysScale == 0f) {
				if (sysDisplay == null) {
					// Returns 1 without caching while no display is set, so a later call can still
					// compute the real scale.
					return 1f;
				} else {
					if (sysDisplayWidth == 0f) {
						sysDisplayWidth = sysDisplay.getWidth();
						// The shorter side is used so the result is the same in portrait and
						// landscape.
						if (sysDisplayWidth > sysDisplay.getHeight()) sysDisplayWidth = sysDisplay.getHeight();
					}
					// A 720x1280 display gives 720/640 = 1.125 with the default design width.
					sysScale = sysDisplayWidth / STANDARD_DISPLAY_WIDTH;
				}
			}
			return sysScale;
		} catch (Exception ignore) {	
		}
		return 1f;
	}	
	
	/**
	 * 获取当前系统宽高相对于另一分辨率的放大倍数
	 * @param standardDpi 标准宽度(指默认高度0为标准)
	 * @return 放大倍数
	 */
	public static float GetRelativeScale(float standardDpi) {
		try {
			// A zero divisor or a missing display gives 1 instead of a division.
			if (sysDisplay == null || standardDpi == 0f) {
				return 1f;
			} else {
				if (sysDisplayWidth == 0f) {
					sysDisplayWidth = sysDisplay.getWidth();
					if (sysDisplayWidth > sysDisplay.getHeight()) sysDisplayWidth = sysDisplay.getHeight();
				}
				// Not cached: a 480x800 display with standardDpi 320 gives 480/320 = 1.5.
				return sysDisplayWidth / standardDpi;
			}	
		} catch (Exception ignore) {	
		}
		return 1f;
	}			
	
	/**
	 * 加载APP所有assets文件名列表
	 * @param context
	 */
	public static void LoadAmFileLists(Context context) {
		// Walks the asset tree breadth-first and records the listing of each visited directory;
		// any earlier cache is cleared first.
		if (context != null) {
			try {
				AssetManager am = context.getAssets();
				if(am != null) {
					if(AmFileLists == null) {
						AmFileLists = new HashMap<String, String[]>();
					}else {
						AmFileLists.clear();
					}
					ArrayList<String> dirList = new ArrayList<String>();
					ArrayList<String> dirListTmp = null;
					// "" lists the assets root and is stored under that key.
					dirList.add("");
					int i,j;					
					// Each pass lists one level of the tree, and the walk ends when a level yields
					// no new names to descend into.
					while(dirList != null && dirList.size() > 0) {
						if(dirListTmp == null) {
							dirListTmp = new ArrayList<String>();
						}else {
							dirListTmp.clear();
						}
						for(i = 0; i < dirList.size(); i++) {
							String dirTag = dirList.get(i);
							String[] amFileList = am.list(dirTag);
							// The listing is stored even when it is empty, which happens when the
							// name was a file without an extension.
							AmFileLists.put(dirTag, amFileList);		
							if (amFileList != null) {
								for (j = 0; j < amFileList.length; j++) {
									String amFile = amFileList[j];
									// Names with no dot are treated as directories. Density
									// folders 240/320/480/640 are skipped at every depth, and
									// sounds and webkit only at the root.
									if (amFile.indexOf(".") == -1) {
										if (!(amFile.equals("240") || 
												amFile.equals("320") || 
												amFile.equals("480") || 
												amFile.equals("640")
										    )) {
											// 根目录下跳过系统的sounds和webkit目录
											if (!dirTag.equals("") || 
												(
													dirTag.equals("") && 
													!(amFile.equals("sounds") || amFile.equals("webkit"))
												)
												) {
												if (!dirTag.equals("")) {
													// Paths below the root are joined with "/", while
													// root children keep their bare name, matching the
													// keys GetAssetsImgPath builds.
													dirListTmp.add(dirTag + "/" + amFile);
												} else {
													dirListTmp.add(amFile);
												}
											}
										}
									}
								}
							}
						}
						dirList.clear();
						// The next level's names replace the current list for the following pass.
						dirList.addAll(dirListTmp);
					}
				}
			}catch (Exception ignore) {
			}
		}		
	}		
	
	/**
	 * Maps the cached shorter side to a density folder name: 280 or less gives "240", up to 400
	 * gives "320", up to 560 gives "480", up to 640 gives "640", and anything larger gives "". For
	 * example, 360 gives "320".
	 */
	private static String getDpi() {
		String rtnDpi = "";
		if (sysDisplayWidth <= 280f) {
			rtnDpi = "240"; //LDPI 
		} else if (sysDisplayWidth <= 400f) {
			rtnDpi = "320"; //MDPI
		} else if (sysDisplayWidth <= 560f) {
			rtnDpi = "480"; //HDPI
		} else if (sysDisplayWidth <= 640f) {
			rtnDpi = "640"; //high density screen
		}
		return rtnDpi;
	}
	
	/**
	 * In fixed mode the folder chosen on the first call is reused for all later paths, whatever
	 * their directory; "MAX" marks that no folder below the design width qualified.
	 */
	private static String FixedDpiStr = null;
	/**
	 * String form of STANDARD_DISPLAY_WIDTH, returned as the density part whenever fixed mode
	 * settled on "MAX".
	 */
	private static String NewFixedDpiStr = null;
	/**
	 * 获取当前显示DPI分辨率对应的图片路径
	 * @param am
	 * @param imgPath
	 * @return
	 */
	public static String[] GetAssetsImgPath(AssetManager am, String imgPath) {
		// Returns {path, density}. The path stays unchanged with "" when it has no slash, no
		// display is set, the screen is at least the design width, or no density folder matches.
		// For "img/bg.png" with a shorter side of 480 and an "img/480" folder, the result is
		// {"img/480/bg.png", "480"}.
		String[] rtnStrs = {imgPath, ""};
		try{
			if(!IsBlank(imgPath) && imgPath.indexOf("/") != -1 && sysDisplay != null) {
				String dirStr = imgPath.substring(0, imgPath.lastIndexOf("/"));
				// fileStr keeps its leading slash, so the joins below add only one "/" after the
				// density folder.
				String fileStr = imgPath.substring(imgPath.lastIndexOf("/"));
				if (sysDisplayWidth == 0f) {
					sysDisplayWidth = sysDisplay.getWidth();
					if (sysDisplayWidth > sysDisplay.getHeight()) sysDisplayWidth = sysDisplay.getHeight();
				}
				// Only screens narrower than the design width are redirected to a density folder.
				if (sysDisplayWidth < STANDARD_DISPLAY_WIDTH){					
					if (ASSETS_IMGPATH_FIXED) {
						if (FixedDpiStr == null) {
							FixedDpiStr = getDpi();
							// Fixed mode lists only the directory of the first path seen; that
							// result then applies to every later path.
							String[] amFileList = am.list(dirStr);
							if (amFileList != null) {
								boolean isHasThisDpi = false;
								// Steps up through the densities until the listing contains that
								// folder. With a shorter side of 360 and only "480" present, "320"
								// fails and "480" is taken.
								while (!isHasThisDpi) {
									for (int i = 0; i < amFileList.length; i++) {
										if (amFileList[i].equals(FixedDpiStr)) {
											isHasThisDpi = true;
											break;
										} 
									}
									if (!isHasThisDpi) {
										if (FixedDpiStr.equals("240")) {
											FixedDpiStr = "320";
										} else if (FixedDpiStr.equals("320")) {
											FixedDpiStr = "480";
										} else if (FixedDpiStr.equals("480")) {
											FixedDpiStr = "640";
										} else {
											FixedDpiStr = "MAX";
											if (NewFixedDpiStr == null) {
												NewFixedDpiStr = String.valueOf(STANDARD_DISPLAY_WIDTH);
											}
											rtnStrs[1] = NewFixedDpiStr;
											return rtnStrs;
										}
										// Once the candidate reaches the design width, for example
										// "640" against 640, the search stops with "MAX", and the
										// original path is returned with the design width as the
										// density string.
										if (Float.valueOf(FixedDpiStr) >= STANDARD_DISPLAY_WIDTH) {
											FixedDpiStr = "MAX";
											if (NewFixedDpiStr == null) {
												NewFixedDpiStr = String.valueOf(STANDARD_DISPLAY_WIDTH);
											}
											rtnStrs[1] = NewFixedDpiStr;
											return rtnStrs;
										}
									}
								}
							}
						} else {
							// After "MAX" has been cached, the directory listing is skipped
							// completely.
							if (FixedDpiStr.equals("MAX")) {
								rtnStrs[1] = NewFixedDpiStr;
								return rtnStrs;
							}
						}
						// Blank only when getDpi returned "" and no listing was available, in
						// which case the path stays unchanged.
						if (!IsBlank(FixedDpiStr)){
							rtnStrs[0] = dirStr + "/" + FixedDpiStr + fileStr;
							rtnStrs[1] = FixedDpiStr;
						}
					} else {
						String[] amFileList;
						if (AmFileLists == null) {
							AmFileLists = new HashMap<String, String[]>();
						}
						// Listings are cached per directory in the map that LoadAmFileLists also
						// fills.
						if (AmFileLists.containsKey(dirStr)) {
							amFileList = AmFileLists.get(dirStr);
						} else {
							amFileList = am.list(dirStr);
							AmFileLists.put(dirStr, amFileList);
						}
						if (amFileList != null && amFileList.length > 0) {
							String dpiStr = getDpi();
							if (!dpiStr.equals("")) {
								for (int i = 0; i < amFileList.length; i++) {
									if (amFileList[i].equals(dpiStr)) {
										rtnStrs[0] = dirStr + "/" + dpiStr + fileStr;
										rtnStrs[1] = dpiStr;
										// After a match, the cached listing is reduced to just
										// that folder name, so later lookups in this directory
										// scan one entry and find the same match.
										if (amFileList.length > 1) {
											AmFileLists.remove(dirStr);
											AmFileLists.put(dirStr, new String[]{dpiStr});											
										}
										return rtnStrs;
									}
								}
							}
						}
					}
				}
			}
		} catch(Exception ignore) {}
		return rtnStrs;
	}		
	
	/**
	 * Must be called before the scaling and asset-path methods can use the display; it does not
	 * reset the cached width or scale.
	 */
	public static void setSysDisplay(Display display, int width, int height) {
		sysDisplay = display;
		MyWidth = width;
		MyHeight = height;
	}
	
    //APK更新部分,自动升级
    /**
     * 更新服务器地址
     */
    public static String URL_UPDATE_BASE = "http://update.example/androidapk/update/";
    /**
     * Appended to the update base and package name to form the download URL.
     */
    private static final String NEW_APK_FILENAME = "1.apk";
    /**
     * Set by CheckApkUpdate; the download and install steps both use this cache-directory path.
     */
    static String NEWAPK_TMP_FILENAME;
	private static String NewApkInfo = null;
	/**
	 * The progress dialog that is currently shown. Showing a new one overwrites the reference, and
	 * closeProgress dismisses it and clears it.
	 */
	static ProgressDialog mProgress = null;	

	/**
	 * Message codes that worker threads send to sysCtlHandler.
	 */
	private static final int CONFIRM_DOWNLOADAPK = 1;	
	private static final int CONFIRM_INSTALLAPK = 2;	
	private static final int PROGRESS_CLOSE = 3;
	private static final int TOAST_SHOW = 4;
		
	// 检测软件更新
	public static void CheckApkUpdate(Context context) {
		// Shows a progress dialog, then fetches the version text from the update base plus package
		// name on a worker thread. Every outcome reaches sysCtlHandler, and each case there closes
		// the progress dialog.
		try {
			ControlTools.theContext = context;
			NEWAPK_TMP_FILENAME = context.getCacheDir().getAbsolutePath() + "/updateTmp.apk";
			mProgress = showProgress(context, null, "正在检查软件版本更新", false, true);	
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						PackageManager pm = ControlTools.theContext.getPackageManager();
						PackageInfo pkInfo = pm.getPackageInfo(ControlTools.theContext.getPackageName(), 0);
						String url = URL_UPDATE_BASE + pkInfo.packageName + "/";
						NewApkInfo = HttpHelper.GetHttpResponse(ControlTools.theContext, url, "");
						// The response must be non-blank and longer than 6 characters, with
						// characters 3 to 5 equal to the fixed marker; anything else produces an
						// error toast.
						if(!(!IsBlank(NewApkInfo) && NewApkInfo.length() > 6 && NewApkInfo.substring(3, 6).equals("ot;"))){
							Message msg = new Message(); 
							msg.what = TOAST_SHOW;
							msg.obj = "服务器数据有误，操作失败!";
							sysCtlHandler.sendMessage(msg); 
							return;									
						}
						// The remote version is everything after the first six characters.
						String curVer = NewApkInfo.substring(6);
						// Any difference counts as an update, not only a newer version: installed
						// "1.3" against remote "1.2" also prompts a download.
						if(!pkInfo.versionName.equals(curVer)) {
							Message msg = new Message();
							msg.what = CONFIRM_DOWNLOADAPK;
							File file = new File(NEWAPK_TMP_FILENAME);
							// A cached APK with the same version name, the same package and
							// matching signatures skips the download and goes straight to the
							// install prompt.
							if (file.exists()){
								PackageInfo tmpPkInfo = getApkInfo(ControlTools.theContext, NEWAPK_TMP_FILENAME);
								if (tmpPkInfo != null && tmpPkInfo.versionName.equals(curVer)
										&& isSignedAsInstalled(ControlTools.theContext, NEWAPK_TMP_FILENAME)){
									msg.what = CONFIRM_INSTALLAPK;
								}
							}		
							sysCtlHandler.sendMessage(msg);
						} else {
							Message msg = new Message(); 
							msg.what = TOAST_SHOW;
							msg.obj = "当前使用版本已经是最新版本";
							sysCtlHandler.sendMessage(msg);                     
						}
					} catch (Exception ignore) {
						// Any exception just closes the progress dialog and shows no message.
						Message msg = new Message();
						msg.what = PROGRESS_CLOSE;
						sysCtlHandler.sendMessage(msg);
					}
				}
			}).start();
		} catch (Exception ignore) {
			closeProgress();
		}
	}
	
	/**
	 * Returns false when the download reports failure or throws.
	 */
	public static boolean retrieveApkFromNet(Context context, String strurl, String filename) {
		boolean isOK = false;
		try {
			isOK = new NetworkManager(context).urlDownloadToFile(context, strurl, filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isOK;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that initializes this class, so
	 * the class has to be loaded first on a thread that has a Looper, normally the main thread,
	 * for these UI calls to work.
	 */
	static Handler sysCtlHandler = new Handler(){
		  @Override
		  public void handleMessage(Message msg) {
			  try{
				  // Every handled case closes the progress dialog first; unknown codes are
				  // ignored.
				  switch(msg.what){
					  case PROGRESS_CLOSE:{
						  closeProgress();
						  break;
					  }
					  case CONFIRM_DOWNLOADAPK:
						  closeProgress();
						  showDownloadConfirmDialog();
						  break;
					  case CONFIRM_INSTALLAPK:
						  closeProgress();
						  showInstallConfirmDialog();
						  break;
					  case TOAST_SHOW:{
						  closeProgress();
						  if (msg.obj != null) {
							  // The toast uses theContext, which is the context most recently set
							  // by CheckApkUpdate or the listener registration.
							  Toast.makeText(theContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
						  }
						  break;
					  }
				  }				  
			  }catch(Exception ignore){
			  }
		    super.handleMessage(msg);	        
		  }		  		  		  
	};
	
	/**
	 * The dialog is built on theContext, so that context must be able to host a dialog, for
	 * example an Activity.
	 */
	private static void showDownloadConfirmDialog() {
		try {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(theContext);
			tDialog.setTitle("更新提示");
			tDialog.setMessage("该程序有新版本可更新，是否下载更新？\n\n点击确定，立即下载。");
			tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Confirming opens a new progress dialog and downloads on a worker thread.
					// Success leads to the install prompt and failure to a toast; cancelling does
					// nothing.
					mProgress = showProgress(theContext, null, "正在下载新版本", false, true);
					new Thread(new Runnable() {
						@Override
						public void run() {
							Message msg = new Message();
							// The download goes to the temp path that CheckApkUpdate set, so that
							// method must have run first.
							if (retrieveApkFromNet(theContext, URL_UPDATE_BASE + theContext.getPackageName() + "/" + NEW_APK_FILENAME, NEWAPK_TMP_FILENAME)) {
								msg.what = CONFIRM_INSTALLAPK;
							} else {
								msg.what = TOAST_SHOW;
								msg.obj = "新版本下载失败!";
							}
							sysCtlHandler.sendMessage(msg);
						}
					}).start();
				}
			});
			tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {	  
				public void onClick(DialogInterface dialog, int which) {}
			});
			tDialog.show();
		} catch (Exception ignore) {
			closeProgress();
		}
	}
	
	/**
	 * Confirming makes the cached APK readable and opens it with the package-archive MIME type so
	 * the system installer can handle it; cancelling does nothing.
	 */
	private static void showInstallConfirmDialog() {
		try {
			AlertDialog.Builder tDialog = new AlertDialog.Builder(theContext);
			tDialog.setTitle("安装提示");
			tDialog.setMessage("是否立即安装新版本。\n\n点击确定，立即安装。");
			tDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					//修改文件权限
					chmod("644", NEWAPK_TMP_FILENAME);
					//安装新版本程序
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// NEW_TASK lets the intent start even when theContext is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.parse("file://" + NEWAPK_TMP_FILENAME), "application/vnd.android.package-archive");
					theContext.startActivity(intent);
				}
			});
			tDialog.setNegativeButton("取消",  new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {}
			});
			tDialog.show();
		} catch (Exception ignore) {
		}
	}

	/**
	 * Runtime.exec starts the chmod process and returns without waiting for it, and a failure to
	 * start it is only printed.
	 */
	public static void chmod(String permission, String path) {
		try {
			Runtime.getRuntime().exec("chmod " + permission + " " + path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null when the file cannot be parsed as a package archive.
	 */
	public static PackageInfo getApkInfo(Context context, String archiveFilePath) {
		PackageManager pm = context.getPackageManager();
		return pm.getPackageArchiveInfo(archiveFilePath,
				PackageManager.GET_META_DATA);
	}

	/**
	 * True only when the archive parses, carries at least one signature, has this app's package
	 * name, and has signatures equal in order to the installed ones. Any exception gives false.
	 */
	private static boolean isSignedAsInstalled(Context context, String archiveFilePath) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(archiveFilePath, PackageManager.GET_SIGNATURES);
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return archiveInfo != null && archiveInfo.signatures != null && archiveInfo.signatures.length > 0
					&& context.getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
		} catch (Exception ignore) {
			return false;
		}
	}
	
	/**
	 * Returns null when the dialog cannot be created or shown; callers store the result in
	 * mProgress.
	 */
	public static ProgressDialog showProgress(Context context, CharSequence title, CharSequence message, boolean indeterminate, boolean cancelable) {
		try {
			ProgressDialog dialog = new ProgressDialog(context);
			dialog.setTitle(title);
			dialog.setMessage(message);
			dialog.setIndeterminate(indeterminate);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Clears the reference after dismissing it, so a second call with nothing open does nothing.
	 */
	public static void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception ignore) {
		}
	}
}
