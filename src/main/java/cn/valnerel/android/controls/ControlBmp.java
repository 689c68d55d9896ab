/*
 * Describes one drawable frame: a shared decoded image, the pixel rectangle taken from it, and the
 * factor that turns source pixels into display size. Every constructor ends in the GBitmap one,
 * which starts with the whole image as the source rectangle.
 */
package cn.valnerel.android.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * 一帧图片：GBitmap中的源矩形及显示缩放系数
 */
public class ControlBmp {
	private GBitmap gBmp;
	private Rect srcRect;
	private float scale;
	
	public ControlBmp(Context context, String imgPath, boolean isScale){
		this(DrawController.DecodeBmp(context, imgPath), isScale);
	}
	
	/**
	 * 横向排列图片中的第index帧；width、height为0时取图片高度(正方形帧)
	 */
	public ControlBmp(Context context, String imgPath, int index, int width, int height, boolean isScale){
		this(DrawController.DecodeBmp(context, imgPath), isScale);
		if(height == 0){
			height = srcRect.height();
		}
		if(width == 0){
			width = height;
		}
		// Example: index 2 with width and height 0 on a 20 px high strip gives height 20 and width
		// 20, so the source rect is (40,0)-(60,20).
		srcRect.set(index * width, 0, index * width + width, height);
	}
	
	public ControlBmp(GBitmap gBmp, boolean isScale){
		this.gBmp = gBmp;
		scale = isScale ? gBmp.GetScale() : 1f;
		srcRect = new Rect(0, 0, gBmp.GetBmp().getWidth(), gBmp.GetBmp().getHeight());
	}
	
	public Bitmap GetBmp(){
		return gBmp.GetBmp();
	}
	
	public Rect GetSrcRect(){
		return srcRect;
	}
	
	public float GetScale(){
		return scale;
	}
	
	public float GetW(){
		return srcRect.width() * scale;
	}
	
	public float GetH(){
		return srcRect.height() * scale;
	}
	
	/**
	 * 修改源矩形(源图片像素)；isFixedScale为true时保持缩放系数，否则保持显示宽度
	 */
	public void SetSrcRect(int x, int y, int width, int height, boolean isFixedScale){
		if(!isFixedScale && width > 0){
			// GetW still uses the old rectangle here. For example, old width 40 at scale 0.5 shows
			// 20 px, and a new width of 10 makes the scale 2, so 20 px are still shown.
			scale = GetW() / width;
		}
		srcRect.set(x, y, x + width, y + height);
	}
	
	//仅释放引用，GBitmap由DrawController缓存共享，不在此回收
	public void Close(){
		gBmp = null;
		srcRect = null;
	}
}
