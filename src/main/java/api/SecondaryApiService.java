package api;

/**
 * Marks a service of the secondary (PDL) API: BaseApiService records its I/O and server failures
 * in the pdlApi lists instead of the clientApi lists.
 */
public interface SecondaryApiService {
}
