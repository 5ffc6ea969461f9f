package com.lordatra.freezone.network;

import static org.junit.Assert.assertEquals;

import androidx.lifecycle.MutableLiveData;

import com.lordatra.freezone.model.FAQModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;
import okio.Timeout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@RunWith(RobolectricTestRunner.class)
public class RetryCallbackTest {

    /** A call whose every run (the first and each clone) answers with the next given outcome. */
    private static final class ScriptedCall implements Call<List<FAQModel>> {
        final Iterator<Object> outcomes;
        int runs;

        ScriptedCall(Object... outcomes) {
            this.outcomes = Arrays.asList(outcomes).iterator();
        }

        @SuppressWarnings("unchecked")
        @Override public void enqueue(Callback<List<FAQModel>> callback) {
            runs++;
            Object next = outcomes.next();
            if (next instanceof Throwable) {
                callback.onFailure(this, (Throwable) next);
            } else {
                callback.onResponse(this, (Response<List<FAQModel>>) next);
            }
        }
        @Override public Call<List<FAQModel>> clone() { return this; }
        @Override public Response<List<FAQModel>> execute() { throw new UnsupportedOperationException(); }
        @Override public boolean isExecuted() { return runs > 0; }
        @Override public void cancel() { }
        @Override public boolean isCanceled() { return false; }
        @Override public Request request() { return null; }
        @Override public Timeout timeout() { return Timeout.NONE; }
    }

    private static Response<List<FAQModel>> error(int code) {
        return Response.error(code, ResponseBody.create(MediaType.parse("application/json"), ""));
    }

    /** Runs the call through the wrapper the requests use and returns what the LiveData was given. */
    private static List<Object> run(ScriptedCall call, boolean faq) {
        MutableLiveData<List<FAQModel>> live = new MutableLiveData<>();
        List<Object> posted = new ArrayList<>();
        live.observeForever(posted::add);
        call.enqueue(new CallbackWrapper(call, faq ? new FAQListCallback(live) : new AppListCallback(live)));
        return posted;
    }

    @Test
    public void errorsAndFailuresShareThreeRetriesThenTheFinalOutcomeIsHandedOn() {
        List<FAQModel> body = Collections.singletonList(new FAQModel());
        ScriptedCall recovers = new ScriptedCall(error(500), new IOException("reset"), Response.success(body));
        assertEquals(Collections.singletonList(body), run(recovers, true));
        assertEquals(3, recovers.runs);

        ScriptedCall errors = new ScriptedCall(error(500), error(500), error(404), error(404), Response.success(body));
        assertEquals(Collections.singletonList(null), run(errors, false));
        assertEquals(4, errors.runs);

        ScriptedCall fails = new ScriptedCall(new IOException("a"), error(500), new IOException("b"),
                new IOException("c"), Response.success(body));
        assertEquals(Collections.singletonList(null), run(fails, true));
        assertEquals(4, fails.runs);
    }

    @Test
    public void theFaqAndAppListsGetNullOnAnErrorResponse() {
        List<Object> faq = run(new ScriptedCall(error(500), error(500), error(500), error(500)), true);
        List<Object> apps = run(new ScriptedCall(error(500), error(500), error(500), error(500)), false);
        assertEquals(Collections.singletonList(null), faq);
        assertEquals(Collections.singletonList(null), apps);
    }
}
