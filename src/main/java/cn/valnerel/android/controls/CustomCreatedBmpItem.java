/*
 * Pairs a bitmap made for drawing with a flag that says whether cleanup should recycle it.
 */
package cn.valnerel.android.controls;

import android.graphics.Bitmap;

/**
 * DrawController.CreateBmp创建的Bitmap及是否需要回收
 */
public class CustomCreatedBmpItem {
	public Bitmap Bmp;
	public boolean NeedRecycle;
	
	public CustomCreatedBmpItem(Bitmap bmp, boolean needRecycle){
		Bmp = bmp;
		NeedRecycle = needRecycle;
	}
}
