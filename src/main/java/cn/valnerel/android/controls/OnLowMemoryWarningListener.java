/*
 * Called back when a low-memory condition is found.
 */
package cn.valnerel.android.controls;

/**
 * 内存不足告警监听器
 */
public interface OnLowMemoryWarningListener {
	void onLowMemoryWarning();
}
