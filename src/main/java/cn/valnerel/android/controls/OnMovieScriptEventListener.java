/*
 * Called back when a clip finishes a movie-script step.
 */
package cn.valnerel.android.controls;

/**
 * 影片脚本执行结束事件监听器
 */
public interface OnMovieScriptEventListener {
	void onExecMovieScriptOver(MovieClip mc, int msIndex);
}
