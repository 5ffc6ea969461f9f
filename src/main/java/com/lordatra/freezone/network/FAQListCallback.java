package com.lordatra.freezone.network;

import android.util.Log;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link Callback} that logs the FAQ list response and posts the result
 * on a {@link MutableLiveData}.
 */
public final class FAQListCallback implements Callback<List<FAQModel>> {

    /**
     * The LiveData instance to post the fetched data on.
     * @see MutableLiveData
     */
    private MutableLiveData liveData;

    public FAQListCallback(MutableLiveData liveData) {
        this.liveData = liveData;
    }

    /**
     * Called only after RetryCallback has used up its retries.
     */
    @Override
    public final void onFailure(Call call, Throwable e) {
        Log.i(RetrofitRequest.getTag(), "onFailure: " + e.getMessage());

        // Post a null instance in case of failure.
        liveData.setValue(null);
    }

    @Override
    public final void onResponse(Call<List<FAQModel>> call,
                                 Response<List<FAQModel>> response) {

        Log.i(RetrofitRequest.getTag(), "getFAQList Response : \n" +
                "code:" + response.code() + "\n" +
                "Message: " + response.message() + "\n" +
                "isSuccessful: " + response.isSuccessful());

        // On success, body() is assumed non-null; a null body would throw at size().
        if (response.isSuccessful()) {
            List<FAQModel> faqList = response.body();

            RetrofitRequest.getTag();
            faqList.size();

            for(FAQModel model : faqList) {
                RetrofitRequest.getTag();
                model.getTopic();
                model.getDescription();
            }
            // Uses setValue, so this must run on the main thread, as Retrofit callbacks do on
            // Android.
            liveData.setValue(response.body());
        } else {
            liveData.setValue(null);
        }
    }

}
