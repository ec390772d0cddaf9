package com.spark.http;

/**
 * 字符串结果的HTTP回调, 均在主线程执行: onStart, onSuccess或onFailure, 最后onFinish.
 */
public abstract class AbStringHttpResponseListener {

	/** 请求开始 */
	public abstract void onStart();

	/** 请求结束(成功或失败后都会调用) */
	public abstract void onFinish();

	/** 请求成功, content为响应内容 */
	public abstract void onSuccess(int statusCode, String content);

	/** 请求失败, content为可显示的错误信息 */
	public abstract void onFailure(int statusCode, String content, Throwable error);
}
