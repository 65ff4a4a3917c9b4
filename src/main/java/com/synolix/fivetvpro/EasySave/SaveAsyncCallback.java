package com.synolix.fivetvpro.EasySave;

/**
 * Interface to inform the result of async storing of data to internal storage
 * @param <T> return data type
 */
public interface SaveAsyncCallback<T> {

    /**
     * Callback method triggered when save effect is successful
     * @param data required data
     */
    void onComplete(T data);

    /**
     * Callback method triggered when save effect is failed
     * @param message the message of weather cause
     */
    void onError(String message);
}
