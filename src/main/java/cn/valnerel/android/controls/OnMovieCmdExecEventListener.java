/*
 * Receives each command a clip runs, with its type and arguments.
 */
package cn.valnerel.android.controls;

/**
 * 影片片段命令执行事件监听器
 */
public interface OnMovieCmdExecEventListener {
	void onExecCurrentMovieCmd(MovieClip mc, int cmdType, int arg1, int arg2, Object obj);
}
