/*
 * Retrofit interface for two GET requests; each takes its full address through @Url and sends the
 * app id in the "x-dmi-app" header.
 */
package com.lordatra.freezone.network;

import com.lordatra.freezone.model.AppModel;
import com.lordatra.freezone.model.FAQModel;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

public interface ApiService {

    @GET
    Call<List<FAQModel>> getFaqs(@Header("x-dmi-app") String appId, @Url String faqUrl);

    @GET
    Call<List<AppModel>> getApps(@Header("x-dmi-app") String appId, @Url String appListUrl);

}
