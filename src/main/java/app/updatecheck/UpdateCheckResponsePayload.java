package app.updatecheck;

import t8.j_2;

/**
 * Filled from the string values under the response's "payload" map: recommendation, app_name,
 * app_version, app_download_link, download_page_link and release_notes_page_link.
 */
public final class UpdateCheckResponsePayload {

    public final String recommendation;

    public final String appName;

    public final String appVersion;

    public final String appDownloadLink;

    public final String downloadPageLink;

    public final String releaseNotesPageLink;

    public UpdateCheckResponsePayload(String recommendation, String appName, String appVersion, String appDownloadLink, String downloadPageLink, String releaseNotesPageLink) {
        this.recommendation = recommendation;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appDownloadLink = appDownloadLink;
        this.downloadPageLink = downloadPageLink;
        this.releaseNotesPageLink = releaseNotesPageLink;
        if (!z8.j_2.T0(appName) && !j_2.a(appName, "N/A") && !z8.j_2.T0(appVersion) && !j_2.a(appVersion, "N/A") && z8.j_2.Y0(appDownloadLink, "https://", false) && z8.j_2.Y0(downloadPageLink, "https://", false)) {
            z8.j_2.Y0(releaseNotesPageLink, "https://", false);
        }
    }

    public final String toString() {
        return androidx.activity.f_2.n(new StringBuilder("UpdateCheckResponsePayload(recommendation=").append(this.recommendation)
                .append(", appName=").append(this.appName).append(", appVersion=").append(this.appVersion)
                .append(", appDownloadLink=").append(this.appDownloadLink).append(", downloadPageLink=")
                .append(this.downloadPageLink).append(", releaseNotesPageLink="), this.releaseNotesPageLink, ')');
    }

    /**
     * recommendation and releaseNotesPageLink are dereferenced directly, so hashCode throws if
     * either is null. The other four fields go through the helper.
     */
    public final int hashCode() {
        return this.releaseNotesPageLink.hashCode() + androidx.activity.f_2.c(this.downloadPageLink, androidx.activity.f_2.c(this.appDownloadLink, androidx.activity.f_2.c(this.appVersion, androidx.activity.f_2.c(this.appName, this.recommendation.hashCode() * 31, 31), 31), 31), 31);
    }

    /**
     * Equality covers all six fields, matching hashCode.
     */
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (!(obj instanceof UpdateCheckResponsePayload)) {
                return false;
            }
            UpdateCheckResponsePayload updateCheckResponsePayload = (UpdateCheckResponsePayload) obj;
            if (!j_2.a(this.recommendation, updateCheckResponsePayload.recommendation)) {
                return false;
            }
            if (!j_2.a(this.appName, updateCheckResponsePayload.appName)) {
                return false;
            }
            if (!j_2.a(this.appVersion, updateCheckResponsePayload.appVersion)) {
                return false;
            }
            if (!j_2.a(this.appDownloadLink, updateCheckResponsePayload.appDownloadLink)) {
                return false;
            }
            if (!j_2.a(this.downloadPageLink, updateCheckResponsePayload.downloadPageLink)) {
                return false;
            }
            return j_2.a(this.releaseNotesPageLink, updateCheckResponsePayload.releaseNotesPageLink);
        }
        return true;
    }
}
