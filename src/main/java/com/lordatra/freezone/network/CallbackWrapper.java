/*
 * Adapts a plain Retrofit callback to RetryCallback. The wrapped callback sees only the outcome
 * left after retries: a failure once retries run out, or the final response.
 */
package com.lordatra.freezone.network;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CallbackWrapper extends RetryCallback {

    private Callback callback;

    public CallbackWrapper(Call call, Callback callback) {
        super(call);
        this.callback = callback;
    }

    @Override
    public final void onRetriesExhausted(Call call, Throwable throwable) {
        callback.onFailure(call, throwable);
    }

    @Override
    public final void onFinalResponse(Call call, Response response) {
        callback.onResponse(call, response);
    }

}
