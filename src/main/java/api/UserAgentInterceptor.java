package api;

import g9.s_2;
import g9.w_2;
import g9.z_2;

import headers.HeaderPatterns;

public final class UserAgentInterceptor implements s_2 {
    public final UserAgentProvider userAgentProvider;

    public UserAgentInterceptor(UserAgentProvider userAgentProvider) {

        t8.j_2.e("userAgent", userAgentProvider);
        this.userAgentProvider = userAgentProvider;

    }

    /**
     * Replaces characters in String that aren't allowed in Http Header 'User-Agent' with "?".
     */
    @Override
    public final z_2 a(m9.f_2 chain) {

        w_2 request = chain.e;

        // The User-Agent is rebuilt for every request.
        String userAgent = this.userAgentProvider.d();
        t8.j_2.e("<this>", userAgent);
        // Each match of the pattern becomes "?", so the header is still sent instead of being
        // rejected. Manufacturer or model names may contain such characters.
        String sanitized = HeaderPatterns.disallowedCharacters.o.matcher(userAgent).replaceAll("?");
        t8.j_2.d("nativePattern.matcher(in\u2026).replaceAll(replacement)", sanitized);

        da.a_2.a.m("Adding User-Agent to Http Request '%s', url='%s'", new Object[]{sanitized, request.a});

        w_2.a_2 builder = new w_2.a_2(request);
        builder.c("User-Agent", sanitized);
        return chain.b(new w_2(builder));
    }
}
