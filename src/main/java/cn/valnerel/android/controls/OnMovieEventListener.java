/*
 * Callbacks for a clip that finishes playing or finishes a move.
 */
package cn.valnerel.android.controls;

/**
 * 影片片段播放、移动结束事件监听器
 */
public interface OnMovieEventListener {
	void onPlayOver(MovieClip mc, int frame);
	
	void onMoveOver(MovieClip mc, int move);
}
