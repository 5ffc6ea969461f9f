package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.model.FAQModel;
import com.lordatra.freezone.network.RetrofitRequest;

import java.util.List;

/**
 * Exposes the FAQ list obtained from RetrofitRequest; the request is made once, when the view
 * model is created.
 */
public class FAQViewModel extends AndroidViewModel {

    private final LiveData<List<FAQModel>> faqs;

    public FAQViewModel(@NonNull Application application) {
        super(application);
        faqs = RetrofitRequest.getInstance().getFaqList();
    }

    /**
     * Returns the same LiveData instance for every caller.
     */
    public final LiveData<List<FAQModel>> getFaqs() {
        return faqs;
    }
}
