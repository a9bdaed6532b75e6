package api;

import java.util.Iterator;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import okhttp3.HttpUrl;

public interface UsernameRequestProvider {
    HttpUrl getRequest();

    /**
     * Replaces the "{username}" placeholder in the path segments of a URL.
     */
    public final class UsernameUrlPlaceholders {

        /**
         * Only segments containing "{username}" are rewritten, each at its own index. For example,
         * /users/{username}/devices with "bob" changes index 1 to "bob".
         */
        public static HttpUrl replaceUsernamePlaceholder(HttpUrl url, String value) {

            Intrinsics.checkNotNullParameter(value, "value");
            HttpUrl.Builder builder = url.newBuilder();
            Iterator<String> it = url.pathSegments().iterator();
            int index = 0;

            while (it.hasNext()) {
                String next = it.next();
                int i = index + 1;

                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                    throw null;
                }

                // A segment may hold more text around the placeholder; only the placeholder part
                // is replaced.
                if (StringsKt.contains(next, "{username}", false)) {
                    builder.setPathSegment(index, StringsKt.replace(next, "{username}", value, false));
                }

                index = i;
            }

            return builder.build();

        }
    }
}
