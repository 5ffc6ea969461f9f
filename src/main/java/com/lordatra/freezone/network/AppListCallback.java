package com.lordatra.freezone.network;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.AppModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Callback} that logs the app list response and posts the result
 * on a {@link MutableLiveData}.
 */
public final class AppListCallback implements Callback<List<AppModel>> {

    /**
     * The LiveData instance to post the fetched data on.
     * @see MutableLiveData
     */
    private MutableLiveData liveData;

    public AppListCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    /**
     * Reached once retries are exhausted; observers then get null.
     */
    @Override
    public final void onFailure(Call call, Throwable e) {
        Log.i(RetrofitRequest.getTag(), "onFailure: " + e.getMessage());

        // Post a null instance in case of failure.
        liveData.setValue(null);

    }

    @Override
    public final void onResponse(Call<List<AppModel>> call,
                                 Response<List<AppModel>> response) {

        Log.i(RetrofitRequest.getTag(), "getAppList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful());

        // A null body on success would throw here before any value is posted.
        if (response.isSuccessful()) {
            List<AppModel> list = response.body();

            RetrofitRequest.getTag();
            list.size();

            for(AppModel app : list) {
                RetrofitRequest.getTag();
                app.getAppId();
                app.getAppIdOrg();
                app.getName();
                app.getImageLink();
                app.getStoreLink();
                app.getCategory();
            }
        }

        // Observers always get a value: the body on success, otherwise null.
        liveData.setValue(response.isSuccessful() ? response.body() : null);
    }

}
