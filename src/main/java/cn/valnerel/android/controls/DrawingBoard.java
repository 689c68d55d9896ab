/*
 * Offscreen drawing surface. Callers draw into a bitmap through GetCanvas, then call ExecDraw to
 * ask for a repaint, and the view's draw pass calls DrawMe to copy the bitmap at imgX, imgY. The
 * constructor adds the board to the view's draw list, while InitIt creates the bitmap once and
 * binds the view.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 画板：App通过Canvas在Bitmap上绘图，再显示到View上
 */
public class DrawingBoard {
	public int imgX = 0;
	public int imgY = 0;
	/*坐标固定*/
	public boolean isFixedXY = false;
	/*修改此消息是否执行myContainerView.invalidate()，当且仅当在VerticalSync状态下有效*/
	public boolean needReDraw = false;
	public View myContainerView = null;
	public Context theContext = null;
	private Bitmap bmp = null;
	private Canvas bmpCanvas = null;
	private boolean regDCtl = false;
	
	public DrawingBoard(View v){
		if(v != null){
			theContext = v.getContext();
			DrawController.RegDrawObject(v, this);
		}
	}
	
	public boolean InitIt(View v, int width, int height){
		// A second InitIt is refused, so the canvas always wraps the first bitmap.
		if(bmp != null || v == null){
			return false;
		}
		
		try{
			bmp = DrawController.CreateBmp(width, height, Bitmap.Config.ARGB_8888);
			bmpCanvas = new Canvas(bmp);
			myContainerView = v;
			return true;
		}catch(Exception e){
			return false;
		}
	}
	
	public Canvas GetCanvas(){
		return bmpCanvas;
	}
	
	public void ExecDraw(){
		ExecDraw(true);
	}
	
	//显示已绘制的内容
	public void ExecDraw(boolean isMainThread){
		if(DrawController.IsVerticalSync){
			// The board joins the controller loop only once; later calls just raise needReDraw.
			if(!regDCtl){
				regDCtl = true;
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
	
	public void DrawMe(Canvas canvas){
		try{
			if(bmp != null){
				canvas.drawBitmap(bmp, imgX, imgY, null);
			}
		}catch(Exception e){}
	}
	
	public void Close(boolean forceClose){
		DrawController.LogoutDView(this);
		if(forceClose){
			DrawController.LogoutDrawMeCtl(this);
		}
	}
}
