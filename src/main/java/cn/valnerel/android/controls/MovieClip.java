/*
 * Plays a frame-based animation made of bitmaps, filled rectangles or line lists and draws the
 * current frame onto a Canvas in DrawMe, with position, scale, stretch, rotation, shake, alpha and
 * a wrapping scroll applied. Commands such as Play, GotoAndPlay, Move, PlayScroll and PlayShake
 * only set state and then request a redraw through RunThisInvalidate. Timing comes from CycleRun,
 * which runs once the clip is registered with DrawController.CtlRun and is given an elapsed
 * amount. CycleRun drives separate clocks for frames, move steps, scroll, delay and shake, each
 * with its own accumulator. Play-over, move-over, delay-over and command events go to optional
 * listeners, through an Android Handler when isCrossThreadTrigEvent is set. Play-over and
 * move-over events also advance a MovieScript list. A successful InitIt is needed before DrawMe
 * draws anything.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Frame numbers are the keys of imgs and are kept as 0..size-1 with no gaps: AddFrames appends at
 * imgs.size(), Play treats size()-1 as the last frame, and RemoveFrames shifts later keys down.
 */
public class MovieClip {
	/**
	 * Command types passed to OnMovieCmdExecEventListener; the handler reads the type from arg1 of
	 * an EVENT_EXECCMD message and hands it to TrigExecCmdEvent.
	 */
	public static final int MOVIECMD_TYPE_PLAY = 0; //播放所有帧
	public static final int MOVIECMD_TYPE_STOP = 1; //停止所有帧
	public static final int MOVIECMD_TYPE_GOTOANDSTOP = 2; //跳到指定帧并停止
	public static final int MOVIECMD_TYPE_GOTOANDPLAY = 3; //跳到指定帧并播放到结尾
	public static final int MOVIECMD_TYPE_GOTOANDPLAYTO = 4; //跳到指定帧并播放到指定帧
	public static final int MOVIECMD_TYPE_MOVEIMG = 5; //移动到指定位置
	/**
	 * Message what codes switched on by handler; EVENT_PLAYOVER and EVENT_MOVEOVER are also the
	 * eventType values that ExecNextMovieScript compares against.
	 */
	private final int EVENT_PLAYOVER = 1;
	private final int EVENT_MOVEOVER = 2;
	private final int EVENT_EXECCMD = 3;
	private final int EVENT_DELAYOVER = 4;
	public int Arg1;
	public int Arg2;
	/**
	 * Target size for isFitXY: DrawMe then draws into (0,0,MyWidth,MyHeight), and
	 * getW(true)/getH(true) return these values when they are positive.
	 */
	public int MyWidth;
	public int MyHeight;
	public String rootPath = null; //图片所在的根目录
	public String defExt = null; //图片的默认扩展名
	public int movieImgMode = -1; //读图片的方式，0表示一个文件，全部图形横向排列；非0表示一个文件夹，每帧一个文件
	/**
	 * -1 marks the value as unset, and setDefVal copies DrawController.defDuration in during
	 * InitIt; isBlock, isAntiAlias, defMoveDuration, defMoveSpeed and defScrollDuration follow the
	 * same -1 rule.
	 */
	public int defDuration = -1;
	public Object Obj = null;
	/*以使用适应其自身为准，而不是原等比缩放图片  */
	public boolean isFitXY = false;
	/**
	 * When still -1 at InitIt, setDefVal resolves this to 1 or 0 from DrawController.IsBlock.
	 */
	public int isBlock = -1;
	/**
	 * Ends up as 1 or 0, or as DrawController.IsMovieClipAntiAlias when that is not -1; DrawMe
	 * turns on anti-aliasing and bitmap filtering only for the value 1.
	 */
	public int isAntiAlias = -1;
	/**
	 * Paint alpha (0..255) used for the bitmap, the rectangle and the lines in DrawMe.
	 */
	public int imgAlpha = 255;
	/**
	 * Absolute rotation in degrees about the scaled pivot RotateXPoint/RotateYPoint; hit tests
	 * treat an angle with imgDegrees % 360 == 0 as no rotation.
	 */
	public float imgDegrees = 0;
	public int defMoveDuration = -1;
	public int defMoveSpeed = -1;
	/**
	 * Frames keyed by frame number; Close closes every frame, then clears the map and sets it to
	 * null.
	 */
	public HashMap<Integer, MovieItem> imgs = new HashMap<Integer, MovieItem>();
	/**
	 * Each flag names a single frame, so adding a frame with a flag that already exists moves that
	 * flag to the new frame.
	 */
	public HashMap<String, Integer> frameFlags = new HashMap<String, Integer>(); //帧标签或帧名字
	public Context theContext = null;
	/**
	 * Top-left drawing position in view coordinates; on each draw DrawMe copies it, or the linked
	 * clip's mImgX, into mImgX.
	 */
	public int imgX = 0;
	
	public int imgY = 0;
	/**
	 * When true, DrawMe translates and rotates the canvas itself and draws at the origin, leaves
	 * those transforms on the canvas, and publishes them in DrawController's Canvas* static
	 * fields.
	 */
	public boolean isCanvasMove = false;
	/*坐标固定*/
	public boolean isFixedXY = false;
	/*是否跨线程执行事件*/
	public boolean isCrossThreadTrigEvent = true;
	/**
	 * Time between scroll steps in CycleRun units; at -1 runScroll skips the wait and steps on
	 * every cycle.
	 */
	public int defScrollDuration = -1;
	/**
	 * The drawn width is getW() * imgScale * imgStretchBitX and the drawn height uses
	 * imgStretchBitY; ScaleImg and StretchBitX/Y ignore changes while isFitXY is set.
	 */
	public float imgScale = 1;
	public float imgStretchBitX = 1;
	public float imgStretchBitY = 1;
	/*修改此消息是否执行myContainerView.invalidate()，当且仅当在VerticalSync状态下有效*/
	public boolean needReDraw = false;
	/**
	 * Set by InitIt; when vertical sync is off, RunThisInvalidate invalidates this view.
	 */
	public View myContainerView = null;
	/**
	 * Sound handed to DrawController.PlaySound on the last frame change, or -1 when none was
	 * started then.
	 */
	public int curSoundId = -1;
	/**
	 * Time gathered toward myTimeout, the Duration of the frame on show, in runSImg.
	 */
	private int sImgIndex = 0;
	/**
	 * Set by Stop; it pauses runMove, runScroll and shake, while frame stepping ends because Stop
	 * collapses the frame window.
	 */
	private boolean isStop;
	/**
	 * Raised while a command rewrites playback state so that the CycleRun clocks skip their work.
	 * GotoAndPlay and GotoAndPlayTo leave it set until the end of the next DrawMe, so no step
	 * happens before the new frame is drawn.
	 */
	private boolean isBusy;
	/**
	 * Whether this clip has already been handed to DrawController.CtlRun; every CtlRun call site
	 * checks it first, so the clip is registered once.
	 */
	private boolean regMCtl = false;
	public long preDrawMeTimeMillis = 0;
	public boolean isHide = false;
	/**
	 * Set when a frame step lands on endFrame; the next runSImg pass that gets past the timer
	 * raises play-over, one frame Duration later.
	 */
	private boolean needRunPlayOver;
	/**
	 * Set when the last move step is applied; the next runMove pass that gets past the timer
	 * raises move-over.
	 */
	private boolean needRunMoveOver;
	/**
	 * List built by the point-to-point Move, ScaleAnimation and AlphaAnimation. After Move(mss),
	 * MyMoveScript is this same list, so building a new one clears and rewrites the running script
	 * in place.
	 */
	private ArrayList<MoveScript> mss;
	/**
	 * Pool of MoveScript objects that GetMoveScriptByPool recycles; mssPoolIndex is the last one
	 * handed out and is reset to -1 each time mss is cleared.
	 */
	private ArrayList<MoveScript> mssPool;
	private int mssPoolIndex = -1;
	/**
	 * List run by ExecMovieScript; while it is non-null, runSImg and runMove send over events even
	 * when no movie listener is set.
	 */
	private ArrayList<MovieScript> MyMovieScripts;
	/**
	 * When set, DrawMe takes rotation, shake, x or y from the linked clip's values of its latest
	 * DrawMe (mImgDegrees, mShakeRadian, mImgX, mImgY).
	 */
	private MovieClip SynRotateDegreesMc;
	private MovieClip SynShakeRadianMc;
	private MovieClip SynImgXMc;
	private MovieClip SynImgYMc;
	/**
	 * Set only by a successful InitIt; until then DrawMe draws nothing, and once set every later
	 * InitIt returns false.
	 */
	private boolean hasInit;
	/**
	 * Playback window. runSImg moves curFrame up to endFrame and then jumps back to startFrame
	 * when endFrame > startFrame; startFrame == endFrame means play once and stop there.
	 */
	private int curFrame;
	private int startFrame;
	private int endFrame;
	/**
	 * curMove is the index in MyMoveScript of the step last applied; moveIndex gathers time toward
	 * myTimeout2.
	 */
	private int curMove;
	private int moveIndex;
	/**
	 * Delay timer: runDelay counts curDelayTime up from 0 to MyDelayTime, and -1 in either field
	 * means no delay is pending.
	 */
	private int curDelayTime = -1;
	private int MyDelayTime = -1;
	/**
	 * When false, runMove goes back to the first step after the last one.
	 */
	private boolean oneshotMove = true;
	/**
	 * Index of the running MovieScript, or -1 when none is running; ExecNextMovieScript advances
	 * only while it is >= 0.
	 */
	private int MyMsIndex;
	/**
	 * EndType of the running script step, which decides whether play-over, move-over or both
	 * advance to the next step.
	 */
	private int MyMsEndType;
	private ArrayList<MoveScript> MyMoveScript;
	private String removeFramesKeyTmp = "";
	/**
	 * One frame: a bitmap, a filled rectangle, a line list, or a mix of these, shown for Duration
	 * units of CycleRun time. DrawMe draws the bitmap first, then the rectangle when NeedDrawRect
	 * is set, then the lines on top.
	 */
	public class MovieItem{
		public boolean NeedDrawRect = false;
		public ControlBmp Img;
		public int Duration;
		public int Red;
		public int Green;
		public int Blue;
		public float RectWidth;
		public float RectHeight;
		/**
		 * Flat x,y pairs relative to the clip position, and each point is joined to the next; for
		 * example {0,0, 10,0, 10,10} draws two segments.
		 */
		public float[] Lines = null;
		public int LineRed;
		public int LineGreen;
		public int LineBlue;
		/**
		 * -1 means the frame starts no sound.
		 */
		public int SoundId = -1;
		
		public MovieItem(int duration, ControlBmp cBmp){
			Duration = duration;
			Img = cBmp;
		}
		
		public MovieItem(int duration, ControlBmp cBmp, int soundId){
			Duration = duration;
			Img = cBmp;
			SoundId = soundId;
		}
		
		/**
		 * Rectangle frame with an optional line list on top; null lines draws only the rectangle.
		 */
		public MovieItem(int duration, int r, int g, int b, 
				float width, float height, float[] lines
				, int lr, int lg, int lb){
			Duration = duration;
			NeedDrawRect = true;
			Red = r;
			Green = g;
			Blue = b;
			RectWidth = width;
			RectHeight = height;
			Lines = lines;
			LineRed = lr;
			LineGreen = lg;
			LineBlue = lb;
		}
		
		/**
		 * Lines-only frame: NeedDrawRect stays false and Img stays null, so getW/getH report
		 * RectWidth/RectHeight, which are 0 here.
		 */
		public MovieItem(int duration, float[] lines 
				, int lr, int lg, int lb){
			Duration = duration;
			Lines = lines;
			LineRed = lr;
			LineGreen = lg;
			LineBlue = lb;
		}
		
		public MovieItem(int duration, int r, int g, int b, 
				float width, float height, int soundId){
			Duration = duration;
			NeedDrawRect = true;
			Red = r;
			Green = g;
			Blue = b;
			RectWidth = width;
			RectHeight = height;
			SoundId = soundId;
		}
		
		public MovieItem(){
		}
		
		/**
		 * Drops the reference after closing, so a second Close does nothing.
		 */
		public void Close(){
			if(Img != null){
				Img.Close();
				Img = null;
			}
		}
	}

	/**
	 * Registers with DrawController for the given view at construction, but InitIt still has to be
	 * called; with a null view, theContext stays null and no registration happens.
	 */
	public MovieClip(View v){
		if(v != null){
			theContext = v.getContext();
			DrawController.RegDrawObject(v, this);
		}
	}
	
	/**
	 * An empty image name adds no frames, so frames are added afterwards with AddFrames.
	 */
	public boolean InitIt(View v){
		return InitIt(v, "", 0);
	}
	
	public boolean InitIt(View v, int r, int g, int b, float width, float height){
		return InitIt(v, r, g, b, width, height, null, 0, 0, 0);
	}
	
	/**
	 * Builds a single rectangle frame 0, using the defDuration that setDefVal has just filled in.
	 */
	public boolean InitIt(View v, int r, int g, int b, 
			float width, float height, float[] lines
			, int lr, int lg, int lb){
		if(hasInit){
			return false;
		}
		
		if(v == null){
			return false;
		}
		
		try{
			setDefVal();
			imgs.put(0, new MovieItem(defDuration, r, g, b, width, height, lines, lr, lg, lb));
			myContainerView = v;
			
			hasInit = true;
			return true;
		}catch(Exception e){
			hasInit = false;
			return false;
		}
	}
	
	/**
	 * Sets only the fit size and adds no frames.
	 */
	public boolean InitIt(View v, int myWidth, int myHeight){
		return InitIt(v, "", 0, 0, 0, myWidth, myHeight);
	}
	
	public boolean InitIt(View v, String imgName, int imgCnt){
		return InitIt(v, imgName, imgCnt, defDuration);
	}
	
	public boolean InitIt(View v, String imgName, int imgCnt, int imgWidth, int imgHeight){
		return InitIt(v, imgName, imgCnt, imgWidth, imgHeight, defDuration);
	}
	
	public boolean InitIt(View v, String imgName, int imgCnt, int imgWidth, int imgHeight, int myWidth, int myHeight){
		return InitIt(v, imgName, imgCnt, imgWidth, imgHeight, defDuration, myWidth, myHeight);
	}
	
	public boolean InitIt(View v, String imgName, int imgCnt, int duration){
		return InitIt(v, imgName, imgCnt, 0, 0, duration);
	}
	
	public boolean InitIt(View v, String imgName, int imgCnt, int imgWidth, int imgHeight, int duration){
		return InitIt(v, imgName, imgCnt, imgWidth, imgHeight, duration, 0, 0);
	}
	
	/**
	 * Returns false when the clip is already initialised or the view is null. Any exception while
	 * loading frames also returns false and leaves hasInit false, while frames loaded before the
	 * failure remain in imgs.
	 */
	public boolean InitIt(View v, String imgName, int imgCnt, int imgWidth, int imgHeight, int duration, int myWidth, int myHeight){
		if(hasInit){
			return false;
		}
		
		if(v == null){
			return false;
		}
		
		try{
			// The duration passed in replaces any preset defDuration. The short overloads pass
			// defDuration, which starts at -1, so setDefVal then fills it from
			// DrawController.defDuration.
			defDuration = duration;
			MyWidth = myWidth;
			MyHeight = myHeight;
			setDefVal();
			if(imgName != ""){
				for(int i = 0; i < imgCnt; i++){
					// When the mode is not MOVIEIMG_MODE_WHOLE, each frame is its own file named
					// imgName + index + defExt inside an imgName folder. For example, "run" with
					// index 2 gives rootPath/run/run2 followed by the extension. MOVIEIMG_MODE_WHOLE
					// cuts frame i from a single strip image using imgWidth and imgHeight.
					if(movieImgMode != DrawController.MOVIEIMG_MODE_WHOLE){
						imgs.put(i, new MovieItem(defDuration, new ControlBmp(theContext, rootPath + "/" + imgName + "/" + imgName + i + defExt, true)));
					}else{
						imgs.put(i, new MovieItem(defDuration, new ControlBmp(theContext, rootPath + "/" + imgName + "/" + imgName + defExt, i, imgWidth, imgHeight, true)));
					}
				}
			}
			myContainerView = v;
			
			hasInit = true;
			return true;
		}catch(Exception e){
			hasInit = false;
			return false;
		}
	}
	
	/**
	 * Fills each setting that is still at its unset marker (null or -1) from the DrawController
	 * globals, so values set on the clip before InitIt take priority.
	 */
	private void setDefVal(){
		if(rootPath == null){
			rootPath = DrawController.rootPath;
		}
		
		if(defExt == null){
			defExt = DrawController.defExt;
		}
		
		if(movieImgMode == -1){
			movieImgMode = DrawController.movieImgMode;
		}
		
		if(defDuration == -1){
			defDuration = DrawController.defDuration;
		}
		
		if(defMoveDuration == -1){
			defMoveDuration = DrawController.defMoveDuration;
		}
		
		if(defMoveSpeed == -1){
			defMoveSpeed = DrawController.defMoveSpeed;
		}
		
		if(defScrollDuration == -1){
			defScrollDuration = DrawController.defScrollDuration;
		}
		
		if(isBlock == -1){
			if(DrawController.IsBlock){
				isBlock = 1;
			}else{
				isBlock = 0;
			}
		}
		
		if(isAntiAlias == -1){
			if(DrawController.IsMovieClipAntiAlias == -1){
				if(DrawController.IsAntiAlias){
					isAntiAlias = 1;
				}else{
					isAntiAlias = 0;
				}
			}else{
				isAntiAlias = DrawController.IsMovieClipAntiAlias;
			}
		}
	}
	
	/**
	 * All AddFrames overloads end in the ControlBmp version or the rectangle version, each of
	 * which appends at key imgs.size().
	 */
	public void AddFrames(GBitmap img){
		AddFrames(img, defDuration);
	}
	
	public void AddFrames(GBitmap img, int duration){
		AddFrames(img, duration, "");
	}
	
	public void AddFrames(GBitmap img, int duration, int soundId){
		AddFrames(img, duration, soundId, "");
	}
	
	public void AddFrames(GBitmap img, int duration, String flag){
		AddFrames(img, duration, -1, flag);
	}
	
	public void AddFrames(GBitmap img, int duration, int soundId, String flag){
		if (img != null){
			// The GBitmap is wrapped in a ControlBmp; a null image adds nothing.
			AddFrames(new ControlBmp(img, true), duration, soundId, flag);
		}
	}
	
	public void AddFrames(String imgPath){
		AddFrames(imgPath, defDuration);
	}
	
	public void AddFrames(String imgPath, int duration){
		AddFrames(imgPath, duration, "");
	}
	
	public void AddFrames(String imgPath, String flag){
		AddFrames(imgPath, defDuration, flag);
	}
	
	public void AddFrames(String imgPath, int duration, String flag){
		AddFrames(imgPath, duration, -1, flag);
	}
	
	public void AddFrames(String imgPath, int duration, int soundId){
		AddFrames(imgPath, duration, soundId, "");
	}
	
	/**
	 * A blank path is skipped and a load failure is swallowed, so in both cases nothing is added
	 * and the caller sees no error.
	 */
	public void AddFrames(String imgPath, int duration, int soundId, String flag){
		try{
			if(!ControlTools.IsBlank(imgPath)){
				AddFrames(new ControlBmp(theContext, imgPath, true), duration, soundId, flag);
			}
		}catch(Exception e){}
	}
	
	public void AddFrames(ControlBmp cBmp){
		AddFrames(cBmp, defDuration);
	}
	
	public void AddFrames(ControlBmp cBmp, int duration){
		AddFrames(cBmp, duration, "");
	}
	
	public void AddFrames(ControlBmp cBmp, String flag){
		AddFrames(cBmp, defDuration, -1, flag);
	}
	
	public void AddFrames(ControlBmp cBmp, int duration, String flag){
		AddFrames(cBmp, duration, -1, flag);
	}
	
	public void AddFrames(ControlBmp cBmp, int duration, int soundId){
		AddFrames(cBmp, duration, soundId, "");
	}
	
	public void AddFrames(ControlBmp cBmp, int duration, int soundId, String flag){
		if(cBmp != null){
			try{
				// With frames 0, 1 and 2 present, the next frame goes to key 3 and its flag maps
				// to 3.
				imgs.put(imgs.size(), new MovieItem(duration, cBmp, soundId));
				// A null or empty flag gives the frame no name.
				if(flag != null && !flag.equals("")){
					frameFlags.put(flag, imgs.size() - 1);
				}
			}catch(Exception e){}
		}
	}
	
	public void AddFrames(int r, int g, int b, float width, float height){
		AddFrames(r, g, b, width, height, defDuration);
	}
	
	public void AddFrames(int r, int g, int b, float width, float height, int duration){
		AddFrames(r, g, b, width, height, duration, "");
	}
	
	public void AddFrames(int r, int g, int b, float width, float height, String flag){
		AddFrames(r, g, b, width, height, defDuration, -1, flag);
	}
	
	public void AddFrames(int r, int g, int b, float width, float height, int duration, String flag){
		AddFrames(r, g, b, width, height, duration, -1, flag);
	}
	
	public void AddFrames(int r, int g, int b, float width, float height, int duration, int soundId){
		AddFrames(r, g, b, width, height, duration, soundId, "");
	}
	
	public void AddFrames(int r, int g, int b, 
			float width, float height, int duration, int soundId, String flag){
		try{
			imgs.put(imgs.size(), new MovieItem(duration, r, g, b, width, height, soundId));
			if(flag != null && !flag.equals("")){
				frameFlags.put(flag, imgs.size() - 1);
			}
		}catch(Exception e){}
	}
	
	/**
	 * Replaces the line list of the current frame; the other overloads pick the frame by flag or
	 * number, and an unknown flag is ignored.
	 */
	public void EditFramesLines(float[] lines 
			, int lr, int lg, int lb){
		EditFramesLines(curFrame, lines, lr, lg, lb, true);
	}
	
	public void EditFramesLines(float[] lines 
			, int lr, int lg, int lb, boolean isMainThread){
		EditFramesLines(curFrame, lines, lr, lg, lb, isMainThread);
	}
	
	public void EditFramesLines(String flag, float[] lines 
			, int lr, int lg, int lb){
		if(frameFlags.containsKey(flag)){
			EditFramesLines(frameFlags.get(flag), lines, lr, lg, lb, true);
		}
	}
	
	public void EditFramesLines(int frameNum, float[] lines 
			, int lr, int lg, int lb){
		EditFramesLines(frameNum, lines, lr, lg, lb, true);
	}
	
	public void EditFrames(String flag, float[] lines 
			, int lr, int lg, int lb, boolean isMainThread){
		if(frameFlags.containsKey(flag)){
			EditFramesLines(frameFlags.get(flag), lines, lr, lg, lb, isMainThread);
		}
	}
	
	/**
	 * A missing frame number is ignored. The change is stored on the MovieItem, so every later
	 * showing of that frame uses the new lines.
	 */
	public void EditFramesLines(int frameNum, float[] lines 
			, int lr, int lg, int lb, boolean isMainThread){
		try{
			MovieItem mItem = imgs.get(frameNum);
			if(mItem != null){
				mItem.Lines = lines;
				mItem.LineRed = lr;
				mItem.LineGreen = lg;
				mItem.LineBlue = lb;
				RunThisInvalidate(isMainThread);
			}
		}catch(Exception e){}
	}
	
	public void EditFramesSrcRect(int x, int y, int width, int height, boolean isFixedScale){
		EditFramesSrcRect(curFrame, x, y, width, height, isFixedScale);
	}
	
	public void EditFramesSrcRect(int x, int y, int width, int height, boolean isFixedScale, boolean isMainThread){
		EditFramesSrcRect(curFrame, x, y, width, height, isFixedScale, isMainThread);
	}
	
	public void EditFrames(String flag, int x, int y, int width, int height, boolean isFixedScale){
		if(frameFlags.containsKey(flag)){
			EditFramesSrcRect(frameFlags.get(flag), x, y, width, height, isFixedScale, true);
		}
	}
	
	public void EditFramesSrcRect(int frameNum, int x, int y, int width, int height, boolean isFixedScale){
		EditFramesSrcRect(frameNum, x, y, width, height, isFixedScale, true);
	}
	
	public void EditFrames(String flag, int x, int y, int width, int height, boolean isFixedScale, boolean isMainThread){
		if(frameFlags.containsKey(flag)){
			EditFramesSrcRect(frameFlags.get(flag), x, y, width, height, isFixedScale, isMainThread);
		}
	}
	
	/**
	 * Each value is divided by the bitmap's GetScale() before SetSrcRect; with scale 2, for
	 * example, x 40 and width 100 become 20 and 50. Frames without a bitmap are left unchanged.
	 */
	public void EditFramesSrcRect(int frameNum, int x, int y, int width, int height, boolean isFixedScale, boolean isMainThread){
		try{
			MovieItem mItem = imgs.get(frameNum);
			if(mItem != null){
				if(mItem.Img != null){
					mItem.Img.SetSrcRect((int) (x / mItem.Img.GetScale()), (int) (y / mItem.Img.GetScale())
							, (int) (width / mItem.Img.GetScale()), (int) (height / mItem.Img.GetScale()), isFixedScale);
					RunThisInvalidate(isMainThread);
				}
			}
		}catch(Exception e){}
	}
	
	/*注意这里仅让索引前置，并没有删除帧对应的图片内容，故若多次删除图片帧后，会出现空闲的无用资源(缓存对象等)，这个视情况进行处理*/
	public void RemoveFrames(String flag){
		if(frameFlags.containsKey(flag)){
			RemoveFrames(frameFlags.get(flag));
		}
	}
	
	/**
	 * Removes the frame, shifts every later key down by one and carries flags with it. curFrame,
	 * startFrame and endFrame at or past the removed frame drop to the frame before it, or to 0.
	 * For example, removing 2 from frames 0..4 with curFrame 3 sets curFrame to 1 and moves frames
	 * 3 and 4 to keys 2 and 3.
	 */
	public void RemoveFrames(int frameNum){
		try{
			if(imgs != null && imgs.size() > frameNum){
				imgs.remove(frameNum);
				if(curFrame >= frameNum){
					if(frameNum > 0){
						curFrame = frameNum - 1;
					}else{
						curFrame = 0;
					}
				}
				
				if(startFrame >= frameNum){
					if(frameNum > 0){
						startFrame = frameNum - 1;
					}else{
						startFrame = 0;
					}
				}
				
				if(endFrame >= frameNum){
					if(frameNum > 0){
						endFrame = frameNum - 1;
					}else{
						endFrame = 0;
					}
				}
				
				// Only the first flag found for the removed frame is dropped.
				if(frameFlags != null && frameFlags.containsValue(frameNum)){
					removeFramesKeyTmp = "";
					for(String k: frameFlags.keySet()){
						if(frameFlags.get(k) == frameNum){
							removeFramesKeyTmp = k;
							break;
						}
					}
					
					if(removeFramesKeyTmp != ""){
						frameFlags.remove(removeFramesKeyTmp);
					}
				}
				
				if(imgs.size() > 0){
					// The upper bound is the old last key: with 5 frames, removing frame 2 leaves
					// size 4, so keys 3 and 4 are shifted.
					for(int i = frameNum + 1; i < imgs.size() + 1; i++){
						MovieItem mItemTmp = imgs.get(i);
						if(mItemTmp != null){
							imgs.remove(i);
							imgs.put(i - 1, mItemTmp);
						}
						
						// One flag per shifted frame is pointed at its new key, i - 1.
						if(frameFlags != null && frameFlags.containsValue(i)){
							removeFramesKeyTmp = "";
							for(String k: frameFlags.keySet()){
								if(frameFlags.get(k) == i){
									removeFramesKeyTmp = k;
									break;
								}
							}
							
							if(removeFramesKeyTmp != ""){
								frameFlags.remove(removeFramesKeyTmp);
								frameFlags.put(removeFramesKeyTmp, i - 1);
							}
						}
					}
				}
			}
		}catch(Exception e ){}
	}
	
	public void SetFramesSound(String flag, int soundId){
		if(frameFlags.containsKey(flag)){
			SetFramesSound(frameFlags.get(flag), soundId);
		}
	}
	
	/**
	 * Only frame numbers below size are changed; a soundId of -1 makes the frame silent.
	 */
	public void SetFramesSound(int frameNum, int soundId){
		if(imgs != null && imgs.size() > frameNum){
			imgs.get(frameNum).SoundId = soundId;
		}
	}
	
	/**
	 * True while the window still has somewhere to go: start 0, end 4, cur 4 is still running
	 * because it loops, while 4, 4, 4 is not.
	 */
	public boolean isRuning(){
		return startFrame != curFrame || endFrame != curFrame;
	}
	
	public void Play(){
		Play(true);
	}
	
	public void Play(boolean oneshot){
		Play(oneshot, true);
	}
	
	/**
	 * With oneshot, playback runs from curFrame to the last frame and stops there; otherwise it
	 * loops over all frames. curFrame itself is left as it is, so playback resumes from wherever
	 * it was.
	 */
	public void Play(boolean oneshot, boolean isMainThread){
		endFrame = imgs.size() - 1;
		if(oneshot){
			startFrame = endFrame;
		}else{
			startFrame = 0;
		}
		
		isStop = false;
		// When called off the main thread with cross-thread events on, the command notice is
		// posted through the handler so the listener runs on the handler's thread; otherwise the
		// listener is called right here.
		if(!isMainThread && isCrossThreadTrigEvent){
			Message msg = ControlTools.GetMsg(EVENT_EXECCMD
					, MOVIECMD_TYPE_PLAY, 0, curFrame, 0, oneshot);
			if(msg != null){
				handler.sendMessage(msg);
			}
		}else{
			if(myOnMovieCmdExecEventListener != null){
				myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_PLAY, curFrame, 0, oneshot);
			}
		}
		
		RunThisInvalidate(isMainThread);
	}
	
	/*仅立即运行一次刷新逻辑*/
	public void ExecDraw(){
		ExecDraw(true);
	}
	
	public void ExecDraw(boolean isMainThread){
		RunThisInvalidate(isMainThread);
	}
	
	/**
	 * Under vertical sync the clip registers once with DrawController and only flags needReDraw,
	 * leaving the redraw to DrawController. Without it, the container view is invalidated directly
	 * on the main thread or through postInvalidate from other threads.
	 */
	private void RunThisInvalidate(boolean isMainThread){
		if(DrawController.IsVerticalSync){
			if(!regMCtl){
				regMCtl = true;
				DrawController.CtlRun(this);
			}

			needReDraw = true;
		}else{
			//是否是被主线程调用此函数
			if(myContainerView != null){
				if(isMainThread){
					myContainerView.invalidate();
				}else{
					myContainerView.postInvalidate();
				}
			}
		}
	}
	
	public int GetCurFrame(){
		return curFrame; 
	}
	
	public void Stop(){
		Stop(true);
	}
	
	/**
	 * The frame is kept. Move and movie scripts are dropped, the lists handed in left as they
	 * are. Scroll is paused without resetting its offset, and shake is stopped.
	 */
	public void Stop(boolean isMainThread){
		startFrame = curFrame;
		endFrame = curFrame;
		if(MyMoveScript != null){
			curMove = 0;
			MyMoveScript = null;
		}
		
		if(MyMovieScripts != null){
			MyMsIndex = -1;
			MyMovieScripts = null;
		}
		
		isRunScroll = false;
		isStop = true;
		StopShake(isMainThread);
		// The stop notice follows the same thread rule as Play.
		if(!isMainThread && isCrossThreadTrigEvent){
			Message msg = ControlTools.GetMsg(EVENT_EXECCMD
					, MOVIECMD_TYPE_STOP, 0, curFrame);
			if(msg != null){
				handler.sendMessage(msg);
			}
		}else{
			if(myOnMovieCmdExecEventListener != null){
				myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_STOP, curFrame, 0, null);
			}
		}
	}
	
	public void GotoAndStop(String flag){
		GotoAndStop(flag, true);
	}
	
	public void GotoAndStop(String flag, boolean isMainThread){
		if(frameFlags.containsKey(flag)){
			GotoAndStop(frameFlags.get(flag), isMainThread);
		}
	}
	
	public void GotoAndStop(int frameNum){
		GotoAndStop(frameNum, true);
	}
	
	/**
	 * There is no range check: a frame number with no entry makes getCurMovie return null, and
	 * DrawMe then draws nothing.
	 */
	public void GotoAndStop(int frameNum, boolean isMainThread){
		curFrame = frameNum;
		startFrame = curFrame;
		endFrame = curFrame;
		if(!isMainThread && isCrossThreadTrigEvent){
			Message msg = ControlTools.GetMsg(EVENT_EXECCMD
					, MOVIECMD_TYPE_GOTOANDSTOP, 0, curFrame);
			if(msg != null){
				handler.sendMessage(msg);
			}
		}else{
			if(myOnMovieCmdExecEventListener != null){
				myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_GOTOANDSTOP, curFrame, 0, null);
			}
		}
		 
		RunThisInvalidate(isMainThread);
	}
	
	
	public void GotoAndPlay(String flag){
		GotoAndPlay(flag, true);
	}
	
	public void GotoAndPlay(int frameNum){
		GotoAndPlay(frameNum, true);
	}
	
	public void GotoAndPlay(String flag, boolean oneshot){
		GotoAndPlay(flag, oneshot, true);
	}
	
	public void GotoAndPlay(String flag, boolean oneshot, boolean isMainThread){
		if(frameFlags.containsKey(flag)){
			GotoAndPlay(frameFlags.get(flag), oneshot, isMainThread);
		}
	}
	
	public void GotoAndPlay(int frameNum, boolean oneshot){
		GotoAndPlay(frameNum, oneshot, true);
	}
	
	/**
	 * With oneshot, playback runs from frameNum to the last frame once; otherwise it loops between
	 * frameNum and the last frame.
	 */
	public void GotoAndPlay(int frameNum, boolean oneshot, boolean isMainThread){
		isBusy = true;
		curFrame = frameNum;
		endFrame = imgs.size() - 1;
		if(oneshot){
			startFrame = endFrame;
		}else{
			startFrame = curFrame;
		}
		
		MovieItem mItem = getCurMovie();
		if(mItem != null){
			// The new frame's Duration is loaded so the timer waits a full frame before stepping
			// on, and its sound is handed on now, as runSImg would.
			myTimeout = mItem.Duration;
			PlayFrameSound(mItem);
		}
		isStop = false;
		if(!isMainThread && isCrossThreadTrigEvent){
			Message msg = ControlTools.GetMsg(EVENT_EXECCMD
					, MOVIECMD_TYPE_GOTOANDPLAY, 0, curFrame, 0, oneshot);
			if(msg != null){
				handler.sendMessage(msg);
			}
		}else{
			if(myOnMovieCmdExecEventListener != null){
				myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_GOTOANDPLAY, curFrame, 0, oneshot);
			}
		}
				
		RunThisInvalidate(isMainThread);
	}
	
	public void GotoAndPlayTo(int frameNum, int endFrameNum){
		GotoAndPlayTo(frameNum, endFrameNum, true);
	}
	
	public void GotoAndPlayTo(String flag, String endFlag){
		GotoAndPlayTo(flag, endFlag, true);
	}
	
	public void GotoAndPlayTo(String flag, String endFlag, boolean oneshot){
		GotoAndPlayTo(flag, endFlag, oneshot, true);
	}
	
	public void GotoAndPlayTo(String flag, String endFlag, boolean oneshot, boolean isMainThread){
		if(frameFlags.containsKey(flag) && frameFlags.containsKey(endFlag)){
			GotoAndPlayTo(frameFlags.get(flag), frameFlags.get(endFlag), oneshot, isMainThread);
		}
	}
	
	public void GotoAndPlayTo(int frameNum, int endFrameNum, boolean oneshot){
		GotoAndPlayTo(frameNum, endFrameNum, oneshot, true);
	}
	
	/**
	 * Works like GotoAndPlay but ends at endFrameNum, and without oneshot it loops between
	 * frameNum and endFrameNum. When endFrameNum is below frameNum, runSImg treats the window as
	 * finished and goes idle.
	 */
	public void GotoAndPlayTo(int frameNum, int endFrameNum, boolean oneshot, boolean isMainThread){
		isBusy = true;
		curFrame = frameNum;
		endFrame = endFrameNum;
		if(oneshot){
			startFrame = endFrame;
		}else{
			startFrame = frameNum;
		}
		
		MovieItem mItem = getCurMovie();
		if(mItem != null){
			myTimeout = mItem.Duration;
			PlayFrameSound(mItem);
		}
		
		isStop = false;
		if(!isMainThread && isCrossThreadTrigEvent){
			Message msg = ControlTools.GetMsg(EVENT_EXECCMD
					, MOVIECMD_TYPE_GOTOANDPLAYTO, 0, curFrame, endFrame, oneshot);
			if(msg != null){
				handler.sendMessage(msg);
			}
		}else{
			if(myOnMovieCmdExecEventListener != null){
				myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_GOTOANDPLAYTO, curFrame, endFrame, oneshot);
			}
		}
		
		RunThisInvalidate(isMainThread);
	}
	
	
	/**
	 * Returns null when curFrame has no entry or when Close has set imgs to null.
	 */
	public MovieItem getCurMovie(){
		MovieItem item = null;
		try{
			item = imgs.get(curFrame);
		}catch(Exception e){}
		return item;
	}
	
	/*
	 * 获取图片宽度，考虑了源bmp的目前缩放大小
	 */
	public int getW(){
		return getW(false);
	}
	
	/**
	 * Size of the current frame before imgScale and stretch: the bitmap's GetW, which includes the
	 * bitmap's own scale, or the rectangle width. Returns MyWidth under isFitXY with getFitVal,
	 * and 0 when there is no current frame.
	 */
	public int getW(boolean getFitVal){
		try{
			if(isFitXY && getFitVal && MyWidth > 0){
				return MyWidth;
			}
			
			MovieItem mItem = getCurMovie();
			if(mItem != null){
				if(mItem.Img != null){
					return (int) mItem.Img.GetW();
				}else{
					return (int) mItem.RectWidth;
				}
			}
		}catch(Exception e){}
		
		return 0;
	}
	
	public int getH(){
		return getH(false);
	}
	
	public int getH(boolean getFitVal){
		try{
			if(isFitXY && getFitVal && MyHeight > 0){
				return MyHeight;
			}
			
			MovieItem mItem = getCurMovie();
			if(mItem != null){
				if(mItem.Img != null){
					return (int) mItem.Img.GetH();
				}else{
					return (int) mItem.RectHeight;
				}
			}
		}catch(Exception e){}
		
		return 0;
	}
	
	/**
	 * With GetW 200 and GetScale 2, for example, this returns 100.
	 */
	public int getTureW(){
		try{
			/*去除源bmp的缩放，得到原始尺寸*/
			MovieItem mItem = getCurMovie();
			if(mItem != null){
				if(mItem.Img != null){
					return (int) (mItem.Img.GetW() / mItem.Img.GetScale());
				}else{
					return (int) mItem.RectWidth;
				}
			}
		}catch(Exception e){}
		
		return 0;
	}
	
	public int getTureH(){
		try{
			MovieItem mItem = getCurMovie();
			if(mItem != null){
				if(mItem.Img != null){
					return (int) (mItem.Img.GetH() / mItem.Img.GetScale());
				}else{
					return (int) mItem.RectHeight;
				}
			}
		}catch(Exception e){}
		
		return 0;
	}
	
	
	public void ScaleImg(float scale){
		ScaleImg(scale, true);
	}
	
	public void ScaleImg(float scale, boolean isMainThread){
		if(!isFitXY){
			imgScale = scale;
			RunThisInvalidate(isMainThread);
		}
	}
	
	public void StretchBitX(float newStretchBitX){
		StretchBitX(newStretchBitX, true);
	}
	
	public void StretchBitX(float newStretchBitX, boolean isMainThread){
		if(!isFitXY){
			imgStretchBitX = newStretchBitX;
			RunThisInvalidate(isMainThread);
		}
	}
	
	public void StretchBitY(float newStretchBitY){
		StretchBitY(newStretchBitY, true);
	}
	
	public void StretchBitY(float newStretchBitY, boolean isMainThread){
		if(!isFitXY){
			imgStretchBitY = newStretchBitY;
			RunThisInvalidate(isMainThread);
		}
	}
	
	/**
	 * Rotation pivot in frame pixels from the clip's top-left; DrawMe and RestoreXYPoint multiply
	 * it by scale and stretch before use.
	 */
	public float RotateXPoint = 0;
	public float RotateYPoint = 0;
	
	public void Rotate(float degrees){
		Rotate(degrees, RotateXPoint, RotateYPoint);
	}
	
	public void Rotate(float degrees, float x, float y){
		Rotate(degrees, x, y, true);
	}
	
	/**
	 * Sets the angle absolutely instead of adding to the current one, and stores the pivot for
	 * later Rotate(degrees) calls.
	 */
	public void Rotate(float degrees, float x, float y, boolean isMainThread){
		imgDegrees = degrees;
		RotateXPoint = x;
		RotateYPoint = y;
		RunThisInvalidate(isMainThread);
	}
	
	public void ChangeImgAlpha(int alpha){
		ChangeImgAlpha(alpha, true);
	}
	
	public void ChangeImgAlpha(int alpha, boolean isMainThread){
		imgAlpha = alpha;
		RunThisInvalidate(isMainThread);
	}
	
	public void MoveImg(int newX, int newY){
		MoveImg(newX, newY, imgScale);
	}
	
	public void MoveImg(int newX, int newY, boolean isMainThread){
		MoveImg(newX, newY, imgScale, imgAlpha, isMainThread);
	}
	
	public void MoveImg(int newX, int newY, float scale){
		MoveImg(newX, newY, scale, imgAlpha);
	}
	
	public void MoveImg(int newX, int newY, int alpha){
		MoveImg(newX, newY, imgScale, alpha);
	}
	
	public void MoveImg(int newX, int newY, float scale, int alpha){
		MoveImg(newX, newY, scale, alpha, true);
	}
	
	/**
	 * Does nothing under isFitXY. runMove calls this with isMainThread false, so with cross-thread
	 * events on, each move step posts a MOVEIMG command through the handler.
	 */
	public void MoveImg(int newX, int newY, float scale, int alpha, boolean isMainThread){
		if(!isFitXY){
			imgX = newX;
			imgY = newY;
			imgScale = scale;
			imgAlpha = alpha;
			if(!isMainThread && isCrossThreadTrigEvent){
				Message msg = ControlTools.GetMsg(EVENT_EXECCMD
						, MOVIECMD_TYPE_MOVEIMG, 0, imgX, imgY);
				if(msg != null){
					handler.sendMessage(msg);
				}
			}else{
				if(myOnMovieCmdExecEventListener != null){
					myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this, MOVIECMD_TYPE_MOVEIMG, imgX, imgY, null);
				}
			}
			RunThisInvalidate(isMainThread);
		}
	}
	
	public void Move(ArrayList<MoveScript> ms){
		Move(ms, true);
	}
	
	/**
	 * Starts a move script from its first step. Setting myTimeout2 to -1 makes the next runMove
	 * apply step 0 at once instead of waiting. The list is held by reference, so later changes to
	 * it affect the running move; a null list is ignored.
	 */
	public void Move(ArrayList<MoveScript> ms, boolean oneshot){
		if(ms != null){
			isBusy = true;
			if(!regMCtl){
				regMCtl = true;
				DrawController.CtlRun(this);
			}
			
			MyMoveScript = ms;
			curMove = 0; 
			myTimeout2 = -1;
			oneshotMove = oneshot;
			isBusy = false;
			isStop = false;
		}
	}
	
	public void Move(int x, int y){
		Move(x, y, defMoveSpeed);
	}
	
	/**
	 * Moves from the current position.
	 */
	public void Move(int x, int y, int speed){
		Move(imgX, imgY, x, y, speed);
	}
	
	public void Move(int x1, int y1, int x2, int y2){
		Move(x1, y1, x2, y2, defMoveSpeed);
	}
	
	public void Move(int x1, int y1, int x2, int y2, int speed){
		Move(x1, y1, x2, y2, speed,
				imgScale, imgScale, imgAlpha, imgAlpha, null, null);
	}
	
	public void Move(int x1, int y1, int x2, int y2, int speed, float scale){
		Move(x1, y1, x2, y2, speed, scale, scale);
	}
	
	public void Move(int x1, int y1, int x2, int y2, int speed, 
			float startScale, float endScale){
		Move(x1, y1, x2, y2, speed,
			startScale, endScale, imgAlpha, imgAlpha, null, null);
	}
	
	public void Move(int x1, int y1, int x2, int y2, int speed, 
			int alpha){
		Move(x1, y1, x2, y2, speed, 
				alpha, alpha);
	}
	
	public void Move(int x1, int y1, int x2, int y2, int speed, 
			int startAlpha, int endAlpha){
		Move(x1, y1, x2, y2, speed,
				imgScale, imgScale, startAlpha, endAlpha, null, null);
	}
	
	/**
	 * Running increments and values used while a move list is being built; they only have meaning
	 * inside one build.
	 */
	private float scaleInterval = 0;
	private int alphaInterval = 0;
	private float scaleTmp = 0;
	private int alphaTmp = 0;
	
	/**
	 * Hands out the next pooled MoveScript and grows the pool when needed. Objects are recycled
	 * once mssPoolIndex is reset, so a list from an earlier build shares objects with the next
	 * one.
	 */
	private MoveScript GetMoveScriptByPool(
			int duration, int x, int y, float scale, int alpha){
		MoveScript ms = null;
		
		if(mssPool == null){
			mssPool = new ArrayList<MoveScript>();
		}
		mssPoolIndex++;
		if(mssPoolIndex < mssPool.size()){
			ms = mssPool.get(mssPoolIndex);
		}else{
			ms = new MoveScript();
			mssPool.add(ms);
		}
		
		/*复用池中的对象，不清空前一次的值，下面重新赋值*/
		ms.Duration = duration;
		ms.X = x;
		ms.Y = y;
		ms.Scale = scale;
		ms.Alpha = alpha;
		return ms;
	}
	
	/**
	 * Builds a straight-line list of steps from (x1,y1) to (x2,y2) that blends scale and alpha,
	 * each step lasting defMoveDuration, then starts it once. A speed below 1 does nothing.
	 */
	public void Move(int x1, int y1, int x2, int y2, int speed,
			float startScale, float endScale, int startAlpha, int endAlpha,
			ArrayList<MoveScript> addStartMss, ArrayList<MoveScript> addEndMss){
		if(speed < 1){
			return;
		}
		
		try {
			speed = (int) (speed * ControlTools.GetSysScale());
			
			float distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
			// Steps are the straight-line distance divided by the speed after system scaling. For
			// example, (0,0) to (30,40) at speed 10 with scale 1 gives distance 50, so 5 steps of
			// about 10 pixels each. A distance shorter than half a step rounds to 0 steps, and the
			// end step below then makes the whole move.
			int sumMoveCnt = Math.round(distance / speed);
			// The shared mss list is reused, and clearing it also restarts the pool so the step
			// objects get recycled.
			if(mss == null){
				mss = new ArrayList<MoveScript>();
			}else{
				mss.clear();
				mssPoolIndex = -1;
			}
			
			if(addStartMss != null && addStartMss.size() > 0){
				mss.addAll(addStartMss);
			}
			
			scaleInterval = 0;
			scaleTmp = startScale;
			alphaInterval = 0;
			alphaTmp = startAlpha;
			if(endScale != startScale){
				scaleInterval = (endScale - startScale) / sumMoveCnt;
			}
			// The alpha step uses integer division and the end step makes up the rest; 255 to 0
			// over 4 steps gives -63 per step, ending at 3, then a final step sets 0.
			if(endAlpha != startAlpha && sumMoveCnt > 0){
				alphaInterval = (endAlpha - startAlpha) / sumMoveCnt;
			}
			int stepX = x1;
			int stepY = y1;
			
			for(int i = 1; i <= sumMoveCnt; i++){
				// x is blended linearly with integer division. For rightward moves, y comes from
				// the line through both ends at that x; otherwise y is blended like x. For (0,0)
				// to (30,40) in 5 steps, i=1 gives x 6 and y 240/30 = 8.
				stepX = x1 + (x2 - x1) * i / sumMoveCnt;
				if(x2 - x1 > 0){
					stepY = (y2 * stepX - y2 * x1 + y1 * x2 - y1 * stepX) / (x2 - x1);
				}else{
					stepY = y1 + (y2 - y1) * i / sumMoveCnt;
				}
				
				scaleTmp += scaleInterval;
				alphaTmp += alphaInterval;
				mss.add(GetMoveScriptByPool(defMoveDuration, stepX, stepY, scaleTmp, alphaTmp));
			}
			
			// An end step is added when rounding left the last step short of the target in
			// position, scale or alpha; when sumMoveCnt is 0 it is the only step.
			if(stepX != x2 || stepY != y2 || scaleTmp != endScale || alphaTmp != endAlpha){
				mss.add(GetMoveScriptByPool(defMoveDuration, x2, y2, endScale, endAlpha));
			}
			if(addEndMss != null && addEndMss.size() > 0){
				mss.addAll(addEndMss);
			}
			
			if(mss != null){
				Move(mss);
			}else{
				TrigMoveOverEvent(curMove);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Builds sumFrame steps at the current position and alpha that change only the scale and
	 * finish exactly on endScale; a sumFrame of 0 or less, or equal scales, does nothing.
	 */
	public void ScaleAnimation(float endScale, int sumFrame){
		ScaleAnimation(imgScale, endScale, sumFrame);
	}
	
	public void ScaleAnimation(float startScale, float endScale, int sumFrame){
		if(sumFrame <= 0 || endScale == startScale){
			return;
		}
		
		try {
			if(mss == null){
				mss = new ArrayList<MoveScript>();
			}else{
				mss.clear();
				mssPoolIndex = -1;
			}
			
			scaleInterval = (endScale - startScale) / sumFrame;
			scaleTmp = startScale;
			
			for(int i = 1; i <= sumFrame; i++){
				scaleTmp += scaleInterval;
				mss.add(GetMoveScriptByPool(defMoveDuration, imgX, imgY, scaleTmp, imgAlpha));
			}
			
			if(scaleTmp != endScale){
				mss.add(GetMoveScriptByPool(defMoveDuration, imgX, imgY, endScale, imgAlpha));
			}

			if(mss != null){
				Move(mss);
			}else{
				TrigMoveOverEvent(curMove);
			}
		} catch (Exception e) {}
	}
	
	public void AlphaAnimation(int endAlpha, int sumFrame){
		AlphaAnimation(imgAlpha, endAlpha, sumFrame);
	}
	
	/**
	 * Changes only alpha, with an integer step; 255 to 0 in 10 frames steps by -25 down to 5, then
	 * adds one more step to 0.
	 */
	public void AlphaAnimation(int startAlpha, int endAlpha, int sumFrame){
		if(sumFrame <= 0 || endAlpha == startAlpha){
			return;
		}
		
		try {
			if(mss == null){
				mss = new ArrayList<MoveScript>();
			}else{
				mss.clear();
				mssPoolIndex = -1;
			}
			
			alphaInterval = (endAlpha - startAlpha) / sumFrame;
			alphaTmp = startAlpha;
			
			for(int i = 1; i <= sumFrame; i++){
				alphaTmp += alphaInterval;
				mss.add(GetMoveScriptByPool(defMoveDuration, imgX, imgY, imgScale, alphaTmp));
			}
			
			if(alphaTmp != endAlpha){
				mss.add(GetMoveScriptByPool(defMoveDuration, imgX, imgY, imgScale, endAlpha));
			}

			if(mss != null){
				Move(mss);
			}else{
				TrigMoveOverEvent(curMove);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Runs a list of MovieScript steps in order. Each step starts a play, a move or both, and its
	 * EndType picks which over event moves ExecNextMovieScript on to the next step.
	 */
	public void ExecMovieScript(ArrayList<MovieScript> mss){
		ExecMovieScript(mss, true);
	}
	
	public void ExecMovieScript(ArrayList<MovieScript> mss, boolean isMainThread){
		MyMovieScripts = mss;
		isStop = false;
		ExecMovieScript(mss, 0, isMainThread);
	}
	
	private void ExecMovieScript(ArrayList<MovieScript> mss, int msIndex, boolean isMainThread){
		try{
			MyMsIndex = msIndex;
			// A null or empty script list, the end of the list, or a null entry, ends the script
			// right away, and later play or move overs take no further step.
			if(mss == null || mss.size() <= msIndex || mss.get(msIndex) == null){
				MyMsIndex = -1;
				TrigExecMovieScriptOverEvent(msIndex);
				return;
			}
			
			MovieScript ms = mss.get(msIndex);
			// Type 1 starts both play and move, type 2 only play, type 3 only move, and type 0
			// stops the clip.
			switch(ms.Type){
				case 1:
					MyMsEndType = ms.EndType;
					ExecMovieScriptPlay(ms, isMainThread);
					ExecMovieScriptMove(ms);
					break;
				case 2:
					MyMsEndType = ms.EndType;
					ExecMovieScriptPlay(ms, isMainThread);
					break;
				case 3:
					MyMsEndType = ms.EndType;
					ExecMovieScriptMove(ms);
					break;
				case 0:
					// Stop also drops MyMovieScripts and resets MyMsIndex, so the script ends here
					// and the listener receives this step's index.
					Stop(isMainThread);
					TrigExecMovieScriptOverEvent(msIndex);
					break;
				default:
					break;
			}
		}catch(Exception e){}
	}
	
	private void TrigExecMovieScriptOverEvent(int msIndex){
		if(myOnMovieScriptEventListener != null){
			myOnMovieScriptEventListener.onExecMovieScriptOver(this, msIndex);
		}
	}
	
	/**
	 * PlayType 1 and 2 play all frames once or looped; 3 goes to a frame and stops; 4 and 5 go to
	 * a frame and play to the end once or looped; 6 and 7 play a frame range once or looped. A
	 * non-empty Flag picks frames by name, otherwise FrameNum and FrameNum2 are used.
	 */
	private void ExecMovieScriptPlay(MovieScript ms, boolean isMainThread){
		try{
			switch(ms.PlayType){
				case 1:
					Play(true, isMainThread);
					break;
				case 2:
					Play(false, isMainThread);
					break;
				case 3:
					if(ms.Flag != null && ms.Flag != ""){
						GotoAndStop(ms.Flag, isMainThread);
					}else{
						GotoAndStop(ms.FrameNum, isMainThread);
					}
					break;
				case 4:
					if(ms.Flag != null && ms.Flag != ""){
						GotoAndPlay(ms.Flag, true, isMainThread);
					}else{
						GotoAndPlay(ms.FrameNum, true, isMainThread);
					}
					break;
				case 5:
					if(ms.Flag != null && ms.Flag != ""){
						GotoAndPlay(ms.Flag, false, isMainThread);
					}else{
						GotoAndPlay(ms.FrameNum, false, isMainThread);
					}
					break;
				case 6:
					if(ms.Flag != null && ms.Flag != ""){
						GotoAndPlayTo(ms.Flag, ms.Flag2, true, isMainThread);
					}else{
						GotoAndPlayTo(ms.FrameNum, ms.FrameNum2, true, isMainThread);
					}
					break;
				case 7:
					if(ms.Flag != null && ms.Flag != ""){
						GotoAndPlayTo(ms.Flag, ms.Flag2, false, isMainThread);
					}else{
						GotoAndPlayTo(ms.FrameNum, ms.FrameNum2, false, isMainThread);
					}
					break;
				default:
					break;
			}
		}catch(Exception e){}
	}
	
	/**
	 * MoveType 1 and 2 run the step's own MoveScripts once or looped; 3 moves from the current
	 * position to (MoveX,MoveY); 4 moves from (MoveX,MoveY) to (MoveX2,MoveY2). A Speed of -1
	 * means defMoveSpeed.
	 */
	private void ExecMovieScriptMove(MovieScript ms){
		try{
			switch(ms.MoveType){
				case 1:
					Move(ms.MoveScripts);
					break;
				case 2:
					Move(ms.MoveScripts, false);
					break;
				case 3:
					int speed = ms.Speed;
					if(speed == -1){
						speed = defMoveSpeed;
					}
					Move(ms.MoveX, ms.MoveY, speed);
					break;
				case 4:
					speed = ms.Speed;
					if(speed == -1){
						speed = defMoveSpeed;
					}
					Move(ms.MoveX, ms.MoveY, ms.MoveX2, ms.MoveY2, speed);
					break;
				default:
					break;
			}
		}catch(Exception e){}
	}
	
	/**
	 * At 90 or 270 degrees this returns x halved and y doubled, and at any other angle the
	 * position as it is. Java's % keeps the sign, so -90 gives -90 and takes the plain branch.
	 */
	public int[] GetImgXYPoint(){
		int[] ImgXYPoint = new int[2];
		if(imgDegrees % 360 == 90 || imgDegrees % 360 == 270){
			ImgXYPoint[0] = imgX / 2;
			ImgXYPoint[1] = imgY * 2;
		}else{
			ImgXYPoint[0] = imgX;
			ImgXYPoint[1] = imgY;
		}
		return ImgXYPoint;
	}
	
	/*还原当前旋转前，原始的xy坐标*/
	public float[] RestoreXYPoint(float x, float y){
		float[] newXY = new float[2]; 
		try{
			if(imgDegrees % 360 != 0){
				float x2 = imgX + RotateXPoint * imgScale * imgStretchBitX;
				float y2 = imgY + RotateYPoint * imgScale * imgStretchBitY;
				if(x == x2 && y == y2){					
					newXY[0] = x;
					newXY[1] = y;
					return newXY;
				}
				
				//角度值是用imgdegrees的一半去计算
				double s = (imgDegrees % 360) / 2;
				double z = Math.sqrt((x2 - x) * (x2 - x) + (y2 - y) * (y2 - y));
				double a = -1;
				if(x >= x2){
					a = 90 - Math.toDegrees(Math.asin( (y - y2) / z)) + s;
				}else{
					a = 90 - Math.toDegrees(Math.acos( (y - y2) / z)) + s;
				}
				
				double z2 = 2 * Math.sin(Math.toRadians(s)) * z;
				double x3 = -1;
				double y3 = -1;
				
				if(x >= x2){
					x3 = z2 * Math.cos(Math.toRadians(a));
					y3 = z2 * Math.sin(Math.toRadians(a));
				}else{
					/*y3其实是x3计算，前面参数整理后，注意顺序*/
					x3 = z2 * Math.sin(Math.toRadians(a));
					y3 = z2 * Math.cos(Math.toRadians(a));
				}
				
				if(x >= x2){
					x = (int) Math.round(x + x3);
					y = (int) Math.round(y - y3);
				}else{
					x = (int) Math.round(x + x3);
					y = (int) Math.round(y + y3);
				}
			}
		}catch(Exception e){}
		newXY[0] = x;
		newXY[1] = y;
		return newXY;
	}
	
	/**检查点在img的坐标内,不穿透*/
	public boolean CheckClickImg(int x, int y){
		return CheckClickImg(x, y, false);
	}
	
	/**检查点在img的坐标内，如果transThrough是true,可考虑透明区域，即点击到透明部分，不处理
	 * 区域不大的情况下，这个是否为true无所谓，区域较大的画面区域需检测时，建议个transThrough设为true*/
	public boolean CheckClickImg(int x, int y, boolean transThrough){
		// The point is first turned back with RestoreXYPoint, then tested against the scaled and
		// stretched box, with both edges counting as inside.
		float newX = x;
		float newY = y;
		float[] newXY = RestoreXYPoint(newX, newY);
		if(newXY != null && newXY.length == 2){
			newX = newXY[0];
			newY = newXY[1];
		}
		
		if(newX >= imgX 
				&& newX <= (imgX + Math.round(getW() * imgScale * imgStretchBitX)) 
				&& newY >= imgY 
				&& newY <= (imgY + Math.round(getH() * imgScale * imgStretchBitY))){
			if(transThrough){  
				// A zero or negative scale or stretch counts as a miss, which also keeps the pixel
				// lookup below from dividing by zero.
				if(imgScale > 0 && imgStretchBitX > 0 && imgStretchBitY > 0 
						&& imgs != null){
					MovieItem mItem = imgs.get(curFrame);
					if(mItem != null && mItem.Img != null){
						if(mItem.Img.GetBmp() != null){
							// The hit point is mapped back into the frame's own bitmap pixels by
							// dividing out scale, stretch and the bitmap's scale, from the source
							// rectangle's corner; an edge point reads the last column or row. The
							// hit counts only where that pixel's alpha is above 0.
							Rect srcRect = mItem.Img.GetSrcRect();
							float bmpScale = mItem.Img.GetScale();
							if(Color.alpha(mItem.Img.GetBmp().getPixel(
									Math.min(srcRect.left + (int) ((newX - imgX) / (imgScale * imgStretchBitX * bmpScale)), srcRect.right - 1)
									, Math.min(srcRect.top + (int) ((newY - imgY) / (imgScale * imgStretchBitY * bmpScale)), srcRect.bottom - 1))) > 0){
								return true;
							}else{
								return false;
							}
						}else{
							return false;
						}
					}else{
						/*找不到位图信息，默认不穿透，直接判断区域*/
						return true;
					}
				}else{
					return false;
				}
			}else{
				return true;
			}
		}else{
			return false;
		}
	}

	/**
	 * Uses the other clip's unrotated box; that clip's rotation is not taken into account.
	 */
	public boolean CheckHitImg(MovieClip mView){
		return CheckHitImg(mView.imgX, mView.imgY
				, Math.round(mView.getW() * mView.imgScale * mView.imgStretchBitX)
				, Math.round(mView.getH() * mView.imgScale * mView.imgStretchBitY));
	}
	
	/**
	 * For an unrotated clip, the boxes overlap when on each axis the distance between their
	 * centres is less than half the sum of their sizes. For x ranges 0..10 and 8..20, the centres
	 * 5 and 14 differ by 9, below 22/2 = 11, so they overlap; boxes that only touch do not. A
	 * rotated clip only checks whether any corner of the other box hits it.
	 */
	public boolean CheckHitImg(int x, int y, int width, int height){
		float r1x1 = imgX;
		float r1x2 = imgX + getW() * imgScale * imgStretchBitX;
		float r1y1 = imgY;
		float r1y2 = imgY + getH() * imgScale * imgStretchBitY;
		
		boolean ret = false;
		if(imgDegrees % 360 != 0){
			//有旋转角度的不支持汇聚相交，仅支持包含
			if(CheckClickImg(x, y)){
				ret = true;
			}else if(CheckClickImg(x + width, y)){
				ret = true;
			}else if(CheckClickImg(x + width, y + height)){
				ret = true;
			}else if(CheckClickImg(x, y + height)){
				ret = true;
			}
		}else{
			float r2x1 = x;
			float r2y1 = y;
			float r2x2 = x + width;
			float r2y2 = y + height;
			
			//是否x轴上存在交集
			if(Math.abs((r1x1 + r1x2)/2 - (r2x1 + r2x2)/2) < ((r1x2 + r2x2)-(r1x1 + r2x1))/2){
				//是否y轴上存在交集
				if(Math.abs((r1y1 + r1y2)/2 - (r2y1 + r2y2)/2) < ((r1y2 + r2y2)-(r1y1 + r2y1))/2){
					//这意味着这两个矩形相交
					ret = true;
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * True once curFrame reaches endFrame, which also happens while a looped play passes through
	 * its end.
	 */
	public boolean CheckPlayOver(){
		return curFrame == endFrame;
	}
	
	/**
	 * True when there is no move script, or once curMove has reached its size.
	 */
	public boolean CheckMoveOver(){
		return MyMoveScript == null || curMove == MyMoveScript.size();
	}
	
	public ControlBmp GetMovieImg(String flag){
		return frameFlags.containsKey(flag) ? GetMovieImg(frameFlags.get(flag)) : null;
	}
	
	public ControlBmp GetMovieImg(int frameNum){
		ControlBmp cBmp = null;
		if(imgs != null){
			MovieItem mItem = imgs.get(frameNum);
			if(mItem != null){
				cBmp = mItem.Img;
			}
		}
		return cBmp;
	}
	
	public Bitmap GetMovieImgBmp(String flag){
		return frameFlags.containsKey(flag) ? GetMovieImgBmp(frameFlags.get(flag)) : null;
	}
	
	public Bitmap GetMovieImgBmp(int frameNum){
		Bitmap bmp = null;
		if(imgs != null){
			MovieItem mItem = imgs.get(frameNum);
			if(mItem != null && mItem.Img != null){
				bmp = mItem.Img.GetBmp();
			}
		}
		return bmp;
	}
	
	/**
	 * Scroll state. curScrollIndex is the wrap offset in frame pixels, raised by defScrollSpeed on
	 * each step; the two source/destination rectangle pairs draw the image in two pieces.
	 */
	private int defScrollSpeed = -1;
	private Rect mScrollSrcRect1 = null;
	private Rect mScrollSrcRect2 = null;
	private RectF mScrollDstRect1 = null;
	private RectF mScrollDstRect2 = null;
	private float curScrollIndex = 0;
	private int scrollTimeIndex = 0;
	private boolean isRunScroll = false;
	/*scrollDirection,0:left,1:right,2:up,3:down*/
	private int scrollDirection = 0;
	
	public void PlayScroll(int scrollDir, int speed){
		PlayScroll(scrollDir, speed, true);
	}
	
	/**
	 * Directions outside 0..3 are ignored. The speed is multiplied by the system scale, so 4 at
	 * scale 1.5 becomes 6 per step, and a restart after PauseScroll keeps the current offset.
	 */
	public void PlayScroll(int scrollDir, int speed, boolean isMainThread){
		if(scrollDir == 0 || scrollDir == 1
				 || scrollDir == 2 || scrollDir == 3){
			try {
				isBusy = true;
				if(!regMCtl){
					regMCtl = true;
					DrawController.CtlRun(this);
				}
				scrollDirection = scrollDir;
				defScrollSpeed = (int) (speed * ControlTools.GetSysScale());
				isRunScroll = true;
				isBusy = false;
				isStop = false;
				RunThisInvalidate(isMainThread);
			} catch (Exception e) {}
		}
	}
	
	/**
	 * Keeps curScrollIndex, so a later PlayScroll continues from the same offset; StopScroll also
	 * resets the offset to 0.
	 */
	public void PauseScroll(){
		isRunScroll = false;
	}
	
	public void StopScroll(){
		isRunScroll = false;
		curScrollIndex = 0;
	}
	
	/**
	 * Shake state: curShakeRadian flips between +myShakeRadian and -myShakeRadian every
	 * myShakeFrequency units, and DrawMe passes it to canvas.rotate as degrees about the frame's
	 * centre.
	 */
	private boolean shaking = false;
	private float myShakeRadian = 0;
	public float curShakeRadian = 0;
	private int myShakeFrequency = -1;  
	private int shakeTimeIndex = 0;
	
	public void PlayShake(float shakeRadian, int shakeFrequency){
		PlayShake(shakeRadian, shakeFrequency, true);
	}
	
	/**
	 * A non-zero curShakeRadian left from before is kept, so a shake already running is not
	 * restarted at the positive side.
	 */
	public void PlayShake(float shakeRadian, int shakeFrequency, boolean isMainThread){
		isBusy = true;
		if(!regMCtl){
			regMCtl = true;
			DrawController.CtlRun(this);
		}
		shaking = true;
		myShakeRadian = shakeRadian;
		myShakeFrequency = shakeFrequency;
		
		if(curShakeRadian == 0){
			curShakeRadian = myShakeRadian;
		}
		
		isBusy = false;
		isStop = false;
		RunThisInvalidate(isMainThread);
	}
	
	public void StopShake(){
		StopShake(true);
	}
	
	/**
	 * Only the target is cleared; on its next pass runShake sets curShakeRadian back to 0 and
	 * redraws, which brings the clip back upright.
	 */
	public void StopShake(boolean isMainThread){
		shaking = false;
		myShakeRadian = 0;
		myShakeFrequency = -1;
		RunThisInvalidate(isMainThread);
	}
	
	/**
	 * When busy, stopped or with frequency -1, the timer is skipped, and the flip below also does
	 * nothing while busy or stopped. With frequency 100 and cycles of 40, the timer reads 40, then
	 * 80, then reaches 120 on the third cycle, which resets it and flips.
	 */
	private void runShake(int cycleVal){
		try {
			if(shaking){
				if(isBusy || isStop || myShakeFrequency == -1){
				}else{
					if(shakeTimeIndex + cycleVal < myShakeFrequency){
						shakeTimeIndex += cycleVal;
						return;
					}else{
						shakeTimeIndex = 0;
					}
				}
				
				if(shaking
						&& !isBusy && isStop == false){
					// A changed target takes effect at once; otherwise the sign flips, giving 5,
					// -5, 5.
					if(curShakeRadian != myShakeRadian){
						curShakeRadian = myShakeRadian;
					}else{
						curShakeRadian = -curShakeRadian;
					}
					RunThisInvalidate(false);
				}
			}else{
				if(curShakeRadian != 0){
					curShakeRadian = 0;
					RunThisInvalidate(false);
				}
			}
		} catch (Exception e) {}
	}
	
	
	/**
	 * Recomputes both draw rectangles for the current offset, reusing the rectangles once they
	 * exist so nothing is allocated on later draws.
	 */
	private void CalculationScrollDx(MovieItem mItem){
		try {
			if(mItem == null || mItem.Img == null){
				return;
			}
			
			if(mScrollSrcRect1 == null){
				mScrollSrcRect1 = new Rect();
			}
			
			if(mScrollSrcRect2 == null){
				mScrollSrcRect2 = new Rect();
			}
			
			if(mScrollDstRect1 == null){
				mScrollDstRect1 = new RectF();
			}
			
			if(mScrollDstRect2 == null){
				mScrollDstRect2 = new RectF();
			}
			
			switch (scrollDirection) {
				case 0:
					// For a left scroll, the image is drawn in two pieces so it wraps around. The
					// first piece is the source from left + offset to the right edge, drawn from
					// the start of the destination. The second piece is the source from left to
					// left + offset, drawn in the space left at the far end.
					mScrollSrcRect1.left = (int) (mItem.Img.GetSrcRect().left + curScrollIndex);
					mScrollSrcRect1.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect1.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect1.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect1.left = mImgX;
					mScrollDstRect1.top = mImgY;
					mScrollDstRect1.right = (mImgX + getW() * imgScale * imgStretchBitX) 
							- curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect1.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					
					mScrollSrcRect2.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect2.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect2.right = (int) (mItem.Img.GetSrcRect().left + curScrollIndex);
					mScrollSrcRect2.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect2.left = (mImgX + getW() * imgScale * imgStretchBitX) 
							- curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect2.top = mImgY;
					mScrollDstRect2.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect2.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					break;
				// A right scroll mirrors the left one: the last offset pixels of the source are
				// drawn first at the left edge, and the rest follows after them.
				case 1:
					mScrollSrcRect1.left = (int) (mItem.Img.GetSrcRect().right - curScrollIndex);
					mScrollSrcRect1.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect1.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect1.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect1.left = mImgX;
					mScrollDstRect1.top = mImgY;
					mScrollDstRect1.right = mImgX + curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect1.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					
					mScrollSrcRect2.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect2.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect2.right = (int) (mItem.Img.GetSrcRect().right - curScrollIndex);
					mScrollSrcRect2.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect2.left = mImgX + curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect2.top = mImgY;
					mScrollDstRect2.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect2.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					break;
				// An up scroll works like the left one, on the y axis.
				case 2:
					mScrollSrcRect1.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect1.top = (int) (mItem.Img.GetSrcRect().top + curScrollIndex);
					mScrollSrcRect1.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect1.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect1.left = mImgX;
					mScrollDstRect1.top = mImgY;
					mScrollDstRect1.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect1.bottom = (mImgY + getH() * imgScale * imgStretchBitY) 
							- curScrollIndex * mItem.Img.GetScale();
					
					mScrollSrcRect2.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect2.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect2.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect2.bottom = (int) (mItem.Img.GetSrcRect().top + curScrollIndex);
					
					mScrollDstRect2.left = mImgX;
					mScrollDstRect2.top = (mImgY + getH() * imgScale * imgStretchBitY) 
							- curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect2.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect2.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					break;
				// A down scroll works like the right one, on the y axis.
				case 3:
					mScrollSrcRect1.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect1.top = (int) (mItem.Img.GetSrcRect().bottom - curScrollIndex);
					mScrollSrcRect1.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect1.bottom = mItem.Img.GetSrcRect().bottom;
					
					mScrollDstRect1.left = mImgX;
					mScrollDstRect1.top = mImgY;
					mScrollDstRect1.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect1.bottom = mImgY + curScrollIndex * mItem.Img.GetScale();
					
					mScrollSrcRect2.left = mItem.Img.GetSrcRect().left;
					mScrollSrcRect2.top = mItem.Img.GetSrcRect().top;
					mScrollSrcRect2.right = mItem.Img.GetSrcRect().right;
					mScrollSrcRect2.bottom = (int) (mItem.Img.GetSrcRect().bottom - curScrollIndex);
					
					mScrollDstRect2.left = mImgX;
					mScrollDstRect2.top = mImgY + curScrollIndex * mItem.Img.GetScale();
					mScrollDstRect2.right = mImgX + getW() * imgScale * imgStretchBitX;
					mScrollDstRect2.bottom = mImgY + getH() * imgScale * imgStretchBitY;
					break;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Reused on every draw so that DrawMe does not allocate.
	 */
	private Paint mPaint = null;
	private RectF mDstRect = null;
	
	/**
	 * Values used in the latest DrawMe; other clips read mImgX, mImgY, mImgDegrees and
	 * mShakeRadian through their Syn* links. mPx/mPy and mSPx/mSPy keep the pivots so the same
	 * points undo the rotations at the end of the draw.
	 */
	public float mImgDegrees = 0;
	private float mPx = 0;
	private float mPy =  0;
	public float mShakeRadian = 0;
	private float mSPx = 0;
	private float mSPy = 0;
	public int mImgX = 0;
	public int mImgY = 0;
	
	private int drawLineIndex = 0;
	
	/**
	 * Draws the current frame. It resolves the linked position, rotation and shake, sets the
	 * destination box and applies the canvas transforms. It then draws the bitmap, whole or as two
	 * scroll pieces, followed by the rectangle and the lines, and undoes the rotations unless
	 * isCanvasMove is set. isBusy is cleared after every draw, even after an error.
	 */
	public void DrawMe(Canvas canvas){
		if(hasInit){
			try {
				if(!isHide){
					MovieItem mItem = getCurMovie();
					if(mItem != null){
						/*如果不在isCanvasMove的话，下面这个行主要是为了画bmp，画矩形的时候判定用的*/
						if(SynImgXMc != null){
							imgX = SynImgXMc.mImgX;
						}
						mImgX = imgX;
						
						if(SynImgYMc != null){
							imgY = SynImgYMc.mImgY;
						}
						mImgY = imgY;
						
						if(mPaint == null){
							mPaint = new Paint();
						}
						
						if(mDstRect == null){
							mDstRect = new RectF();
						}
						
						// Fit mode draws at (0,0) with size MyWidth by MyHeight and ignores
						// position, scale and stretch.
						if(isFitXY){
							mDstRect.left = 0;
							mDstRect.top = 0;
							mDstRect.right = MyWidth;
							mDstRect.bottom = MyHeight;
						}else{
							/*根据isCanvasMove是否为true,设置不同的参照基础*/
							if(isCanvasMove){
								mDstRect.left = 0;
								mDstRect.top = 0;
								mDstRect.right = getW() * imgScale * imgStretchBitX;
								mDstRect.bottom = getH() * imgScale * imgStretchBitY;
							}else{
								mDstRect.left = mImgX;
								mDstRect.top = mImgY;
								mDstRect.right = getW() * imgScale * imgStretchBitX + mImgX;
								mDstRect.bottom = getH() * imgScale * imgStretchBitY + mImgY;
							}
						}
						
						if(isCanvasMove){
							//使用canvas.translate将图形移动到坐标
							canvas.translate(mImgX, mImgY);
							DrawController.CanvasTranslateX = mImgX;
							DrawController.CanvasTranslateY = mImgY;
						}
						
						if(SynRotateDegreesMc != null){
							imgDegrees = SynRotateDegreesMc.mImgDegrees;
						}
						mImgDegrees = imgDegrees;
						if(isCanvasMove){
							DrawController.CanvasRotateDegrees = mImgDegrees;
						}
						if(mImgDegrees != 0){
							/*以RotateXPoint、RotateYPoint(按缩放换算后)为旋转中心*/
							if(!isCanvasMove){
								mPx = mImgX + RotateXPoint * imgScale * imgStretchBitX;
								mPy = mImgY + RotateYPoint * imgScale * imgStretchBitY;
								/*顺时针旋转相应角度*/
								canvas.rotate(mImgDegrees, mPx, mPy); 
							}else{
								canvas.rotate(mImgDegrees, RotateXPoint * imgScale * imgStretchBitX
										, RotateYPoint * imgScale * imgStretchBitY);
								DrawController.CanvasRotateXPoint = RotateXPoint * imgScale * imgStretchBitX;
								DrawController.CanvasRotateYPoint = RotateYPoint * imgScale * imgStretchBitY;
							}
						}
						if(SynShakeRadianMc != null){
							curShakeRadian = SynShakeRadianMc.mShakeRadian;
						}
						mShakeRadian = curShakeRadian; 
						if(isCanvasMove){
							DrawController.CanvasShakeRadian = mShakeRadian;
						}
						// The shake turns about the frame's scaled centre and is applied after the
						// main rotation; getW()/2 is integer division, so a width of 101 gives 50.
						if(mShakeRadian != 0){
							if(!isCanvasMove){
								mSPx = mImgX + (getW() / 2) * imgScale * imgStretchBitX;
								mSPy = mImgY + (getH() / 2) * imgScale * imgStretchBitY;
								canvas.rotate(mShakeRadian, mSPx, mSPy);
							}else{
								canvas.rotate(mShakeRadian, (getW() / 2) * imgScale * imgStretchBitX
										, (getH() / 2) * imgScale * imgStretchBitY);
								DrawController.CanvasShakeXPoint = (getW() / 2) * imgScale * imgStretchBitX;
								DrawController.CanvasShakeYPoint = (getH() / 2) * imgScale * imgStretchBitY;
							}
						}
						
						if(mItem.Img != null){
							if(isAntiAlias == 1){
								mPaint.setAntiAlias(true); 
								mPaint.setFilterBitmap(true);
							}else{
								mPaint.setAntiAlias(false);
								mPaint.setFilterBitmap(false);	
							}
							mPaint.setAlpha(imgAlpha);
							
							if(isRunScroll){
								CalculationScrollDx(mItem);
								canvas.drawBitmap(mItem.Img.GetBmp(), mScrollSrcRect1, mScrollDstRect1, mPaint);
								canvas.drawBitmap(mItem.Img.GetBmp(), mScrollSrcRect2, mScrollDstRect2, mPaint);
							}else{
								canvas.drawBitmap(mItem.Img.GetBmp(), mItem.Img.GetSrcRect(), mDstRect, mPaint);
							}
						}
						// The rectangle uses the unscaled RectWidth/RectHeight from the clip
						// position, with imgAlpha as its alpha.
						if(mItem.NeedDrawRect){
							mPaint.setARGB(imgAlpha, mItem.Red, mItem.Green, mItem.Blue);
							canvas.drawRect(mImgX, mImgY, mImgX + mItem.RectWidth
									, mImgY + mItem.RectHeight, mPaint);
						}
						if(mItem.Lines != null){
							mPaint.setARGB(imgAlpha, mItem.LineRed, mItem.LineGreen, mItem.LineBlue);
							for(drawLineIndex = 0; drawLineIndex < mItem.Lines.length - 2; drawLineIndex += 2){
								canvas.drawLine(
										mImgX + mItem.Lines[drawLineIndex]
								                , mImgY + mItem.Lines[drawLineIndex + 1]
								                , mImgX + mItem.Lines[drawLineIndex + 2]
								                , mImgY + mItem.Lines[drawLineIndex + 3]
								                , mPaint);
							}
						}
						// Rotations are undone in reverse order so the canvas is left as it was
						// before this clip; with isCanvasMove the translation and rotations stay
						// on the canvas.
						if(!isCanvasMove){
							if(mShakeRadian != 0){
								canvas.rotate(-mShakeRadian, mSPx, mSPy);
							}
							if(mImgDegrees != 0){
								canvas.rotate(-mImgDegrees, mPx, mPy);
							}
						}
					}
					// The first draw during a play registers the clip with CtlRun and loads the
					// current frame's Duration, so runSImg waits a full frame before its first
					// step.
					if(!regMCtl && endFrame >= curFrame && isRuning()){
						regMCtl = true;
						if(mItem != null){
							myTimeout = mItem.Duration;
						}
						DrawController.CtlRun(this);
					}
				}
			} catch (Exception e) {}
			isBusy = false;
		}
	}
	
	/*同步另一个对象的旋转角度，多个对象调用此方法即可共同伴随一个对象旋转*/
	public void SynRotateDegrees(MovieClip mc){
		SynRotateDegreesMc = mc;
	}
	
	public void SynShakeRadian(MovieClip mc){
		SynShakeRadianMc = mc;
	}
	
	public void SynImgX(MovieClip mc){
		SynImgXMc = mc;
	}
	
	public void SynImgY(MovieClip mc){
		SynImgYMc = mc;
	}
	
	/*是否需要再添加事件到handler中接收*/
	private boolean CheckNeedSendMEvtMsg(){
		return myOnMovieEventListener != null || MyMovieScripts != null;
	}
	
	/**
	 * Duration of the frame on show, or -1 while playback is idle. At -1 the next runSImg pass
	 * skips the wait and only shows and loads the current frame, without stepping.
	 */
	private int myTimeout = -1;
	private boolean drawMovie;
	
	/**
	 * Frame clock: waits until the gathered time reaches the frame's Duration, fires any pending
	 * play-over, then steps or wraps curFrame and loads the new frame's Duration and sound. With
	 * Durations of 100 and cycles of 50, the frame changes on every second cycle.
	 */
	private void runSImg(int cycleVal){
		try {
			if(isBusy || myTimeout == -1){
			}else{
				if(sImgIndex + cycleVal < myTimeout){
					sImgIndex += cycleVal;
					return;
				}else{
					sImgIndex = 0;
				}
			}
			
			// Play-over fires one Duration after the end frame was shown, so the last frame stays
			// on screen for its full time first.
			if(!isBusy && needRunPlayOver){
				needRunPlayOver = false;
				if(CheckNeedSendMEvtMsg()){
					if(isCrossThreadTrigEvent){
						Message msg = ControlTools.GetMsg(EVENT_PLAYOVER, curFrame);
						if(msg != null){
							handler.sendMessage(msg);
						}
					}else{
						RunTrigPlayOverEvent(curFrame, false);
					}
				}
			}
			
			// Steps only inside a valid window; curFrame past endFrame, or start, end and cur all
			// equal, falls through to the idle branch.
			if(!isBusy && endFrame >= curFrame && isRuning()){
				drawMovie = false;
				if(curFrame < endFrame){
					if(myTimeout != -1){
						curFrame++;
					}
					drawMovie = true;
				}else{
					// At the end, playback loops back when the window spans more than one frame;
					// otherwise it ends and the clock goes idle.
					if(endFrame > startFrame){
						if(myTimeout != -1){
							curFrame = startFrame;
						}
						drawMovie = true;
					}else{
						myTimeout = -1;
						curSoundId = -1;
					}
				}
				
				if(drawMovie){
					MovieItem mItem = getCurMovie();
					if(mItem != null){
						myTimeout = mItem.Duration;
						PlayFrameSound(mItem);
					}else{
						curSoundId = -1;
					}
					
					if(endFrame == curFrame){
						needRunPlayOver = true;
					}

					RunThisInvalidate(false);
				}
			}else{
				// Anything not running, including a stopped clip, makes the clock idle.
				myTimeout = -1;
				curSoundId = -1;
			}
		} catch (Exception e) {}
	}
	
	// A sound is handed on only when it differs from the previous frame's sound. For example,
	// frames with SoundId 5, 5, 7 give curSoundId 5, -1, 7.
	private void PlayFrameSound(MovieItem mItem){
		if(curSoundId != mItem.SoundId){
			curSoundId = mItem.SoundId;
		}else{
			curSoundId = -1;
		}
		if(curSoundId != -1){
			DrawController.PlaySound(theContext, curSoundId);
		}
	}
	
	/**
	 * Duration of the move step on show, or -1 while idle.
	 */
	private int myTimeout2 = -1;
	
	/**
	 * Move clock, built like runSImg: waits for the step's Duration, fires any pending move-over,
	 * then advances curMove and applies that step through MoveNext. A looped script goes back to
	 * step 0 after the last step.
	 */
	private void runMove(int cycleVal){
		try {
			if(isBusy || isStop || myTimeout2 == -1  || MyMoveScript == null){
			}else{
				if(moveIndex + cycleVal < myTimeout2){
					moveIndex += cycleVal;
					return;
				}else{
					moveIndex = 0;
				}
			}
			
			if(!isBusy && needRunMoveOver){
				needRunMoveOver = false;
				if(CheckNeedSendMEvtMsg()){
					if(isCrossThreadTrigEvent){
						Message msg = ControlTools.GetMsg(EVENT_MOVEOVER, curMove);
						if(msg != null){
							handler.sendMessage(msg);
						}
					}else{
						RunTrigMoveOverEvent(curMove, false);
					}
				}
			}
			
			if(!isBusy && isStop == false && MyMoveScript != null && MyMoveScript.size() >= curMove){
				drawMovie = false;
				if(curMove < MyMoveScript.size()){
					if(myTimeout2 != -1){
						curMove++;
					}
					drawMovie = true;
				}else{
					if(!oneshotMove){
						if(myTimeout2 != -1){
							curMove = 0;
						}
						drawMovie = true;
					}else{
						myTimeout2 = -1;
					}
				}
				
				if(drawMovie){
					// Applying the last step arms move-over, which then fires once that step's
					// Duration has passed.
					if(MyMoveScript != null && curMove == MyMoveScript.size() - 1){
						needRunMoveOver = true;
					}

					MoveScript ms = MyMoveScript.get(curMove);
					if(ms != null){
						myTimeout2 = ms.Duration;
						MoveNext(ms.X, ms.Y, ms);
					}
				}
			}else{
				myTimeout2 = -1;
			}
		} catch (Exception e) {}
	}
	
	/**
	 * Applies a step's position, scale and alpha through MoveImg. A non-zero Degrees also sets the
	 * rotation and pivot, while 0 leaves the current rotation. A null step would use scale 1 and
	 * alpha 100.
	 */
	private void MoveNext(int x, int y, MoveScript ms){
		float theScale = 1;
		int theAlpha = 100;
		if(ms != null){
			theScale = ms.Scale;
			theAlpha = ms.Alpha;
			if(ms.Degrees != 0){
				imgDegrees = ms.Degrees;
				RotateXPoint = ms.RotateXPoint;
				RotateYPoint = ms.RotateYPoint;
			}
		}
		
		MoveImg(x, y, theScale, theAlpha, false);
	}
	
	/**
	 * Advances the wrap offset once every defScrollDuration units, modulo the unscaled bitmap size
	 * times imgScale and stretch. With width 200, scale 1 and speed 6, the offsets run 6, 12 …
	 * 198, and then 204 % 200 = 4.
	 */
	private void runScroll(int cycleVal){
		try {
			if(isRunScroll
					&& !isBusy && isStop == false
					&& defScrollDuration != -1){
				if(scrollTimeIndex + cycleVal < defScrollDuration){
					scrollTimeIndex += cycleVal;
					return;
				}else{
					scrollTimeIndex = 0;
				}
			}
			
			if(isRunScroll
					&& !isBusy && isStop == false){
				if(scrollDirection > 1){
					curScrollIndex = (curScrollIndex + defScrollSpeed) % (getTureH() * imgScale * imgStretchBitY);
				}else{
					curScrollIndex = (curScrollIndex + defScrollSpeed) % (getTureW() * imgScale * imgStretchBitX);
				}
				RunThisInvalidate(false);
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The listener is called first and the script advance second, so the listener sees the step
	 * that just ended before the next one starts.
	 */
	private void RunTrigPlayOverEvent(int frame, boolean isMainThread){
		TrigPlayOverEvent(frame);
		if(MyMovieScripts != null){
			ExecNextMovieScript(EVENT_PLAYOVER, isMainThread);
		}
	}
	
	/**
	 * Same order as play-over: the listener first, then the script advance.
	 */
	private void RunTrigMoveOverEvent(int move, boolean isMainThread){
		TrigMoveOverEvent(move);
		if(MyMovieScripts != null){
			ExecNextMovieScript(EVENT_MOVEOVER, isMainThread);
		}
	}
	
	/**
	 * Unpacks a handler message's ExecCmdArgs for each command type, giving the listener the same
	 * arguments that the direct calls pass: frame or x in Arg1, end frame or y in Arg2, and the
	 * oneshot flag in Obj for play commands.
	 */
	private void TrigExecCmdEvent(int type, ExecCmdArgs args){
		if(myOnMovieCmdExecEventListener != null){
			switch(type){
				case MOVIECMD_TYPE_PLAY:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, 0, args.Obj);
					}
					break;
				case MOVIECMD_TYPE_STOP:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, 0, null);
					}
					break;
				case MOVIECMD_TYPE_GOTOANDSTOP:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, 0, null);
					}
					break;
				case MOVIECMD_TYPE_GOTOANDPLAY:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, 0, args.Obj);
					}
					break;
				case MOVIECMD_TYPE_GOTOANDPLAYTO:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, args.Arg2, args.Obj);
					}
					break;
				case MOVIECMD_TYPE_MOVEIMG:
					if(args != null){
						myOnMovieCmdExecEventListener.onExecCurrentMovieCmd(this
								, type, args.Arg1, args.Arg2, null);
					}
					break;
				default:
					break;
			}
		}
	}
	
	private void TrigPlayOverEvent(int frame){
		if(myOnMovieEventListener != null){
			myOnMovieEventListener.onPlayOver(this, frame);
		}
	}
	
	private void TrigMoveOverEvent(int move){
		if(myOnMovieEventListener != null){
			myOnMovieEventListener.onMoveOver(this, move);
		}
	}
	
	private void ExecNextMovieScript(int eventType, boolean isMainThread){
		try{
			// Nothing advances once the script has ended or been stopped, that is when MyMsIndex
			// is -1 or the list is null.
			if(MyMsIndex >= 0 && MyMovieScripts != null){
				// EndType 1 waits for both play and move to end. EndType 2 waits only for play,
				// and EndType 3 waits only for move. The eventType is EVENT_PLAYOVER or
				// EVENT_MOVEOVER.
				switch(MyMsEndType){
					case 1:
						if(eventType == EVENT_PLAYOVER){
							// For EndType 1 the other half must already be over; with no move
							// script, CheckMoveOver is true, so play-over alone is enough to
							// advance.
							if(CheckMoveOver()){
								ExecMovieScript(MyMovieScripts, MyMsIndex + 1, isMainThread);
							}
						}else if(eventType == EVENT_MOVEOVER){
							if(CheckPlayOver()){
								ExecMovieScript(MyMovieScripts, MyMsIndex + 1, isMainThread);
							}
						}
						break;
					case 2:
						if(eventType == EVENT_PLAYOVER){
							ExecMovieScript(MyMovieScripts, MyMsIndex + 1, isMainThread);
						}
						break;
					case 3:
						if(eventType == EVENT_MOVEOVER){
							ExecMovieScript(MyMovieScripts, MyMsIndex + 1, isMainThread);
						}
						break;
					default:
						break;
				}
			}
		}catch(Exception e){}
	}
	
	private void TrigDelayOverEvent(int frame){
		if(myOnMovieDelayEventListener != null){
			myOnMovieDelayEventListener.onExecDelayOver(this, frame);
		}
	}
	
	/**
	 * Starts a one-shot timer, and a second call restarts it. Delay-over fires on the first cycle
	 * where the sum reaches delayTime, so 250 with cycles of 100 fires on the third.
	 */
	public void ExecDelay(int delayTime){
		if(!regMCtl){
			regMCtl = true;
			DrawController.CtlRun(this);
		}
		curDelayTime = 0;
		MyDelayTime = delayTime;
	}
	
	private void runDelay(int cycleVal){
		try{
			if(curDelayTime == -1 || MyDelayTime == -1){
				return;
			}
			
			curDelayTime += cycleVal;
			if(curDelayTime >= MyDelayTime){
				curDelayTime = -1;
				MyDelayTime = -1;
				
				if(isCrossThreadTrigEvent){
					Message msg = ControlTools.GetMsg(EVENT_DELAYOVER, curFrame);
					if(msg != null){
						handler.sendMessage(msg);
					}
				}else{
					TrigDelayOverEvent(curFrame);
				}
			}
		}catch(Exception e){}
	}
	
	/**
	 * Runs each clock once with the same elapsed amount, frames first and shake last; each clock
	 * swallows its own errors, so one failing clock does not stop the rest.
	 */
	public void CycleRun(int cycleVal){
		try {
			runSImg(cycleVal);
			runMove(cycleVal);
			runScroll(cycleVal);
			runDelay(cycleVal);
			runShake(cycleVal);
		} catch (Exception e) {}
	}
	
	/**
	 * Each listener is optional, and a null listener gets no call.
	 */
	private OnMovieEventListener myOnMovieEventListener;
	private OnMovieScriptEventListener myOnMovieScriptEventListener;
	private OnMovieCmdExecEventListener myOnMovieCmdExecEventListener;
	private OnMovieDelayEventListener myOnMovieDelayEventListener;
	
	public void setOnMovieEventListener(OnMovieEventListener movieEventListener){
		myOnMovieEventListener = movieEventListener;
	}
	
	public void setOnMovieScriptEventListener(OnMovieScriptEventListener movieScriptEventListener){
		myOnMovieScriptEventListener = movieScriptEventListener;
	}
	
	public void setOnMovieCmdExecEventListener(OnMovieCmdExecEventListener movieCmdExecEventListener){
		myOnMovieCmdExecEventListener = movieCmdExecEventListener;
	}
	
	public void setOnMovieDelayEventListener(OnMovieDelayEventListener movieDelayEventListener){
		myOnMovieDelayEventListener = movieDelayEventListener;
	}
	
	public void setVisibility(boolean hide){
		setVisibility(hide, true);
	}
	
	/**
	 * A hidden clip is not drawn by DrawMe, but its CycleRun clocks keep running.
	 */
	public void setVisibility(boolean hide, boolean isMainThread){
		isHide = hide;
		RunThisInvalidate(isMainThread);  
	}

	public void Close(){
		Close(true);
	}
	
	/**
	 * Unregisters from DrawController, closes every frame bitmap, and drops the frames and the
	 * sync links; forceClose also calls LogoutDrawMeCtl. The loop reads keys 0..size-1, so it
	 * depends on frame keys having no gaps.
	 */
	public void Close(boolean forceClose){
		DrawController.LogoutMView(this);
		if(imgs != null){
			for(int i = 0; i < imgs.size(); i++){
				imgs.get(i).Close();
			}
			imgs.clear();
			imgs = null;
		}
		SynRotateDegreesMc = null;
		SynShakeRadianMc = null;
		SynImgXMc = null;
		SynImgYMc = null;
		
		if(forceClose){
			DrawController.LogoutDrawMeCtl(this);
		}
	}
	
	/**
	 * A Handler built with no Looper argument is bound to the thread that creates the clip, so
	 * event listeners run on that thread. Each message calls the matching Trig method with
	 * isMainThread true.
	 */
	private Handler handler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) { 
	        try{
		    	switch(msg.what){
		    		case EVENT_PLAYOVER:
	    				RunTrigPlayOverEvent(msg.arg1, true);
		    			break;
		    		case EVENT_MOVEOVER:
	    				RunTrigMoveOverEvent(msg.arg1, true);
		    			break;
		    		case EVENT_EXECCMD:
	    				TrigExecCmdEvent(msg.arg1, (ExecCmdArgs)msg.obj);
	    				// Command args are cleared once the listener has returned.
	    				if(msg.obj != null){
	    					((ExecCmdArgs)msg.obj).Clear();
	    				}
		    			break;
		    		case EVENT_DELAYOVER:
	    				TrigDelayOverEvent(msg.arg1);
		    			break;
		    	}
	            super.handleMessage(msg);
	        }catch (Exception e) {}
	    }
	};

}
