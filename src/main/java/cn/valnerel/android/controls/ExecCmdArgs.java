/*
 * Holds command arguments for reuse: isBusy marks a slot that is taken, and Clear frees it for the
 * next request.
 */
package cn.valnerel.android.controls;

/**
 * 命令执行参数(由ControlTools.GetMsg复用分配)
 */
public class ExecCmdArgs {
	public int Arg1;
	public int Arg2;
	public Object Obj;
	public boolean isBusy;
	
	public ExecCmdArgs(int arg1, int arg2, Object obj){
		Arg1 = arg1;
		Arg2 = arg2;
		Obj = obj;
		isBusy = true;
	}
	
	//清空参数，释放以便复用
	public void Clear(){
		Arg1 = 0;
		Arg2 = 0;
		Obj = null;
		isBusy = false;
	}
}
