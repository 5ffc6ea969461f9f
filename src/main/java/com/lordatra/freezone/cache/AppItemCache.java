/*
 * Reads back the stored app list. loadAppItems fetches an encrypted JSON string from shared
 * preferences under "freeZoneAppItems" and decrypts it with the shared AesCipher instance. Gson
 * then parses the plain text into AppModel objects. A missing preference returns an empty list,
 * and a failed decryption is logged and parsed as "[]", which also gives an empty list.
 */
package com.lordatra.freezone.cache;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.smi.sync.AesCipher;
import com.lordatra.smi.util.SharedPreferencesHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class AppItemCache {
    public AppItemCache() {
    }

    public AppItemCache(byte ignored) {
    }

    public static List<AppModel> loadAppItems() {
        List<AppModel> appModels = new ArrayList<AppModel>();
        String appJsonString;
        Gson gson = new Gson();
        AesCipher aesCipher = AesCipher.getInstance();

        appJsonString = SharedPreferencesHelper.getString("freeZoneAppItems", null);
        if (appJsonString != null) {
            String appJsonStringPlain = "";
            // The TypeToken keeps the generic List<AppModel> type, so Gson builds AppModel
            // elements instead of untyped maps.
            Type appListType = new TypeToken<List<AppModel>>() {
            }.getType();
            try {
                appJsonStringPlain = aesCipher.decrypt(appJsonString);
            } catch (Exception exception) {
                exception.printStackTrace();
                // Decryption failure falls back to an empty list.
                appJsonStringPlain = "[]";
            }
            // This parse is outside the try, so JSON that decrypts but is malformed raises Gson's
            // exception to the caller.
            appModels = gson.fromJson(appJsonStringPlain, appListType);
        }
        return appModels;
    }
}
