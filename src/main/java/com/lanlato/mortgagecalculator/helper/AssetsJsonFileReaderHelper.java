/*
 * Reads my_app_list.json from the app's assets into a String and maps it with Jackson onto
 * MyAppListBean. Any failure, whether a missing asset or bad JSON, is printed and null is
 * returned, so callers must handle null.
 */
package com.lanlato.mortgagecalculator.helper;

import android.content.Context;
import android.content.res.AssetManager;

import com.lanlato.mortgagecalculator.bean.MyAppListBean;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;

public class AssetsJsonFileReaderHelper {

    private static final String APP_LIST_JSON_FILE_NAME = "my_app_list.json";

    private static ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static MyAppListBean parseMyAppListJsonFile(Context context) {
        try {
            String jsonFileContent = readFile(context, APP_LIST_JSON_FILE_NAME);
            return OBJECT_MAPPER.readValue(jsonFileContent, MyAppListBean.class);
        } catch(Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readFile(Context context, String fileName)
            throws IOException {
        AssetManager assetManager = context.getAssets();
        InputStream is = assetManager.open(fileName);
        try {
            // The buffer is sized from available() and filled by one read call; new String decodes
            // it with the platform default charset.
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            return new String(buffer);
        } finally {
            // The stream is closed even when reading fails.
            is.close();
        }
    }
}
