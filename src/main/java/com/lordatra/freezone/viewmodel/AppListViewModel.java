/*
 * Exposes the app list as LiveData obtained from RetrofitRequest. The request is made once, in the
 * constructor, so observers that survive configuration changes share the same LiveData instead of
 * starting new requests.
 */
package com.lordatra.freezone.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import com.lordatra.freezone.network.RetrofitRequest;
import com.lordatra.freezone.model.AppModel;

import java.util.List;

public class AppListViewModel extends AndroidViewModel {

    private final LiveData<List<AppModel>> apps;

    public AppListViewModel(@NonNull Application application) {
        super(application);
        apps = RetrofitRequest.getInstance().getAppList();
    }

    public final LiveData<List<AppModel>> getApps() {
        return apps;
    }
}
