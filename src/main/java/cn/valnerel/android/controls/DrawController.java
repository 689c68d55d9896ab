/*
 * Keeps animation objects (movie clips, number clips, text drawers, drawing boards) registered per
 * View and drives them from static state. Callers queue objects with CtlRun and Logout*; a control
 * thread merges those queues into the live lists every CYCLE_Val ms, advances movie and number
 * clips by elapsed time less paused time, and posts invalidates for the views whose objects asked
 * to redraw. DrawMe draws the objects registered for a view through RegDrawObject in list order,
 * undoing the global canvas transform around fixed objects, and keeps a frame-rate estimate. The
 * setDepth family reorders that list under the same lock DrawMe holds, while TheLock covers each
 * list's tick. Bitmap decoding with a path cache, tracking of created bitmaps for GCCreatedBmps,
 * screenshots and a separate sound-queue thread share the same static fields.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

/**
 * 系统绘图控制器类
 */
public class DrawController{
	//DrawMeObjects，动画绘图对象容器
	public static HashMap<View,ArrayList<Object>> DrawMeObjects;
	
	//DViews，画板列表
	public static ArrayList<DrawingBoard> DViews;
	//TViews，文字绘图器列表
	public static ArrayList<TextDrawer> TViews;
	//MViews，主时间轴影片片段列表
	public static ArrayList<MovieClip> MViews;
	//NViews，数字影片片段列表
	public static ArrayList<NumberClip> NViews;
	
	// The queues below are filled from the app's threads and emptied by the controller thread, so
	// they are Vectors, whose calls are synchronized.
	//用于主时间轴表的影片片段数组
	private static Vector<MovieClip> addMViewList;
	/**
	 * Removal queues are created on the first logout of their kind, but the control thread drains
	 * one only while its live list exists, so a logout before any CtlRun of that kind waits until
	 * one happens.
	 */
	private static Vector<MovieClip> rmMViewList;
	//用于数字影片片段列表的数字影片片段数组
	private static Vector<NumberClip> addNViewList;
	private static Vector<NumberClip> rmNViewList;
	//用于文字绘图器列表的文字绘图器数组
	private static Vector<TextDrawer> addTViewList;
	private static Vector<TextDrawer> rmTViewList;	
	//用于画板列表的画板数组
	private static Vector<DrawingBoard> addDViewList;
	private static Vector<DrawingBoard> rmDViewList;
	//创建的存放Bitmap实例的HashMap
	private static HashMap<String,GBitmap> createdBmps;
	/**
	 * Every bitmap made by CreateBmp, with whether GCCreatedBmps should recycle it.
	 */
	public static ArrayList<CustomCreatedBmpItem> customCreatedBmps;
	/**
	 * Rebuilt on every tick by the control thread and holding each container view at most once, so
	 * a view with several dirty objects gets a single postInvalidate.
	 */
	private static ArrayList<View> needReDrawViews=null;
	
	//刷新的时间间隔
	public static final int CYCLE_Val=10;
	//线程实例
	private static Thread ctlThread=null;
	/**
	 * Started by the first PlaySound; like ctlThread it is interrupted and set to null only by
	 * Close when threads are stopped, after which the next call starts a new one.
	 */
	private static Thread psThread=null;		
	//需要播放声音列表
	private static Vector<Integer> playSoundList=null;
	//程序上下文
	private static Context theContext=null;
	//暂停
	private static boolean isPause=false;	
	
	public static final int NUMIMG_MODE_WHOLE=0;
	public static final int NUMIMG_MODE_ALONE=1;
	public static final int MOVIEIMG_MODE_WHOLE=0;
	public static final int MOVIEIMG_MODE_ALONE=1;
	//默认扩展名,.png/.jpg/.gif
	public static String defExt=".gif";	
	//图片路径
	public static String rootPath="gif";	
	//图片模式
	public static int numImgMode = NUMIMG_MODE_WHOLE;	
	public static int movieImgMode = MOVIEIMG_MODE_WHOLE;
	//帧播放的默认间隔时间（毫秒）
	public static int defDuration=1000;
	//移动周期
	public static int defMoveDuration=20;
	//移动距离
	public static int defMoveSpeed=15;
	//滚动周期
	public static int defScrollDuration=20;
		
	
	//拦截触发控制器事件(输入事件)
	public static boolean IsBlock = true;
	//是否抗锯齿
	public static boolean IsAntiAlias = true;
	//是否抗锯齿
	public static int IsMovieClipAntiAlias=-1;
	public static int IsNumberClipAntiAlias=-1;
	public static int IsTextDrawerAntiAlias=-1;
	
	/**
	 * When false the control thread collects no views and posts no invalidates, and needReDraw
	 * flags stay set until it is true again.
	 */
	public static boolean IsVerticalSync = true;
	/**
	 * Checked both when a sound is queued and before the queue is played, so turning it off holds
	 * queued ids without dropping them.
	 */
	public static boolean PlaySoundOn = true;
	/**
	 * Used by DecodeBmp when its isAssetsFile argument is -1.
	 */
	public static boolean IsAssetsFile = true;	
	//非Assets文件解码时使用的BitmapFactory.Options.inSampleSize,默认1
	public static int BmpInSampleSize = 1;			
	//Num游戏数字默认宽高
    public static int defNumWidth =28;
    public static int defNumHeight =48;	
	
	/**
	 * ReviseCanvas undoes these and RestoreCanvas reapplies them, so both assume the canvas handed
	 * to DrawMe already carries this translate and these rotations.
	 */
	public static float CanvasTranslateX=0.0f;
	public static float CanvasTranslateY=0.0f;
	public static float CanvasRotateDegrees=0.0f;
	public static float CanvasRotateXPoint=0.0f;
	public static float CanvasRotateYPoint=0.0f;
	public static float CanvasShakeRadian=0.0f;
	public static float CanvasShakeXPoint=0.0f;
	public static float CanvasShakeYPoint=0.0f;	
	
	/**
	 * Stays -1 until DrawMe has summed 2000 ms of draw time, then holds a running average in
	 * frames per second.
	 */
	public static long DrawFrame=-1;
	/**
	 * Milliseconds spent paused since the last unpaused tick; subtracted from each clip's elapsed
	 * time in that tick and reset to 0 at its end.
	 */
	private static long PauseTimeSpan=0;
	private static long PauseTime=0;
	/**
	 * Reused by Screenshots across calls so each scaled screenshot does not allocate a new Rect
	 * and Paint.
	 */
	private static Rect ScreenshotsSrcRect;
	private static Paint ScreenshotsPaint;			
	/**
	 * Shared by all DecodeBmp calls; am comes from the first context that decodes an asset, and is
	 * is closed and set to null in DecodeBmp's finally block.
	 */
	private static AssetManager am=null;
	private static InputStream is=null;
	private static BitmapFactory.Options bmpOp=null;

	/**
	 * Elapsed milliseconds handed to each clip's CycleRun; written only by the control thread.
	 */
	private static int mPlusTime=0;
	private static ArrayList<Integer> rmKeys=null;
	/**
	 * TheLock covers the tick loops over the live lists; DrawMeObjectsTheLock makes DrawMe and the
	 * reorder inside setDepth exclude each other.
	 */
	private static Object TheLock=new Object();
	private static Object DrawMeObjectsTheLock=new Object();
	
	private static long preDrawMeTime=0;
	//计算帧频的正确的时间间隔
	private static long drawMeTimeSpan=0;
	private static long tmpSumDrawMeTimeSpan=0;
	private static long tmpDrawFrame=0;
	
	//用于主时间轴影片片段列表
	public static void CtlRun(MovieClip mView){
		try{
			//如果MViews等于空，则初始化MViews
			if(MViews == null){
				MViews = new ArrayList<MovieClip>();
			}
			//如果addMViewList等于空，则初始化addMViewList
			if(addMViewList == null){
				addMViewList = new Vector<MovieClip>();	
			}
			//将影片片段加入主时间轴表
			addMViewList.add(mView);
			//如果控制线程等于空
			if(ctlThread == null){
				//实例化线程
				ctlThread = new Thread(new ControllThread());		
				//启动线程
				ctlThread.start();
			}
		}catch(Exception ex){}
	}
	
	//用于数字影片片段列表
	public static void CtlRun(NumberClip nView){
		try{
			//如果NViews等于空，则初始化NViews
			if(NViews == null){
				NViews = new ArrayList<NumberClip>();
			}
			//如果addNViewList等于空，则初始化addNViewList
			if(addNViewList == null){
				addNViewList = new Vector<NumberClip>();	
			}
			//将数字影片片段加入数字影片片段列表
			addNViewList.add(nView);
			//如果控制线程等于空
			if(ctlThread == null){
				//实例化线程
				ctlThread = new Thread(new ControllThread());		
				//启动线程
				ctlThread.start();
			}
		}catch(Exception ex){}
	}
	
	//用于文字绘图器列表
	public static void CtlRun(TextDrawer tView){
		try{
			//如果TViews等于空，则初始化TViews
			if(TViews == null){
				TViews = new ArrayList<TextDrawer>();
			}
			//如果addTViewList等于空，则初始化addTViewList
			if(addTViewList == null){
				addTViewList = new Vector<TextDrawer>();	
			}
			//将文字绘图器片段加入文字绘图器列表
			addTViewList.add(tView);
			
			if(ctlThread == null){
				ctlThread = new Thread(new ControllThread());	
				ctlThread.start();
			}
		}catch(Exception ex){}
	}
	
	//用于画板列表
	public static void CtlRun(DrawingBoard dView){
		try{
			//如果DViews等于空，则初始化DViews
			if(DViews == null){
				DViews = new ArrayList<DrawingBoard>();
			}
			//如果addDViewList等于空，则初始化addDViewList
			if(addDViewList == null){
				addDViewList = new Vector<DrawingBoard>();	
			}
			//将画板片段加入画板列表
			addDViewList.add(dView);
			//如果控制线程等于空
			if(ctlThread == null){
				//实例化线程
				ctlThread = new Thread(new ControllThread());		
				//启动线程
				ctlThread.start();
			}
		}catch(Exception ex){}
	}
	
	//加入需要播放的帧声音
	public static void PlaySound(Context context,int soundId){
		try{
			theContext=context;
			if(playSoundList==null){
				playSoundList=new Vector<Integer>();
			}
			// A frame shown while sound is off plays nothing, then or later.
			if(PlaySoundOn){
				playSoundList.add(soundId);
			}
			if(psThread==null){
				psThread=new Thread(new PlaySoundThread());
				psThread.start();
			}
		}catch(Exception ex){}
	}
	
	//从主时间轴影片片段列表中登出
	public static void LogoutMView(MovieClip mView){
		try{
			if(rmMViewList == null){
				rmMViewList = new Vector<MovieClip>();
			}				
			rmMViewList.add(mView);			
		}catch(Exception ex){}
	}

	//从数字影片片段列表中登出
	public static void LogoutNView(NumberClip nView){
		try{
			if(rmNViewList == null){
				rmNViewList = new Vector<NumberClip>();
			}				
			rmNViewList.add(nView);			
		}catch(Exception ex){}
	}
	
	//从文字绘图器列表中登出
	public static void LogoutTView(TextDrawer tView){
		try{
			if(rmTViewList == null){
				rmTViewList = new Vector<TextDrawer>();
			}				
			rmTViewList.add(tView);			
		}catch(Exception ex){}
	}
	
	//从画板列表中登出
	public static void LogoutDView(DrawingBoard dView){
		try{
			if(rmDViewList == null){
				rmDViewList = new Vector<DrawingBoard>();
			}				
			rmDViewList.add(dView);			
		}catch(Exception ex){}
	}

	/**
	 * While isPause is set, both threads skip their work but keep sleeping; queued objects and
	 * sounds wait. A second PauseMe before ResumeMe restarts PauseTime, so only the time since
	 * that call is counted.
	 */
	public static void PauseMe(){
		PauseTime=System.currentTimeMillis();
		isPause=true;		
	}
	
	public static void ResumeMe(){
		// Adds the paused interval to PauseTimeSpan, so several pause/resume pairs within one
		// cycle add up. Without a PauseMe before it there is nothing to add.
		if(PauseTime!=0){
			PauseTimeSpan=PauseTimeSpan+(System.currentTimeMillis()-PauseTime);
		}
		// Clearing PauseTime keeps a second ResumeMe from adding the same interval again.
		PauseTime=0;
		isPause=false;		
	}
	
	//解码Bitmap
	public static GBitmap DecodeBmp(Context context,String imgPath){
		return DecodeBmp(context,imgPath,-1);
	}
	
	/**
	 * Returns null when context is null, the path is blank or any step throws. A decode that fails
	 * without throwing yields a GBitmap wrapping null, which is returned but not cached.
	 */
	public static GBitmap DecodeBmp(Context context,String imgPath,int isAssetsFile){
		try{
			String assetsImgPath;
			String[] newImgPaths=null;
			Bitmap bmp=null;
			GBitmap gBmp=null;
			
			if(context==null){
				return null;
			}
			
			if(imgPath==null || imgPath.trim().length()==0){
				return null;
			}
			
			if(isAssetsFile==-1){
				isAssetsFile=IsAssetsFile==true?1:0;
			}
			
			// The cache ignores the source flag: a path first decoded as an asset is returned from
			// cache when later asked for as a file, and the other way round.
			if(createdBmps!=null && createdBmps.get(imgPath)!=null){
				return createdBmps.get(imgPath);
			}
			
			if(am==null && isAssetsFile==1){
				am=context.getAssets();
			}
			
			if(isAssetsFile==1){
				// The first entry of the returned array is the asset path actually opened; a
				// non-blank second entry is parsed as a float and passed to GBitmap below.
				newImgPaths=ControlTools.GetAssetsImgPath(am,imgPath);
				if(newImgPaths!=null && newImgPaths.length>0){
					assetsImgPath=newImgPaths[0];
				}else{
					assetsImgPath=imgPath;
				}
				is=am.open(assetsImgPath);
				bmp=BitmapFactory.decodeStream(is);
			}else{
				byte[] bmpData=ControlTools.ReadFile(context, imgPath);				
				if(bmpData!=null){
					if(bmpOp==null){
						bmpOp=new BitmapFactory.Options();
					}
					// Set on every call because bmpOp is shared; for example, 2 decodes at half
					// width and half height, a quarter of the pixels. Asset decodes use no options
					// and keep full size.
					bmpOp.inSampleSize=BmpInSampleSize;
					bmp=BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length,bmpOp);
				}else{
					bmp=null;
				}
			}
			
			if(createdBmps == null){
				createdBmps = new HashMap<String,GBitmap>();
			}
			if(isAssetsFile==1 && 
					newImgPaths!=null && newImgPaths.length>1 &&
					!ControlTools.IsBlank(newImgPaths[1])){
				// A second entry that is not a number makes Float.valueOf throw, so the call
				// returns null and nothing is cached.
				gBmp=new GBitmap(bmp,Float.valueOf(newImgPaths[1]));
			}else{
				gBmp=new GBitmap(bmp);
			}
			// A path that decodes to nothing is not cached, so it is read again next time.
			if(bmp!=null){
				createdBmps.put(imgPath,gBmp);
			}
			
			return gBmp;
		}catch(Exception ex){
		}finally{
			// Runs on success and failure alike, so the asset stream opened above is never left
			// open.
			try{
				if(is != null){
					is.close();
					is = null;
				}
			}catch(Exception ex){}
		}
		
		return null;
	}	
	
	/**
	 * Same as the four-argument form with needRecycle true.
	 */
	public static Bitmap CreateBmp(int width,int height,Bitmap.Config cfg){
		return CreateBmp(width,height,cfg,true);
	}
	
	/**
	 * Every bitmap is recorded so GCCreatedBmps can find it; needRecycle false keeps the bitmap
	 * from being recycled there, though it is still dropped from the list.
	 */
	public static Bitmap CreateBmp(int width,int height,Bitmap.Config cfg,boolean needRecycle){
		Bitmap bmp=Bitmap.createBitmap(width,height,cfg);
		if(customCreatedBmps==null){
			customCreatedBmps=new ArrayList<CustomCreatedBmpItem>();
		}
		customCreatedBmps.add(new CustomCreatedBmpItem(bmp,needRecycle));
		return bmp;
	}
	
	//注册影片片段
	public static void RegDrawObject(View v,Object obj){
		try{
			if(DrawMeObjects==null){
				DrawMeObjects=new HashMap<View,ArrayList<Object>>();
			}
			if(DrawMeObjects.containsKey(v)){
				DrawMeObjects.get(v).add(obj);				
			}else{
				ArrayList<Object> objs=new ArrayList<Object>();
				objs.add(obj);
				DrawMeObjects.put(v,objs);
			}
		}catch(Exception ex){}
	}

	//登出影片片段
	public static void LogoutDrawMeCtl(Object obj){
		try{
			if(DrawMeObjects==null){
				return;
			}
			for(ArrayList<Object> dMeCtls:DrawMeObjects.values()){
				dMeCtls.remove(obj);				
			}
		}catch(Exception ex){}		
	}
	
	//登出影片片段对象及其下级影片片段
	public static void LogoutDrawObject(View v){
		try{
			if(DrawMeObjects==null){
				return;
			}
			
			Object dObj;
			int n=0;
			if(DrawMeObjects.get(v)!=null){
				n=DrawMeObjects.get(v).size();
				for(int i=0;i<n;i++){
					dObj=DrawMeObjects.get(v).get(i);
					if(dObj instanceof MovieClip){
						((MovieClip)dObj).Close(false);
					}else if(dObj instanceof NumberClip){
						((NumberClip)dObj).Close(false);
					}else if(dObj instanceof TextDrawer){
						((TextDrawer)dObj).Close(false);
					}else if(dObj instanceof DrawingBoard){
						((DrawingBoard)dObj).Close(false);
					}
				}
				DrawMeObjects.remove(v);
			}
		}catch(Exception ex){}
	}
	
	//绘图
	public static void DrawMe(View v,Canvas canvas){
		try{
			
			synchronized(DrawMeObjectsTheLock){
				
				preDrawMeTime=System.currentTimeMillis();
				
				if(DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
					int n=DrawMeObjects.get(v).size();
					Object dObj;
					
					for(int i=0;i<n;i++){
						dObj=DrawMeObjects.get(v).get(i);
						if(dObj instanceof MovieClip){
							// A MovieClip with isCanvasMove set keeps the global transform even
							// when isFixedXY is set.
							if(!((MovieClip)dObj).isCanvasMove){
								if(((MovieClip)dObj).isFixedXY){
									ReviseCanvas(canvas);
								}
							}
							((MovieClip)dObj).DrawMe(canvas);
							if(!((MovieClip)dObj).isCanvasMove){
								if(((MovieClip)dObj).isFixedXY){
									RestoreCanvas(canvas);
								}
							}
						}else if(dObj instanceof NumberClip){
							if(((NumberClip)dObj).isFixedXY){
								ReviseCanvas(canvas);
							}
							((NumberClip)dObj).DrawMe(canvas);
							if(((NumberClip)dObj).isFixedXY){
								RestoreCanvas(canvas);
							}
						}else if(dObj instanceof TextDrawer){
							if(((TextDrawer)dObj).isFixedXY){
								ReviseCanvas(canvas);
							}
							((TextDrawer)dObj).DrawMe(canvas);
							if(((TextDrawer)dObj).isFixedXY){
								RestoreCanvas(canvas);
							}
						}else if(dObj instanceof DrawingBoard){
							if(((DrawingBoard)dObj).isFixedXY){
								ReviseCanvas(canvas);
							}
							((DrawingBoard)dObj).DrawMe(canvas);
							if(((DrawingBoard)dObj).isFixedXY){
								RestoreCanvas(canvas);
							}
						}
					}
				}
				
				// Measures how long this draw took, not the gap between draws. Example: draws of
				// 10 ms then 20 ms give 1000/10=100, then (100+50)/2=75 with integer division. A
				// draw under 1 ms gives 0 and is skipped, which also avoids dividing by zero.
				drawMeTimeSpan=System.currentTimeMillis()-preDrawMeTime;
				
				if(drawMeTimeSpan!=0){
					if(tmpSumDrawMeTimeSpan<2000){
						if(tmpDrawFrame==0){
							tmpDrawFrame=1000/drawMeTimeSpan;
						}else{
							tmpDrawFrame=(tmpDrawFrame+(1000/drawMeTimeSpan))/2;
						}
						tmpSumDrawMeTimeSpan=tmpSumDrawMeTimeSpan+drawMeTimeSpan;
					}else{
						// Once 2000 ms of draw time has been summed, the warm-up figure seeds
						// DrawFrame and each later draw is averaged into it.
						if(DrawFrame==-1){
							DrawFrame=(tmpDrawFrame+(1000/drawMeTimeSpan))/2;	
						}else{
							DrawFrame=(DrawFrame+(1000/drawMeTimeSpan))/2;	
						}
					}	
				}
			}

		}catch(Exception ex){} 
	}
	
	/**
	 * Applies the global translate and rotations with the opposite sign, in reverse order, so
	 * isFixedXY objects are not moved by them. RestoreCanvas must follow each such draw so later
	 * objects get the transform again.
	 */
	private static void ReviseCanvas(Canvas canvas){
		canvas.rotate(-CanvasShakeRadian,CanvasShakeXPoint,CanvasShakeYPoint);
		canvas.rotate(-CanvasRotateDegrees,CanvasRotateXPoint,CanvasRotateYPoint);
		canvas.translate(-CanvasTranslateX,-CanvasTranslateY);
	}
	
	private static void RestoreCanvas(Canvas canvas){
		canvas.translate(CanvasTranslateX,CanvasTranslateY);
		canvas.rotate(CanvasRotateDegrees,CanvasRotateXPoint,CanvasRotateYPoint);
		canvas.rotate(CanvasShakeRadian,CanvasShakeXPoint,CanvasShakeYPoint);
	}
	
	/**
	 * Scratch copy used only inside the synchronized setDepth.
	 */
	public static ArrayList<Object> setDepthTmpObjs=null;
	
	/**
	 * Same as the four-argument form on the UI thread, which calls invalidate.
	 */
	public static void setDepthUp(View v,Object obj){
		setDepthUp(v,obj,true);
	}
	
	/**
	 * Moves obj one place up. An object not in the list has index -1, so it is inserted at depth
	 * 0, the bottom.
	 */
	public static void setDepthUp(View v,Object obj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
				setDepth(v,obj,DrawMeObjects.get(v).indexOf(obj)+1,isMainThread);				
			}
		}catch(Exception ex){}
	}
	
	public static void setDepthDown(View v,Object obj){
		setDepthDown(v,obj,true);
	}
	
	/**
	 * Moves obj one place down; at index 0 the -1 depth is clamped back to 0.
	 */
	public static void setDepthDown(View v,Object obj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
				setDepth(v,obj,DrawMeObjects.get(v).indexOf(obj)-1,isMainThread);				
			}
		}catch(Exception ex){}
	}
	
	public static void setDepthTop(View v,Object obj){
		setDepthTop(v,obj,true);
	}
	
	/**
	 * The list size is one past the end after obj is taken out, and setDepth clamps it to the last
	 * place, so obj is drawn last, on top.
	 */
	public static void setDepthTop(View v,Object obj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
				setDepth(v,obj,DrawMeObjects.get(v).size(),isMainThread);				
			}
		}catch(Exception ex){}
	}
	
	public static void setDepthBottom(View v,Object obj){
		setDepthBottom(v,obj,true);
	}
	
	/**
	 * Depth 0 puts obj first in draw order, under everything else.
	 */
	public static void setDepthBottom(View v,Object obj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
				setDepth(v,obj,0,isMainThread);
			}
		}catch(Exception ex){}
	}
	
	public static void setDepthUpByObj(View v,Object obj,Object targetObj){
		setDepthUpByObj(v,obj,targetObj,true);
	}
	
	/**
	 * Places obj directly above targetObj. Example: [A,B,C,D], A above C: objIndex 0 is before
	 * target 2, so the depth is 1+1=2; without A the list is [B,C,D], and inserting at 2 gives
	 * [B,C,A,D].
	 */
	public static void setDepthUpByObj(View v,Object obj,Object targetObj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null && DrawMeObjects.get(v)!=null){
				setDepth(v,obj,GetDepthWithoutObj(v,obj,targetObj)+1,isMainThread);
			}
		}catch(Exception ex){}
	}
	
	public static void setDepthDownByObj(View v,Object obj,Object targetObj){
		setDepthDownByObj(v,obj,targetObj,true);
	}
	
	/**
	 * Places obj directly below targetObj. Example: [A,B,C,D], D below B: objIndex 3 is after
	 * target 1, so the depth is 1; without D the list is [A,B,C], and inserting at 1 gives
	 * [A,D,B,C].
	 */
	public static void setDepthDownByObj(View v,Object obj,Object targetObj,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null&&DrawMeObjects.get(v)!=null){
				setDepth(v,obj,GetDepthWithoutObj(v,obj,targetObj),isMainThread);
			}
		}catch(Exception ex){}
	}	
	
	// The target's index once obj is taken out of the list, as setDepth places obj.
	private static int GetDepthWithoutObj(View v,Object obj,Object targetObj){
		int objIndex=DrawMeObjects.get(v).indexOf(obj);
		int targetIndex=DrawMeObjects.get(v).indexOf(targetObj);
		// A target not in the list gives -1, which setDepth clamps to 0, so obj goes to the bottom
		// for setDepthDownByObj and to depth 0 for setDepthUpByObj as well.
		return (objIndex>-1 && objIndex<targetIndex)?targetIndex-1:targetIndex;
	}
	
	public static void setDepth(View v,Object obj,int depth){
		setDepth(v,obj,depth,true);
	}
	
	/**
	 * The method is synchronized on the class, and the reorder also takes the draw lock. Example:
	 * with X removed, setDepthTmpObjs is [A,B,C]; at depth 1 the loop runs four times and yields
	 * A, X, then tmp[1]=B and tmp[2]=C via the offset, giving [A,X,B,C].
	 */
	public static synchronized void setDepth(View v,Object obj,int depth,boolean isMainThread){
		try{
			if(obj!=null && DrawMeObjects!=null&&DrawMeObjects.get(v)!=null){
				if(setDepthTmpObjs==null){
					setDepthTmpObjs=new ArrayList<Object>();
				}else{
					setDepthTmpObjs.clear();
				}
				// setDepth is synchronized, so two calls never share this copy. Only the clear and
				// refill below take the draw lock, so DrawMe never sees a half-built list.
				setDepthTmpObjs.addAll(DrawMeObjects.get(v));
				setDepthTmpObjs.remove(obj);
				
				synchronized(DrawMeObjectsTheLock){
					DrawMeObjects.get(v).clear();
					// Clamping keeps the loop's i-offset index inside setDepthTmpObjs for any
					// requested depth.
					if(depth<0){
						depth=0;
					}
					if(depth>setDepthTmpObjs.size()){
						depth=setDepthTmpObjs.size();
					}
					
					int offset=0;
					for(int i=0;i<=setDepthTmpObjs.size();i++){
						if(i!=depth){
							DrawMeObjects.get(v).add(setDepthTmpObjs.get(i-offset));
						}else{
							offset=1;
							DrawMeObjects.get(v).add(obj);	
						}
					}
				}
				
				// invalidate must run on the UI thread, while postInvalidate can be called from
				// any thread, so callers off the UI thread must pass false.
				if(isMainThread){
					v.invalidate();
				}else{
					v.postInvalidate();
				}				
			}
		}catch(Exception ex){}
	}
	
	public static Bitmap Screenshots(View v,String saveImgName){
		return Screenshots(v,saveImgName,null);
	}	
	/**
	 * Renders only the objects registered for v, through DrawMe, into a bitmap of the view's size,
	 * which also feeds the frame-rate estimate. With dstRect, the image is scaled into a bitmap
	 * sized dstRect.right by dstRect.bottom, and that bitmap is saved and returned. Both bitmaps
	 * come from CreateBmp, so GCCreatedBmps recycles them. Returns null if anything throws.
	 */
	public static Bitmap Screenshots(View v,String saveImgName,Rect dstRect){
		try{
			Bitmap bmp=CreateBmp(v.getWidth(),v.getHeight(),Bitmap.Config.ARGB_8888);
			Canvas canvas=new Canvas(bmp);
			DrawMe(v,canvas);
			
			if(dstRect!=null){
				//将截图缩放绘制到目标大小的Bitmap上
				Bitmap bmp2=CreateBmp(dstRect.right,dstRect.bottom,Bitmap.Config.ARGB_8888);
				Canvas canvas2=new Canvas(bmp2);
				if(ScreenshotsPaint==null){
					ScreenshotsPaint=new Paint();
				}
				if(IsAntiAlias==true){
					ScreenshotsPaint.setAntiAlias(true);
					ScreenshotsPaint.setFilterBitmap(true);
				}else{
					ScreenshotsPaint.setAntiAlias(false);
					ScreenshotsPaint.setFilterBitmap(false);
				}
				if(ScreenshotsSrcRect==null){
					ScreenshotsSrcRect=new Rect();
				}
				ScreenshotsSrcRect.left=0;
				ScreenshotsSrcRect.top=0;
				ScreenshotsSrcRect.right=bmp.getWidth();
				ScreenshotsSrcRect.bottom=bmp.getHeight();
				canvas2.drawBitmap(bmp,ScreenshotsSrcRect,dstRect,ScreenshotsPaint);
				SaveBmpToPhone(v.getContext(),bmp2,saveImgName);
				return bmp2;
			}
			
			SaveBmpToPhone(v.getContext(),bmp,saveImgName);
			return bmp;
		}catch(Exception ex){}
		
		return null;
	}
	
	//保存Bitmap
	public static boolean SaveBmpToPhone(Context context,Bitmap bmp,String saveImgName){
		try{
			// When the name is blank or the file can't be written, false is returned.
			if(!ControlTools.IsBlank(saveImgName)){
				return ControlTools.SaveFile(context,saveImgName,BitmapToBytes(bmp));
			}
		}catch(Exception ex){}
		
		return false;
	}
	
	//Bitmap转换为字节数组
	public static byte[] BitmapToBytes(Bitmap bm){
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();	
			// Quality 100 is the least lossy JPEG setting, but JPEG has no alpha, so transparent
			// pixels do not survive. A null bitmap throws here and null is returned.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
			return baos.toByteArray();
		} catch (Exception ex) {
		}finally{
			try{
				if(baos != null){
					baos.flush();
					baos.close();
				}	
			}catch (Exception ex) {}
		}
		return null;
	}
	
	//字节数组转换为Bitmap
	public static Bitmap BytesToBimap(byte[] b){
	  Bitmap bitmap=null;
	  try{
		  if(b.length!=0){
			  bitmap= BitmapFactory.decodeByteArray(b, 0, b.length);
		  }
	  }catch(Exception ex){}
	  
	  return bitmap;    
	}	
	
	//回收创建的影片资料和Bitmap
	public static void GCCreatedBmps(){
		if(createdBmps!=null&&createdBmps.values()!=null){
			for(GBitmap gBmp:createdBmps.values()){
				gBmp.Close();
			}
			createdBmps.clear();
		}
		
		if(customCreatedBmps!=null){
			int n=customCreatedBmps.size();
			CustomCreatedBmpItem cBmp;
			for(int i=0;i<n;i++){
				cBmp=customCreatedBmps.get(i);
				if(cBmp!=null && cBmp.NeedRecycle==true){
					if(cBmp.Bmp.isRecycled()==false){
						cBmp.Bmp.recycle();
						cBmp.Bmp=null;
						customCreatedBmps.set(i,null);	
					}
				}					
			}
			customCreatedBmps.clear();
		}
		
		System.gc();
	}
	
	//控制线程类
	private static class ControllThread implements Runnable{
		//执行
		public void run() {
			//While死循环
			while (!Thread.currentThread().isInterrupted()){
				try{
					if(!isPause){
						//如果待加入的影片片段列表和主时间轴影片片段列表都不等于空
						if(addMViewList != null && MViews != null){
							//待加入列表中需要加入的影片片段数
							int addCnt = addMViewList.size();	
							if(addCnt > 0){
								for(int i=0;i<addCnt;i++){
									if(!MViews.contains(addMViewList.get(i))){
										//将影片片段加入主时间轴表
										MViews.add(addMViewList.get(i));	
									}
								}
								//移除待加入列表中已加入主时间轴表的影片片段
								for(int i=0;i<addCnt;i++){
									addMViewList.remove(0);
								}								
							}
						}
						//如果登出影片片段列表和主时间轴影片片段列表都不等于空
						if(rmMViewList != null && MViews != null){
							//登出影片片段列表中需要登出的影片片段个数
							int rmCnt = rmMViewList.size();									
							if(rmCnt > 0){
								//从主时间轴表中将需要登出的影片片段移除
								for(int i=0;i<rmCnt;i++){					
									MViews.remove(rmMViewList.get(i));
								}
								//移除登出影片片段列表中已处理的影片片段
								for(int i=0;i<rmCnt;i++){
									rmMViewList.remove(0);
								}
							}
						}
						//如果待加入的数字影片片段列表和数字影片片段列表都不等于空
						if(addNViewList != null && NViews != null){
							//待加入列表中需要加入的数字影片片段数
							int addCnt = addNViewList.size();	
							if(addCnt > 0){
								for(int i=0;i<addCnt;i++){
									if(!NViews.contains(addNViewList.get(i))){
										//将数字影片片段加入数字影片片段列表
										NViews.add(addNViewList.get(i));	
									}
								}
								//移除待加入列表中已加入数字影片片段列表的影片片段
								for(int i=0;i<addCnt;i++){
									addNViewList.remove(0);
								}								
							}
						}
						//如果登出数字影片片段列表和数字影片片段列表都不等于空
						if(rmNViewList != null && NViews != null){
							//登出数字影片片段列表中需要登出的数字影片片段个数
							int rmCnt = rmNViewList.size();									
							if(rmCnt > 0){
								//从数字影片片段列表中将需要登出的影片片段移除
								for(int i=0;i<rmCnt;i++){					
									NViews.remove(rmNViewList.get(i));
								}
								//移除登出数字影片片段列表中已处理的影片片段
								for(int i=0;i<rmCnt;i++){
									rmNViewList.remove(0);
								}
							}
						}
						//如果待加入的文字绘图器列表和文字绘图器列表都不等于空
						if(addTViewList != null && TViews != null){
							//待加入列表中需要加入的文字绘图器个数
							int addCnt = addTViewList.size();	
							if(addCnt > 0){
								for(int i=0;i<addCnt;i++){
									if(!TViews.contains(addTViewList.get(i))){
										//将文字绘图器加入文字绘图器列表
										TViews.add(addTViewList.get(i));	
									}
								}
								//移除待加入列表中已加入文字绘图器列表的文字绘图器
								for(int i=0;i<addCnt;i++){
									addTViewList.remove(0);
								}								
							}
						}
						//如果登出文字绘图器列表和文字绘图器列表都不等于空
						if(rmTViewList != null && TViews != null){
							//登出文字绘图器列表中需要登出的文字绘图器个数
							int rmCnt = rmTViewList.size();									
							if(rmCnt > 0){
								//从文字绘图器列表中将需要登出的文字绘图器移除
								for(int i=0;i<rmCnt;i++){					
									TViews.remove(rmTViewList.get(i));
								}
								//移除登出文字绘图器列表中已处理的文字绘图器
								for(int i=0;i<rmCnt;i++){
									rmTViewList.remove(0);
								}
							}
						}
						//如果待加入的画板列表和画板列表都不等于空
						if(addDViewList != null && DViews != null){
							//待加入列表中需要加入的画板个数
							int addCnt = addDViewList.size();	
							if(addCnt > 0){
								for(int i=0;i<addCnt;i++){
									if(!DViews.contains(addDViewList.get(i))){
										//将画板加入画板列表
										DViews.add(addDViewList.get(i));	
									}
								}
								//移除待加入列表中已加入画板列表的画板
								for(int i=0;i<addCnt;i++){
									addDViewList.remove(0);
								}								
							}
						}
						//如果登出画板列表和画板列表都不等于空
						if(rmDViewList != null && DViews != null){
							//登出画板列表中需要登出的画板个数
							int rmCnt = rmDViewList.size();									
							if(rmCnt > 0){
								//从画板列表中将需要登出的画板移除
								for(int i=0;i<rmCnt;i++){					
									DViews.remove(rmDViewList.get(i));
								}
								//移除登出画板列表中已处理的画板
								for(int i=0;i<rmCnt;i++){
									rmDViewList.remove(0);
								}
							}
						}
						
						// Cleared on each tick, so a view is invalidated only for redraw requests
						// made since the last one.
						if(needReDrawViews==null){
							needReDrawViews=new ArrayList<View>();
						}else{
							needReDrawViews.clear();
						}
						/*影片*/
						//如果(主时间轴影片片段列表不等于空)并(主时间轴影片片段列表表大于0)
						if(MViews != null && MViews.size() > 0){
							//加锁
							synchronized (TheLock) {
								//主时间轴影片片段列表表中影片片段个数
								int n = MViews.size();
								for(int i=0;i<n;i++){
									//循环获取影片片段对象
									MovieClip mView = MViews.get(i);
									//如果影片片段对象不等于空
									if(mView != null){
										// A clip's first cycle assumes one CYCLE_Val.
										mPlusTime=CYCLE_Val;
										
										if(mView.preDrawMeTimeMillis!=0){
											try{
												// Example: previous run at 1000, now 1060, 40 ms
												// paused in between gives 1060-1000-40=20 ms passed
												// to CycleRun.
												mPlusTime=(int)((System.currentTimeMillis()-mView.preDrawMeTimeMillis-PauseTimeSpan));
											}catch(Exception ex){}
										}
										
										// Stored after the elapsed time is computed, so the next
										// tick measures from this one.
										mView.preDrawMeTimeMillis=System.currentTimeMillis();
										
										//影片片段运行
										mView.CycleRun(mPlusTime);									
										//如果垂直同步
										if(IsVerticalSync==true){
											if(mView.needReDraw==true){
												if(!needReDrawViews.contains(mView.myContainerView)){
													needReDrawViews.add(mView.myContainerView);
												}
												mView.needReDraw=false;
											}
										}
									}
								}							
							}									
						}
						//数字影片片段
						//如果(数字影片片段列表不等于空)并(数字影片片段列表表大于0)
						if(NViews != null && NViews.size() > 0){
							synchronized (TheLock) {
								//数字影片片段列表表中影片片段个数
								int n = NViews.size();
								for(int i=0;i<n;i++){
									NumberClip nView = NViews.get(i);
									if(nView != null){
										mPlusTime=CYCLE_Val;
										
										if(nView.preDrawMeTimeMillis!=0){
											try{
												mPlusTime=(int)((System.currentTimeMillis()-nView.preDrawMeTimeMillis-PauseTimeSpan));
											}catch(Exception ex){}
										}
										
										nView.preDrawMeTimeMillis=System.currentTimeMillis();
										
										//数字影片片段运行
										nView.CycleRun(mPlusTime);
										//刷新View
										if(IsVerticalSync==true){
											if(nView.needReDraw==true){
												if(!needReDrawViews.contains(nView.myContainerView)){
													needReDrawViews.add(nView.myContainerView);
												}
												nView.needReDraw=false;
											}
										}
									}
								}							
							}									
						}
						//文字绘图器
						//如果(文字绘图器列表不等于空)并(文字绘图器列表表大于0)
						if(TViews != null && TViews.size() > 0){
							// Text drawers and drawing boards are not advanced here; their
							// needReDraw flags are only collected into needReDrawViews.
							synchronized (TheLock) {
								//文字绘图器列表表中影片片段个数
								int n = TViews.size();
								for(int i=0;i<n;i++){
									TextDrawer tView = TViews.get(i);
									if(tView != null){
										//刷新View
										if(IsVerticalSync==true){
											if(tView.needReDraw==true){
												if(!needReDrawViews.contains(tView.myContainerView)){
													needReDrawViews.add(tView.myContainerView);
												}
												tView.needReDraw=false;
											}
										}
									}
								}							
							}									
						}
						//画板
						//如果(画板列表不等于空)并(画板列表表大于0)
						if(DViews != null && DViews.size() > 0){
							synchronized (TheLock) {
								//画板列表表中影片片段个数
								int n = DViews.size();
								for(int i=0;i<n;i++){
									DrawingBoard dView = DViews.get(i);
									if(dView != null){
										//刷新View
										if(IsVerticalSync==true){
											if(dView.needReDraw==true){
												if(!needReDrawViews.contains(dView.myContainerView)){
													needReDrawViews.add(dView.myContainerView);	
												}
												dView.needReDraw=false;
											}
										}
									}
								}							
							}									
						}
						//刷新需要重绘的Views
						if(IsVerticalSync==true){
							if(needReDrawViews!=null&&needReDrawViews.size()>0){
								int n=needReDrawViews.size();
								for(int i=0;i<n;i++){
									View v=needReDrawViews.get(i);
									// postInvalidate is used because this runs off the UI thread.
									v.postInvalidate();
								}
							}
						}
						//PauseTimeSpan清零
						PauseTimeSpan=0;
					}
					
					//线程暂停
					Thread.sleep(CYCLE_Val);
				}catch (InterruptedException ex) {
					//Close打断线程时结束
					break;
				}catch (Exception ex) {}
			}
		}				
	}
	
	//播放声音线程类
	private static class PlaySoundThread implements Runnable{
		//执行
		public void run() {
			//While死循环
			while (!Thread.currentThread().isInterrupted()){
				try{
					if(!isPause){
						if(PlaySoundOn==true&&
								playSoundList!=null&&playSoundList.size()>0){
							int keyTmp;
							// The count is read once, so ids queued while playing wait for the
							// next pass.
							int psCnt=playSoundList.size();
							int n=0;
							
							if(rmKeys==null){
								rmKeys=new ArrayList<Integer>();
							}else{
								rmKeys.clear();
							}
							
							for(int i=0;i<psCnt;i++){
								keyTmp=playSoundList.get(i);
								ControlTools.PlaySound(theContext,keyTmp);
								rmKeys.add(keyTmp);
							}
							
							n=rmKeys.size();
							for(int i=0;i<n;i++){
								// Vector.remove(Object) with an Integer removes one equal element
								// per played id, so two queued copies of the same id are both
								// played and both removed, and later copies stay in the queue.
								playSoundList.remove(rmKeys.get(i));
							}
						}
					}
					//线程暂停
					Thread.sleep(CYCLE_Val);
				}catch (InterruptedException ex) {
					//Close打断线程时结束
					break;
				}catch (Exception ex) {}
			}
		}				
	}	
	
	/**
	 * Same as Close(true): threads are always stopped.
	 */
	public static void Close(){
		Close(true);
	}
	
	//控制器关闭
	public static void Close(boolean forceClose){
		try{
			//如果强制关闭或当前线程已被打断
			if(forceClose || (!forceClose && Thread.interrupted())){
				if(ctlThread != null){
					//打断定时线程
					ctlThread.interrupt();
					//释放定时线程
					ctlThread = null;
				}
				
				if(psThread != null){
					//打断播放声音线程
					psThread.interrupt();
					//释放播放声音线程
					psThread = null;
				}				
			}
			
			// Clears the live lists and queues only; DrawMeObjects, the bitmap caches and the
			// sound queue are left as they are. Threads left running see the null lists and skip
			// merging and ticking until CtlRun creates them again.
			MViews.clear();
			MViews = null;
			NViews.clear();
			NViews = null;
			TViews.clear();
			TViews = null;			
			DViews.clear();
			DViews = null;
			addMViewList.clear();
			addMViewList = null;
			rmMViewList.clear();
			rmMViewList = null;			
			addNViewList.clear();
			addNViewList = null;
			rmNViewList.clear();
			rmNViewList = null;			
			addTViewList.clear();
			addTViewList = null;
			rmTViewList.clear();
			rmTViewList = null;
			addDViewList.clear();
			addDViewList = null;
			rmDViewList.clear();
			rmDViewList = null;			
			
		}catch (Exception ex) {}
	}	
}
