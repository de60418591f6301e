/*
 * DataListener whose success and failure callbacks do nothing, for subclasses to override
 * selectively.
 */
package com.bradenex.xbus.manager;

public class SimpleDataListener<T> implements DataListener<T> {

    @Override
    public void onSuccess(T data) {

    }

    @Override
    public void onFailure(Throwable error, int errorNo, String strMsg) {

    }

}
