/*
 * Owns a decoded bitmap and the scale used to display it, taken from the system scale or from the
 * source density.
 */
package cn.valnerel.android.controls;

import android.graphics.Bitmap;

/**
 * 解码后的Bitmap及其显示缩放系数
 */
public class GBitmap {
	private Bitmap bmp;
	private float scale;
	
	//按设计模式宽度(640)制作的图片
	public GBitmap(Bitmap bmp){
		this.bmp = bmp;
		scale = ControlTools.GetSysScale();
	}
	
	//来自分辨率文件夹(dpi)的图片
	public GBitmap(Bitmap bmp, float dpi){
		this.bmp = bmp;
		scale = ControlTools.GetRelativeScale(dpi);
	}
	
	public Bitmap GetBmp(){
		return bmp;
	}
	
	public float GetScale(){
		return scale;
	}
	
	//回收Bitmap
	public void Close(){
		try{
			// The check makes a repeated Close do nothing.
			if(bmp != null && !bmp.isRecycled()){
				bmp.recycle();
			}
		}catch(Exception e){}
		bmp = null;
	}
}
