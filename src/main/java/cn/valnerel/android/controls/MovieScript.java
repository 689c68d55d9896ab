package cn.valnerel.android.controls;

import java.util.ArrayList;

/**
 * 影片脚本的一步
 * Type:0停止,1播放并移动,2仅播放,3仅移动
 * EndType:1播放和移动都结束,2播放结束,3移动结束
 * PlayType:1 Play单次,2 Play循环,3 GotoAndStop,4 GotoAndPlay单次,5 GotoAndPlay循环,6 GotoAndPlayTo单次,7 GotoAndPlayTo循环
 * MoveType:1 MoveScripts单次,2 MoveScripts循环,3 移动到MoveX,MoveY,4 从MoveX,MoveY移动到MoveX2,MoveY2
 */
public class MovieScript {
	public int Type;
	public int EndType;
	public int PlayType;
	public String Flag;
	public String Flag2;
	public int FrameNum;
	public int FrameNum2;
	public int MoveType;
	public ArrayList<MoveScript> MoveScripts;
	//-1表示使用影片片段的defMoveSpeed
	public int Speed = -1;
	public int MoveX;
	public int MoveY;
	public int MoveX2;
	public int MoveY2;
}
