package com.zennovio;

/**
 * 滚动条通知事件
 *
 */
public interface OnWheelScrollListener {
	/**
	 * 滚动开始时调用回调的方法
	 * @param wheel the wheel view
	 */
	void onScrollingStarted(WheelView wheel);
	
	/**
	 * 滚轮滚动完成时调用回调的方法
	 * @param wheel the wheel view
	 */
	void onScrollingFinished(WheelView wheel);
}
