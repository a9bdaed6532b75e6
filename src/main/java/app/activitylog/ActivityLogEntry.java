package app.activitylog;

/**
 * One record of the activity log (install, login, uninstall, user switch or circumvention), sent
 * by ActivityLogUploadService as an object holding that record under its own key.
 */
public interface ActivityLogEntry {
}
