package com.lordatra.freezone.network;

import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A Retrofit callback which enables {@link Call} execution retry
 * in case of failure.
 * @param <T> Type returned by Retrofit {@link Call} execution.
 */
public abstract class RetryCallback<T> implements Callback<T> {

    /**
     * The {@link Call} instance.
     * @see Call
     */
    private final Call<T> call;

    /**
     * Maximum number of re-attempts for failed operation.
     */
    private int maxRetries = 3;

    /**
     * Number of attempt to retry the operation.
     */
    private int retryCount = 0;

    /**
     * Holds the passed {@link Call} instance and sets the maximum retry attempts
     * for the {@link Call} to 3.
     * @param call The {@link Call} whose execution needs to be retried
     * on failure.
     *
     */
    public RetryCallback(Call<T> call) {
        this.call = call;
        this.maxRetries = 3;
    }

    /**
     * Called when the {@link Call} fails.
     * If the maximum allowed retries are not yet used up, a clone of the
     * original {@link Call} is enqueued again; otherwise
     * {@link #onRetriesExhausted(Call, Throwable)} is called.
     * @param call The current failed {@link Call}.
     * @param throwable Exception due to failed operation.
     * @see Call#enqueue(Callback)
     */
    @Override
    public void onFailure(Call<T> call, Throwable throwable) {
        if (throwable.getMessage() != null) {
            throwable.getMessage();
        }

        // Post-increment: with maxRetries 3 the call runs four times in total, the first attempt
        // and three clones, before giving up.
        if (retryCount++ < maxRetries) {
            Log.i("[dmi]DmRetryCallback", "Retrying API Call" +
                    " -  (" + retryCount + " / " + maxRetries + ")");
            // retry the call
            this.call.clone().enqueue(this);
        }

        else {
            onRetriesExhausted(call, throwable);
        }

    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Error responses share the retry counter with failures, so mixed errors still stop after
        // three retries.
        if (!ChatMessage.isSuccessful(response)) {
            if (retryCount++ < maxRetries) {
                Log.i("[dmi]DmRetryCallback", "Retrying API Call" +
                        " -  (" + retryCount + " / " + maxRetries + ")");
                // retry the call
                this.call.clone().enqueue(this);
            }
            else {
                // Retries are used up, so the last error response is passed on as final.
                onFinalResponse(call, response);
            }
        }
        else {
            onFinalResponse(call, response);
        }

    }

    public void onRetriesExhausted(Call<T> call, Throwable throwable) {

    }

    public void onFinalResponse(Call<T> call, Response<T> response) {

    }
}
