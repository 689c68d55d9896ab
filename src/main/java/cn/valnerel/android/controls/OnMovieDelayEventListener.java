/*
 * Called back when a clip's delay ends, with the frame.
 */
package cn.valnerel.android.controls;

/**
 * 影片片段延时结束事件监听器
 */
public interface OnMovieDelayEventListener {
	void onExecDelayOver(MovieClip mc, int frame);
}
