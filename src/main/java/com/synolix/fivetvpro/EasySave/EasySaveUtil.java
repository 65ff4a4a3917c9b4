package com.synolix.fivetvpro.EasySave;

import android.content.Context;

import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * class EasySaveUtil which used to write and read file in internal storage
 */
class EasySaveUtil {

    /**
     * Function to store data in internal storage
     * @param tag name of the stored file
     * @param data data to be save
     * @param context application contest
     * @return return true if data successfully save
     */
    static boolean saveData(String tag, Object data, Context context) {
        // The object is turned into JSON first, so only the JSON string is written to the file and
        // the object's type does not need to be Serializable.
        Gson gson = new Gson();
        String jsonData = gson.toJson(data);
        return writeObject(context, tag, jsonData);
    }

    /**
     * Function to retrieve data from file in internal storage
     * @param tag name of the stored file
     * @param context application context
     * @return return required data
     */
    static String retrieveData(String tag, Context context) {
        // If the read fails, readObject returns null and String.valueOf turns it into the
        // four-character string "null", never into a null reference.
        return String.valueOf(readObject(context, tag));
    }

    /**
     * Function to write data to file in internal storage
     * @param context application context
     * @param key name of the file
     * @param jsonData the data to be save in file
     * @return return true if data successfully written to file
     */
    private static boolean writeObject(Context context, String key, String jsonData) {
        try {
            // MODE_PRIVATE replaces any earlier file with the same key, so each save overwrites
            // the previous one.
            FileOutputStream fos = context.openFileOutput(key, Context.MODE_PRIVATE);
            try {
                ObjectOutputStream os = new ObjectOutputStream(fos);
                // The JSON is stored as a serialized Java String, not as plain text, so it has to be
                // read back through ObjectInputStream.
                os.writeObject(jsonData);
                os.close();
            } finally {
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    /**
     * Function to read data from file in internal storage
     * @param context application context
     * @param key name of the file
     * @return required data
     */
    private static Object readObject(Context context, String key) {
        try {
            FileInputStream fis = context.openFileInput(key);
            try {
                ObjectInputStream is = new ObjectInputStream(fis);
                // A missing file, a corrupt stream or a wrong class all end up returning null.
                return is.readObject();
            } finally {
                fis.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
