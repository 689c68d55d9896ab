/*
 * Shows an integer using ten digit images and can count toward a target value. InitIt loads the
 * digits once. SetNum jumps at once, while RollNum adds the clip to the controller loop, which
 * calls CycleRun with elapsed milliseconds to step curNum toward toNum. DrawMe lays out the digits
 * of curNum left to right from imgX, moving on by each image's scaled width.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * 数字影片片段：用0-9的数字图片显示整数
 */
public class NumberClip {
	public int imgX = 0;
	public int imgY = 0;
	/*坐标固定*/
	public boolean isFixedXY = false;
	/*修改此消息是否执行myContainerView.invalidate()，当且仅当在VerticalSync状态下有效*/
	public boolean needReDraw = false;
	public View myContainerView = null;
	public long preDrawMeTimeMillis = 0;
	public Context theContext = null;
	private ControlBmp[] numImgs = new ControlBmp[10];
	private boolean hasInit;
	private boolean regNCtl = false;
	private int curNum = 0;
	private int toNum = 0;
	private int rollTimeIndex = 0;
	private Paint mPaint = null;
	private RectF mDstRect = null;
	
	public NumberClip(View v){
		if(v != null){
			theContext = v.getContext();
			DrawController.RegDrawObject(v, this);
		}
	}
	
	/**
	 * 加载数字图片：NUMIMG_MODE_WHOLE为一个横向排列的图片imgName，NUMIMG_MODE_ALONE为imgName0至imgName9
	 */
	public boolean InitIt(View v, String imgName){
		// Loading happens once; a failed load leaves hasInit false, so a later call can try again.
		if(hasInit){
			return false;
		}
		
		if(v == null){
			return false;
		}
		
		try{
			String imgPath = DrawController.rootPath + "/" + imgName;
			for(int i = 0; i < 10; i++){
				if(DrawController.numImgMode == DrawController.NUMIMG_MODE_WHOLE){
					// In strip mode digit i is the i-th cell of one image, cut at the default cell
					// size.
					numImgs[i] = new ControlBmp(theContext, imgPath + DrawController.defExt, i, DrawController.defNumWidth, DrawController.defNumHeight, true);
				}else{
					numImgs[i] = new ControlBmp(theContext, imgPath + i + DrawController.defExt, true);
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
	
	public void SetNum(int num){
		SetNum(num, true);
	}
	
	//立即显示数字
	public void SetNum(int num, boolean isMainThread){
		curNum = num;
		toNum = num;
		RunThisInvalidate(isMainThread);
	}
	
	public void RollNum(int num){
		RollNum(num, true);
	}
	
	//滚动到数字
	public void RollNum(int num, boolean isMainThread){
		toNum = num;
		// The clip joins the loop only once; repeated RollNum calls only change the target.
		if(!regNCtl){
			regNCtl = true;
			DrawController.CtlRun(this);
		}
		RunThisInvalidate(isMainThread);
	}
	
	public void CycleRun(int cycleVal){
		try{
			if(curNum == toNum){
				return;
			}
			// 每defScrollDuration毫秒滚动剩余差值的十分之一，至少1
			if(rollTimeIndex + cycleVal < DrawController.defScrollDuration){
				rollTimeIndex += cycleVal;
				return;
			}else{
				rollTimeIndex = 0;
			}
			
			// Example: from 25 toward 0 the step is -25/10 = -2, so curNum becomes 23. From 24
			// toward 26, integer division gives 0, so the step falls back to +1.
			int step = (toNum - curNum) / 10;
			if(step == 0){
				step = toNum > curNum ? 1 : -1;
			}
			curNum += step;
			RunThisInvalidate(false);
		}catch(Exception e){}
	}
	
	private void RunThisInvalidate(boolean isMainThread){
		if(DrawController.IsVerticalSync){
			if(!regNCtl){
				regNCtl = true;
				DrawController.CtlRun(this);
			}
			
			needReDraw = true;
		}else{
			if(myContainerView != null){
				if(isMainThread){
					myContainerView.invalidate();
				}else{
					myContainerView.postInvalidate();
				}
			}
		}
	}
	
	//从左到右绘制各位数字
	public void DrawMe(Canvas canvas){
		if(hasInit){
			try{
				if(mPaint == null){
					mPaint = new Paint();
				}
				
				if(mDstRect == null){
					mDstRect = new RectF();
				}
				
				// A value of -1 follows the global anti-alias switch; otherwise 1 turns smoothing
				// on and any other value turns it off.
				if(DrawController.IsNumberClipAntiAlias == -1){
					mPaint.setAntiAlias(DrawController.IsAntiAlias);
					mPaint.setFilterBitmap(DrawController.IsAntiAlias);
				}else{
					mPaint.setAntiAlias(DrawController.IsNumberClipAntiAlias == 1);
					mPaint.setFilterBitmap(DrawController.IsNumberClipAntiAlias == 1);
				}
				
				int num = curNum;
				float x = imgX;
				// Index 0 is the least significant digit, so starting at the top index draws the
				// highest digit first.
				for(int i = ControlTools.getIntLen(num) - 1; i >= 0; i--){
					ControlBmp cBmp = numImgs[ControlTools.getIntInt(num, i)];
					mDstRect.set(x, imgY, x + cBmp.GetW(), imgY + cBmp.GetH());
					canvas.drawBitmap(cBmp.GetBmp(), cBmp.GetSrcRect(), mDstRect, mPaint);
					x += cBmp.GetW();
				}
			}catch(Exception e){}
		}
	}
	
	public void Close(boolean forceClose){
		DrawController.LogoutNView(this);
		if(forceClose){
			DrawController.LogoutDrawMeCtl(this);
		}
	}
}
