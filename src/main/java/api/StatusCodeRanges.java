package api;

/**
 * handleClientError uses authErrorCodes to tell 401 and 403 apart from other client errors.
 */
public final class StatusCodeRanges {

    public static final w8.c_2 authErrorCodes = new w8.c_2(401, 403);
    public static final w8.c_2 clientErrorCodes = new w8.c_2(400, 499);


}
