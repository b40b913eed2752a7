/*
 * Base callback holding a cancel flag and an overridable afterReq(Task) hook that does nothing by
 * default.
 */
package com.pelnerel.suyuan.network;

public abstract class HttpCallback {

	private boolean isCanceled;
	
	public boolean isCanceled() {
		return isCanceled;
	}

	/**
	 * 取消任务
	 */
	public void cancel() {
		isCanceled = true;
	}
	
	public void afterReq(Task task) {

	}

}
