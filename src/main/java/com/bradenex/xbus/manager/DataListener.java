/*
 * Callback pair reporting either a loaded result or a failure with code and message.
 */
package com.bradenex.xbus.manager;

/**
 * 数据成功、失败接口
 *
 * @param <T> 成功时返回的对象
 */
public interface DataListener<T> {
    public void onSuccess(T data);
    public void onFailure(Throwable e, int errorNo, String strMsg);
}
