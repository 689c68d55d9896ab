/*
 * One step of a move script: the target position, scale, alpha and rotation, and the step's
 * duration.
 */
package cn.valnerel.android.controls;

/**
 * 移动脚本的一步
 */
public class MoveScript {
	public int Duration = DrawController.defMoveDuration;
	public int X;
	public int Y;
	public float Scale = 1;
	public int Alpha = 255;
	public float Degrees;
	public float RotateXPoint;
	public float RotateYPoint;
}
