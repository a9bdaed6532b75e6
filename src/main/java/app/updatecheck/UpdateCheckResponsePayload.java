/*
 * Holds the six string fields that UpdateCheckService.parseResponse reads from the response's
 * payload map. UpdateChecker reads recommendation to decide whether an update is offered; equals,
 * hashCode and toString cover all six fields in declaration order.
 */
package app.updatecheck;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class UpdateCheckResponsePayload {

    /**
     * Not validated here; UpdateChecker.performCheck compares it exactly and case-sensitively with
     * "now" or "later".
     */
    public final String recommendation;

    public final String appName;

    public final String appVersion;

    public final String appDownloadLink;

    public final String downloadPageLink;

    public final String releaseNotesPageLink;

    /**
     * No argument is checked for null, so each field holds whatever JsonUtils.getString returned
     * for its key.
     */
    public UpdateCheckResponsePayload(String recommendation, String appName, String appVersion, String appDownloadLink, String downloadPageLink, String releaseNotesPageLink) {
        this.recommendation = recommendation;
        this.appName = appName;
        this.appVersion = appVersion;
        this.appDownloadLink = appDownloadLink;
        this.downloadPageLink = downloadPageLink;
        this.releaseNotesPageLink = releaseNotesPageLink;
        if (!StringsKt.isBlank(appName) && !Intrinsics.areEqual(appName, "N/A") && !StringsKt.isBlank(appVersion) && !Intrinsics.areEqual(appVersion, "N/A") && StringsKt.startsWith(appDownloadLink, "https://", false) && StringsKt.startsWith(downloadPageLink, "https://", false)) {
            StringsKt.startsWith(releaseNotesPageLink, "https://", false);
        }
    }

    public final String toString() {
        // Prints every field, including the three links, and UpdateCheckService logs this text at
        // debug level.
        return new StringBuilder("UpdateCheckResponsePayload(recommendation=").append(this.recommendation)
                .append(", appName=").append(this.appName).append(", appVersion=").append(this.appVersion)
                .append(", appDownloadLink=").append(this.appDownloadLink).append(", downloadPageLink=")
                .append(this.downloadPageLink).append(", releaseNotesPageLink=").append(this.releaseNotesPageLink).append(')').toString();
    }

    public final int hashCode() {
        // Starts from recommendation's hash, then for each later field in declaration order
        // multiplies the running value by 31 and adds that field's hash. Every field is
        // dereferenced, so a null field makes this throw NullPointerException.
        return this.releaseNotesPageLink.hashCode() + (this.downloadPageLink.hashCode() + (this.appDownloadLink.hashCode() + (this.appVersion.hashCode() + (this.appName.hashCode() + this.recommendation.hashCode() * 31) * 31) * 31) * 31) * 31;
    }

    public final boolean equals(Object obj) {
        // The same object returns true at once. Otherwise the other object must be an
        // UpdateCheckResponsePayload whose six fields all match under Intrinsics.areEqual, which
        // treats two nulls as equal.
        if (this != obj) {
            if (!(obj instanceof UpdateCheckResponsePayload)) {
                return false;
            }
            UpdateCheckResponsePayload updateCheckResponsePayload = (UpdateCheckResponsePayload) obj;
            if (!Intrinsics.areEqual(this.recommendation, updateCheckResponsePayload.recommendation)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.appName, updateCheckResponsePayload.appName)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.appVersion, updateCheckResponsePayload.appVersion)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.appDownloadLink, updateCheckResponsePayload.appDownloadLink)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.downloadPageLink, updateCheckResponsePayload.downloadPageLink)) {
                return false;
            }
            return Intrinsics.areEqual(this.releaseNotesPageLink, updateCheckResponsePayload.releaseNotesPageLink);
        }
        return true;
    }
}
