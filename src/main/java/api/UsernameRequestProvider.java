package api;

import g9.r_2;

import java.util.Iterator;

import z8.n_2;

public interface UsernameRequestProvider {
    r_2 getRequest();

    /**
     * Replaces the "{username}" placeholder in the path segments of a URL.
     */
    public final class UsernameUrlPlaceholders {

        /**
         * Only segments containing "{username}" are rewritten, each at its own index. For example,
         * /users/{username}/devices with "bob" changes index 1 to "bob".
         */
        public static r_2 replaceUsernamePlaceholder(r_2 url, String value) {

            t8.j_2.e("value", value);
            r_2.a_2 builder = url.f();
            Iterator<String> it = url.f.iterator();
            int index = 0;

            while (it.hasNext()) {
                String next = it.next();
                int i = index + 1;

                if (index < 0) {
                    p5.b_2.n0();
                    throw null;
                }

                // A segment may hold more text around the placeholder; only the placeholder part
                // is replaced.
                if (n_2.b1(next, "{username}")) {
                    builder.g(z8.j_2.W0(next, "{username}", value), index);
                }

                index = i;
            }

            return builder.b();

        }
    }
}
