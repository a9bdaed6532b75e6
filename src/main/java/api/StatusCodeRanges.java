package api;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.ranges.IntRange;

/**
 * handleClientError uses authErrorCodes to tell 401 and 403 apart from other client errors.
 */
public final class StatusCodeRanges {

    public static final Set<Integer> authErrorCodes = SetsKt.setOf(401, 403);
    public static final IntRange clientErrorCodes = new IntRange(400, 499);


}
