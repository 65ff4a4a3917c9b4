package com.synolix.fivetvpro.EasySave;

import android.content.Context;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Saves lists and objects as JSON files in the app's internal storage, through EasySaveUtil. */
public class EasySave {
    private final Context context;

    public EasySave(Context context) {
        this.context = context;
    }

    public <T> void saveList(String key, List<T> list) {
        EasySaveUtil.saveData(key, list, context);
    }

    /** The list saved under key, or an empty list when none was saved. */
    public <T> List<T> retrieveList(String key, Class<T[]> arrayClass) {
        T[] items = new Gson().fromJson(EasySaveUtil.retrieveData(key, context), arrayClass);
        if (items == null) {
            return new ArrayList<T>();
        }
        return new ArrayList<T>(Arrays.asList(items));
    }

    public void saveModel(String tag, Object data) {
        EasySaveUtil.saveData(tag, data, context);
    }
}
