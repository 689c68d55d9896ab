/*
 * Draws one line of text on a view's canvas at imgX, imgY. SetText stores the string and asks for
 * a repaint. With vertical sync on, this goes through the controller loop; otherwise the view is
 * invalidated directly. The view's draw pass then calls DrawMe. Unlike the other drawers, this
 * constructor also binds the container view.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * 文字绘图器：在View上绘制一行文字
 */
public class TextDrawer {
	public int imgX = 0;
	public int imgY = 0;
	public int textColor = Color.BLACK;
	//设计模式(640宽)下的文字大小
	public float textSize = 24;
	/*坐标固定*/
	public boolean isFixedXY = false;
	/*修改此消息是否执行myContainerView.invalidate()，当且仅当在VerticalSync状态下有效*/
	public boolean needReDraw = false;
	public View myContainerView = null;
	public Context theContext = null;
	private String text = null;
	private boolean regTCtl = false;
	private Paint mPaint = null;
	
	public TextDrawer(View v){
		if(v != null){
			theContext = v.getContext();
			myContainerView = v;
			DrawController.RegDrawObject(v, this);
		}
	}
	
	public void SetText(String text){
		SetText(text, true);
	}
	
	public void SetText(String text, boolean isMainThread){
		this.text = text;
		RunThisInvalidate(isMainThread);
	}
	
	private void RunThisInvalidate(boolean isMainThread){
		if(DrawController.IsVerticalSync){
			// The drawer joins the loop only once; later updates just set needReDraw.
			if(!regTCtl){
				regTCtl = true;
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
	
	//以imgX,imgY为左上角绘制文字
	public void DrawMe(Canvas canvas){
		try{
			if(text != null){
				if(mPaint == null){
					mPaint = new Paint();
				}
				
				if(DrawController.IsTextDrawerAntiAlias == -1){
					mPaint.setAntiAlias(DrawController.IsAntiAlias);
				}else{
					mPaint.setAntiAlias(DrawController.IsTextDrawerAntiAlias == 1);
				}
				mPaint.setColor(textColor);
				// The size is given for the 640-wide design and is scaled to the display.
				mPaint.setTextSize(textSize * ControlTools.GetSysScale());
				// Ascent is negative, so subtracting it moves the baseline down and puts imgY at
				// the top of the text, not at its baseline.
				canvas.drawText(text, imgX, imgY - mPaint.ascent(), mPaint);
			}
		}catch(Exception e){}
	}
	
	public void Close(boolean forceClose){
		DrawController.LogoutTView(this);
		if(forceClose){
			DrawController.LogoutDrawMeCtl(this);
		}
	}
}
