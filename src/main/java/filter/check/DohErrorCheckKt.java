package filter.check;

import java.util.Locale;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.StringsKt;

import timber.log.Timber;

public final class DohErrorCheckKt {
    /**
     * Returns whether the DoH error for the given domain is an NXDOMAIN response, which
     * means the domain was blocked.
     */
    public static final boolean isDohBlockError(String domainName, Throwable error) {
        Object failure = null;
        // A null error or a null message falls through to the end and returns false.
        if (error != null) {
            try {
                String message = error.getMessage();
                if (message != null) {
                    boolean blocked = false;
                    if (!StringsKt.isBlank(message)) {
                        // Upper-casing with Locale.ROOT gives the same text on every device
                        // locale, so a lower-case or mixed-case code still matches.
                        String upperCase = message.toUpperCase(Locale.ROOT);
                        if (StringsKt.contains(upperCase, "NXDOMAIN", false)) {
                            blocked = true;
                        }
                    }
                    // Blocked and unblocked errors are logged under different messages. Only the
                    // second one includes the error text.
                    if (blocked) {
                        Timber.i("VpnService[RUN]: Blocked by DoH: %s", domainName);
                    } else {
                        Timber.i("VpnService[RUN]: DoH error response: '%s', for '%s'", message, domainName);
                    }
                    return blocked;
                }
            } catch (Throwable e) {
                failure = ResultKt.createFailure(e);
            }
        }
        // A failed check or a missing message counts as not blocked
        Object value = failure instanceof Result.Failure ? null : failure;
        return value != null ? (Boolean) value : false;
    }
}
