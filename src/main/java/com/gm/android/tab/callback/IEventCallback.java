package com.gm.android.tab.callback;

/**
 * 事件回调接口
 */
public interface IEventCallback {
	
	/**
	 * 成功 回调
	 */
	public void success();
	
	/**
	 * 失败 回调
	 */
	public void failure();
	
	/**
	 * 异常  回调
	 */
	public void abnormal();
	

}
