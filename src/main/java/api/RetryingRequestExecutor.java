package api;

import dev.failsafe.RetryPolicy;
import dev.failsafe.okhttp.FailsafeCall;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.time.Duration;

import javax.inject.Inject;

/*
 * Wraps calls of the given client in a policy that retries on IOException, waiting from 1 up to 10 seconds between attempts.
 */
public final class RetryingRequestExecutor {
    public final OkHttpClient httpClient;

    @Inject
    public RetryingRequestExecutor(OkHttpClient httpClient) {
        Intrinsics.checkNotNullParameter(httpClient, "httpClient");
        this.httpClient = httpClient;
    }

    public final FailsafeCall execute(Request request) {
        Intrinsics.checkNotNullParameter(request, "request");

        // Only IOException is retried, at most 4 times. The delay starts at 1 second and doubles
        // up to 10 seconds; Failsafe itself checks that the delay is positive and below maxDelay.
        RetryPolicy<Response> retryPolicy = RetryPolicy.<Response>builder()
                .handle(IOException.class)
                .withMaxRetries(4)
                .withBackoff(Duration.ofSeconds(1L), Duration.ofSeconds(10L), 2.0)
                .build();

        // Nothing is sent in this method; the call is handed to the returned wrapper.
        Call call = this.httpClient.newCall(request);

        return FailsafeCall.with(retryPolicy).compose(call);
    }


}
