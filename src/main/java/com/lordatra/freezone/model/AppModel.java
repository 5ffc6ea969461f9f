package com.lordatra.freezone.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * App card entry of the FreeZone catalogue, filled by Gson from the app list and the cache.
 */
public class AppModel {
    @SerializedName("appId")
    @Expose
    private String appId;
    @SerializedName("appIdOrg")
    @Expose
    private String appIdOrg;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("imageLink")
    @Expose
    private String imageLink;
    @SerializedName("storeLink")
    @Expose
    private String storeLink;
    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("webLink")
    @Expose
    private String webLink;
    @SerializedName("extraServices")
    @Expose
    private List<String> extraServices = new ArrayList<String>();
    @SerializedName("gmsServiceDisable")
    @Expose
    private boolean gmsServiceDisable;
    @SerializedName("fupLimit")
    @Expose
    private String fupLimit;
    @SerializedName("fupType")
    @Expose
    private String fupType;
    @SerializedName("assetTitle")
    @Expose
    private String assetTitle;
    @SerializedName("assetTiming")
    @Expose
    private String assetTiming;

    public AppModel() {
    }

    public final String getAppId() {
        return appId;
    }

    public final String getAppIdOrg() {
        return appIdOrg;
    }

    public final String getName() {
        return name;
    }

    public final String getImageLink() {
        return imageLink;
    }

    public final String getStoreLink() {
        return storeLink;
    }

    public final String getCategory() {
        return category;
    }

    public final String getType() {
        return type;
    }

    public final String getWebLink() {
        return webLink;
    }

    public final List<String> getExtraServices() {
        return extraServices;
    }

    public final boolean isGmsServiceDisable() {
        return gmsServiceDisable;
    }

    public final String getFupLimit() {
        return fupLimit;
    }

    public final String getFupType() {
        return fupType;
    }

    public final String getAssetTitle() {
        return assetTitle;
    }

    public final String getAssetTiming() {
        return assetTiming;
    }
}
