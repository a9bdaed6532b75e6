package app.updatecheck;

import r7.b_2;

import java.util.List;

import t8.j_2;

/**
 * Request body for the update check, serialized to JSON in UpdateCheckService.k.
 */
public final class UpdateCheckRequestPayload {

    @b_2("app_name")
    public final String appName;

    @b_2("current_app_version")
    public final String appVersion;

    @b_2("device_platform")
    public final String platformName;

    @b_2("device_os_version")
    public final String osVersion;

    @b_2("device_cpu_architecture")
    public final String architecture;

    @b_2("unique_device_id")
    public final String deviceId;

    @b_2("ce_user_names")
    public final List<String> userNameList;

    /**
     * App name, version and platform are fixed. Only architecture and deviceId are null-checked,
     * yet hashCode calls userNameList.hashCode() directly and so needs a non-null list.
     */
    public UpdateCheckRequestPayload(String osVersion, String architecture, String deviceId, List<String> userNameList) {
        j_2.e("architecture", architecture);
        j_2.e("deviceId", deviceId);
        this.appName = "Android Client";
        this.appVersion = "5.28.6";
        this.platformName = "Android";
        this.osVersion = osVersion;
        this.architecture = architecture;
        this.deviceId = deviceId;
        this.userNameList = userNameList;
    }

    /**
     * Folds the fields in declaration order with multiplier 31. It must cover the same seven
     * fields that equals compares.
     */
    public final int hashCode() {
        return this.userNameList.hashCode() + androidx.activity.f_2.c(this.deviceId, androidx.activity.f_2.c(this.architecture, androidx.activity.f_2.c(this.osVersion, androidx.activity.f_2.c(this.platformName, androidx.activity.f_2.c(this.appVersion, this.appName.hashCode() * 31, 31), 31), 31), 31), 31);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UpdateCheckRequestPayload)) {
            return false;
        }
        UpdateCheckRequestPayload updateCheckRequestPayload = (UpdateCheckRequestPayload) obj;
        if (!j_2.a(this.appName, updateCheckRequestPayload.appName)) {
            return false;
        }
        if (!j_2.a(this.appVersion, updateCheckRequestPayload.appVersion)) {
            return false;
        }
        if (!j_2.a(this.platformName, updateCheckRequestPayload.platformName)) {
            return false;
        }
        if (!j_2.a(this.osVersion, updateCheckRequestPayload.osVersion)) {
            return false;
        }
        if (!j_2.a(this.architecture, updateCheckRequestPayload.architecture)) {
            return false;
        }
        if (!j_2.a(this.deviceId, updateCheckRequestPayload.deviceId)) {
            return false;
        }
        return j_2.a(this.userNameList, updateCheckRequestPayload.userNameList);
    }

    public final String toString() {
        return "UpdateCheckRequestPayload(appName=" + this.appName + ", appVersion=" + this.appVersion + ", platformName="
                + this.platformName + ", osVersion=" + this.osVersion + ", architecture=" + this.architecture
                + ", deviceId=" + this.deviceId + ", userNameList=" + this.userNameList + ")";
    }
}
