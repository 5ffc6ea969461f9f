/*
 * Fetches the FAQ and app lists over Retrofit and hands each result back as LiveData. A
 * process-wide instance lazily builds one ApiService. Each public getter makes a new
 * MutableLiveData, starts an asynchronous request through fetch and returns the LiveData at once.
 * That LiveData stays empty until the list callback sets the body or null.
 */
package com.lordatra.freezone.network;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.FreeZoneEngine;
import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public final class RetrofitRequest {

    private static RetrofitRequest INSTANCE = null;
    private ApiService service;
    private static String TAG = "[dmi]RetrofitRequest";

    private RetrofitRequest() { }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public synchronized static RetrofitRequest getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new RetrofitRequest();
        }

        return INSTANCE;
    }

    private ApiService getService() {
        if (service == null) {

            // Retrofit requires a base URL even though each request passes its full address
            // through @Url.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://service.example/api/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();

            this.service = retrofit.create(ApiService.class);
        }

        return service;
    }

    public static String getTag() {
        return TAG;
    }

    public final LiveData<List<FAQModel>> getFaqList() {

        MutableLiveData<List<FAQModel>> serverResponse = new MutableLiveData<>();

        fetch(RequestType.GET_FAQ_LIST, new FAQListCallback(serverResponse));

        return serverResponse;
    }

    public final LiveData<List<AppModel>> getAppList() {

        MutableLiveData<List<AppModel>> serverResponse = new MutableLiveData<>();

        fetch(RequestType.GET_APP_LIST, new AppListCallback(serverResponse));

        return serverResponse;
    }

    private void fetch(final RequestType type, final Callback callback) {
        FreeZoneEngine freeZone = FreeZoneEngine.getInstance();

        switch (type) {
            case GET_FAQ_LIST:
                String faqUrl = "https://service.example/api/" + freeZone.getWebPackage() + ".faq";
                faqUrl = freeZone.resolveUrl(faqUrl);

                Call faqCall = getService()
                        .getFaqs(freeZone.getWebPackage(), faqUrl);

                // CallbackWrapper clones and re-enqueues the call up to three times on failure
                // before the list callback hears of it.
                faqCall.enqueue(new CallbackWrapper(faqCall, callback));
                break;

            case GET_APP_LIST:
                String webLaunchLink = freeZone.getWebPackage();

                // A non-empty last URL replaces the web package in both the address and the
                // header.
                if(!TextUtils.isEmpty(freeZone.getLastUrl())) {
                    webLaunchLink = freeZone.getLastUrl();
                }

                String appUrl = "https://service.example/api/" + webLaunchLink;
                Call appCall = getService()
                        .getApps(webLaunchLink, appUrl);

                appCall.enqueue(new CallbackWrapper(appCall, callback));
                break;

        }
    }

    public enum RequestType {
        // Fetch the list of available apps
        GET_APP_LIST,

        // Fetch the faq list
        GET_FAQ_LIST
    }

}
