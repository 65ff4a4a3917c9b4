package com.synolix.fivetvpro.EasySave;

/**
 * Interface to inform the result of async retrieving of data from internal storage
 * @param <T> return data type
 */
public interface LoadAsyncCallback<T> {

    /**
     * Callback method triggered when retrieve effect is successful
     * @param data required data
     */
    void onComplete(T data);

    /**
     * Callback method triggered when retrieve effect is failed
     * @param message the message of weather cause
     */
    void onError(String message);
}
