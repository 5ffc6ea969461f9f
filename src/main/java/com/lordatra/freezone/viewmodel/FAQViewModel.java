package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.lordatra.freezone.network.RetrofitRequest;

/**
 * Only starts the FAQ request on creation; its result is not kept here.
 */
public class FAQViewModel extends AndroidViewModel {

    public FAQViewModel(@NonNull Application application) {
        super(application);
        RetrofitRequest.getInstance().getFaqList();
    }
}
