/*
 * Runs one saveModel call on the given EasySave off the main thread, then reports to the
 * SaveAsyncCallback on the main thread, returning the same data object on success.
 */
package com.synolix.fivetvpro.EasySave;

import android.os.AsyncTask;

class SaveAsync<T> extends AsyncTask<Void, Void, Boolean> {

    private final EasySave mEasySave;
    private final T mData;
    private final String mTag;
    private final SaveAsyncCallback<T> mSaveListener;

    SaveAsync(EasySave easySave, T data, String tag, SaveAsyncCallback<T> saveListener) {
        mEasySave = easySave;
        mData = data;
        mTag = tag;
        mSaveListener = saveListener;
    }

    @Override
    protected Boolean doInBackground(Void... params) {

        // Any exception from saveModel becomes false, so the listener gets onError instead of the
        // worker thread failing.
        try {
            mEasySave.saveModel(mTag, mData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    @Override
    protected void onPostExecute(Boolean isSuccess) {
        super.onPostExecute(isSuccess);

        if (isSuccess) {
            mSaveListener.onComplete(mData);
        } else {
            mSaveListener.onError("Error saving data");
        }
    }
}
