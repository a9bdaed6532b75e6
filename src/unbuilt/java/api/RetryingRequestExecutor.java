package api;

import a8.m_2;
import a8.n_2;
import a8.o_2;
import a8.p_2;
import a8.q_2;

import g9.u_2;
import g9.w_2;
import g9.z_2;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import s8.l_2;

/*
 * Wraps calls of the given client in a policy that retries on IOException, waiting from 1 up to 10 seconds between attempts.
 */
public final class RetryingRequestExecutor implements l_2<w_2, e8.b_2> {
    public final u_2 httpClient;

    public RetryingRequestExecutor(u_2 httpClient) {
        t8.j_2.e("httpClient", httpClient);
        this.httpClient = httpClient;
    }

    @Override
    public final e8.b_2 k(w_2 request) {
        t8.j_2.e("request", request);

        // The builder's config is reached below through several casts; every cast refers to the
        // same config object.
        n_2 retryBuilder = new p_2();
        List list = Arrays.asList(IOException.class);

        p5.b_2.Y("exceptions", list);

        p5.b_2.Q(!list.isEmpty(), "exceptions cannot be empty");

        Object config = retryBuilder.a;

        a8.j_2 failureConfig = (a8.j_2) (o_2) config;
        failureConfig.p = true;
        // The list holds only IOException and cannot be empty, as checked just above.
        failureConfig.q.add(new a8.h_2(list));

        ((q_2) (o_2) config).C = 4;

        Duration delay = Duration.ofSeconds(1L);
        Duration maxDelay = Duration.ofSeconds(10L);

        p5.b_2.Y("delay", delay);
        p5.b_2.Y("maxDelay", maxDelay);

        Duration delayDuration = d8.b_2.a(delay);
        Duration maxDelayDuration = d8.b_2.a(maxDelay);

        // Each check runs before the delays are stored. The delay must be positive, below any
        // maxDuration already set, no smaller than any jitter already set, and below maxDelay.
        p5.b_2.Q(!delayDuration.isNegative() && !delayDuration.isZero(), "The delay must be > 0");

        q_2 retryConfig = (q_2) (o_2) config;

        int i = 1;
        boolean belowMaxDuration = retryConfig.B == null || delayDuration.toNanos() < retryConfig.B.toNanos();
        Duration jitter = retryConfig.z;

        Object[] noArgs = new Object[0];

        if (!belowMaxDuration) {
            throw new IllegalStateException(String.format("delay must be < the maxDuration", noArgs).toString());
        }

        boolean notBelowJitter = jitter == null || delayDuration.toNanos() >= jitter.toNanos();

        Object[] noArgs2 = new Object[0];
        if (!notBelowJitter) {
            throw new IllegalStateException(String.format("delay must be >= the jitter duration", noArgs2).toString());
        }

        p5.b_2.Q(delayDuration.toNanos() < maxDelayDuration.toNanos(), "delay must be < the maxDelay");

        retryConfig.r = delayDuration;
        retryConfig.y = maxDelayDuration;

        ((q_2) (o_2) config).x = 2.0;
        ((q_2) (o_2) config).v = null;
        ((q_2) (o_2) config).w = null;

        q_2 builtConfig = (q_2) (o_2) config;
        q_2 configCopy = new q_2<>(builtConfig);

        c8.b_2 retryPolicy = new c8.b_2(configCopy);

        // Nothing is sent in this method; the call is handed to the returned wrapper.
        l9.g_2 call = this.httpClient.a(request);
        m_2[] morePolicies = (m_2[]) new c8.b_2[0];

        // morePolicies is empty, so the length is 1 and the list holds only the retry policy.
        int length = morePolicies.length + i;

        ArrayList arrayList = new ArrayList(length);
        arrayList.add(retryPolicy);

        Collections.addAll(arrayList, morePolicies);
        a8.g_2<z_2> policyExecutor = new a8.g_2<>(arrayList);
        e8.b_2 retryingCall = new e8.b_2(policyExecutor, call);

        return retryingCall;
    }


}
