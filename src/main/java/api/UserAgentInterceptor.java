package api;

import headers.HeaderPatterns;

import java.io.IOException;

import javax.inject.Inject;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import timber.log.Timber;

public final class UserAgentInterceptor implements Interceptor {
    public final UserAgentProvider userAgentProvider;

    @Inject
    public UserAgentInterceptor(UserAgentProvider userAgentProvider) {

        Intrinsics.checkNotNullParameter(userAgentProvider, "userAgent");
        this.userAgentProvider = userAgentProvider;

    }

    /**
     * Replaces characters in String that aren't allowed in Http Header 'User-Agent' with "?".
     */
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {

        Request request = chain.request();

        // The User-Agent is rebuilt for every request.
        String userAgent = this.userAgentProvider.invoke();
        Intrinsics.checkNotNullParameter(userAgent, "<this>");
        // Each match of the pattern becomes "?", so the header is still sent instead of being
        // rejected. Manufacturer or model names may contain such characters.
        String sanitized = HeaderPatterns.disallowedCharacters.toPattern().matcher(userAgent).replaceAll("?");
        Intrinsics.checkNotNullExpressionValue(sanitized, "nativePattern.matcher(in\u2026).replaceAll(replacement)");

        Timber.v("Adding User-Agent to Http Request '%s', url='%s'", sanitized, request.url());

        Request.Builder builder = request.newBuilder();
        builder.header("User-Agent", sanitized);
        return chain.proceed(builder.build());
    }
}
