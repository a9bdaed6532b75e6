/*
 * Holds the JSON body of an update check. Gson writes each field under the snake_case key in its
 * SerializedName annotation, so the wire format depends on those keys and not on the Java names.
 * The constructor fixes the client name, version and platform, and takes the other four values
 * from UpdateCheckRequestPayloadBuilder. equals, hashCode and toString all cover the seven fields.
 */
package app.updatecheck;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

/**
 * Request body for the update check, serialized to JSON in UpdateCheckService.invoke.
 */
public final class UpdateCheckRequestPayload {

    @SerializedName("app_name")
    public final String appName;

    @SerializedName("current_app_version")
    public final String appVersion;

    @SerializedName("device_platform")
    public final String platformName;

    @SerializedName("device_os_version")
    public final String osVersion;

    @SerializedName("device_cpu_architecture")
    public final String architecture;

    @SerializedName("unique_device_id")
    public final String deviceId;

    /**
     * Sent as a JSON array; UpdateCheckRequestPayloadBuilder puts exactly one entry, the stored
     * user, in it.
     */
    @SerializedName("ce_user_names")
    public final List<String> userNameList;

    public UpdateCheckRequestPayload(String osVersion, String architecture, String deviceId, List<String> userNameList) {
        // Only architecture and deviceId are rejected when null; osVersion and userNameList are
        // stored as given.
        Intrinsics.checkNotNullParameter(architecture, "architecture");
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        // These three values are the same for every instance and are not constructor parameters.
        this.appName = "Android Client";
        this.appVersion = "5.28.6";
        this.platformName = "Android";
        this.osVersion = osVersion;
        this.architecture = architecture;
        this.deviceId = deviceId;
        this.userNameList = userNameList;
    }

    public final int hashCode() {
        // Folds the fields in declaration order. It starts from appName's hash, then for each
        // later field multiplies the running value by 31 and adds that field's hash, ending with
        // userNameList; int overflow wraps.
        return this.userNameList.hashCode() + (this.deviceId.hashCode() + (this.architecture.hashCode() + (this.osVersion.hashCode() + (this.platformName.hashCode() + (this.appVersion.hashCode() + this.appName.hashCode() * 31) * 31) * 31) * 31) * 31) * 31;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateCheckRequestPayload)) {
            return false;
        }
        UpdateCheckRequestPayload updateCheckRequestPayload = (UpdateCheckRequestPayload) obj;
        // Intrinsics.areEqual treats two nulls as equal and otherwise calls equals, so fields are
        // compared by value in declaration order and the first mismatch returns false.
        if (!Intrinsics.areEqual(this.appName, updateCheckRequestPayload.appName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.appVersion, updateCheckRequestPayload.appVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.platformName, updateCheckRequestPayload.platformName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.osVersion, updateCheckRequestPayload.osVersion)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.architecture, updateCheckRequestPayload.architecture)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.deviceId, updateCheckRequestPayload.deviceId)) {
            return false;
        }
        return Intrinsics.areEqual(this.userNameList, updateCheckRequestPayload.userNameList);
    }

    public final String toString() {
        return "UpdateCheckRequestPayload(appName=" + this.appName + ", appVersion=" + this.appVersion + ", platformName="
                + this.platformName + ", osVersion=" + this.osVersion + ", architecture=" + this.architecture
                + ", deviceId=" + this.deviceId + ", userNameList=" + this.userNameList + ")";
    }
}
