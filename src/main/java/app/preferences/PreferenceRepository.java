package app.preferences;

import app.timestamp.Timestamp;

import java.util.ArrayList;
import java.util.Set;

/**
 * App-wide preferences (the "cvnt" store), implemented by AppPreferences2. Each member reads or
 * writes one key there; the encrypted ones (user, password, sign-up details, purchase data) sign
 * the user out when they fail to decrypt.
 */
public interface PreferenceRepository {
    boolean isAccessibilityEver();
    void markAccessibilityEver();
    Timestamp getAccessibilitySettingsStartedMillis();
    void setAccessibilitySettingsStartedMillis(Timestamp timestamp);
    boolean isAdminDisabled();
    void setAdminDisabled(boolean value);
    Timestamp getAppStartupTimestampMillis();
    void setAppStartupTimestampMillis(Timestamp timestamp);
    String getBlockServerIPv4AddressBase64();
    void setBlockServerIPv4AddressBase64(String value);
    void addClientApiErrorResponseTimestamp();
    ArrayList<Timestamp> getClientApiErrorResponseTimestampList();
    void addClientApiNoResponseTimestamp();
    ArrayList<Timestamp> getClientApiNoResponseTimestampList();
    void addCrashTimestamp();
    ArrayList<Timestamp> getCrashTimestampMillisList();
    Timestamp getDeviceAdminSettingsStartedMillis();
    void setDeviceAdminSettingsStartedMillis(Timestamp timestamp);
    void addDohErrorResponseTimestamp();
    ArrayList<Timestamp> getDohErrorResponseTimestampList();
    void addDohNoResponseTimestamp();
    ArrayList<Timestamp> getDohNoResponseTimestampList();
    void addDohOutageTimestamp();
    void clearDohOutageTimestamps();
    ArrayList<Timestamp> getDohOutageTimestampList();
    void addDohRestoredTimestamp();
    void clearDohRestoredTimestamps();
    ArrayList<Timestamp> getDohRestoredTimestampList();
    void addFilterCheckFailTimestamp();
    ArrayList<Timestamp> getFilterCheckFailTimestampMillisList();
    void addFilterCheckGoodTimestamp();
    ArrayList<Timestamp> getFilterCheckGoodTimestampMillisList();
    Timestamp getFirstInstallMillis();
    void setFirstInstallMillis(Timestamp timestamp);
    boolean isFirstInstallHadAccessibilityScreenshotFeature();
    void markFirstInstallHadAccessibilityScreenshotFeature();
    boolean isFreeOfAuthenticationError();
    String getGoogleIapFinalizePayload();
    void setGoogleIapFinalizePayload(String value);
    String getGoogleIapSubscriptionSku();
    void setGoogleIapSubscriptionSku(String value);
    boolean isHasAuthenticationError();
    void setHasAuthenticationError(boolean value);
    boolean isInstall();
    void setInstall(boolean value);
    String getInstallationUuid();
    void setInstallationUuid(String value);
    void addInternalErrorMillis();
    ArrayList<Timestamp> getInternalErrorMillisList();
    Timestamp getLastAccessibilityBrokenShownMillis();
    void setLastAccessibilityBrokenShownMillis(Timestamp timestamp);
    int getLastAndroidSdkVersion();
    void setLastAndroidSdkVersion(int version);
    int getLastAppVersion();
    void setLastAppVersionToCurrent();
    Timestamp getLastHourlyWorkerStartedTimestampMillis();
    void setLastHourlyWorkerStartedTimestampMillis(Timestamp timestamp);
    Timestamp getLastLoginActivityLogSentAtMillis();
    void setLastLoginActivityLogSentAtMillis(Timestamp timestamp);
    Timestamp getLastQuarterHourlyWorkerStartedTimestampMillis();
    void setLastQuarterHourlyWorkerStartedTimestampMillis(Timestamp timestamp);
    Timestamp getLastSignedInMillis();
    void setLastSignedInMillis(Timestamp timestamp);
    Timestamp getLastTelemetryReportedTimestampMillis();
    void setLastTelemetryReportedTimestampMillis(Timestamp timestamp);
    Timestamp getLastUpgradeMillis();
    void setLastUpgradeMillis(Timestamp timestamp);
    String getMostRecentSignUpPassword();
    void setMostRecentSignUpPassword(String value);
    String getMostRecentSignUpUsername();
    void setMostRecentSignUpUsername(String value);
    Timestamp getNextScreenstateTimeMillis();
    void setNextScreenstateTimeMillis(Timestamp timestamp);
    /** When the automatic update check (the update reminder) is next due; zero until one ran. */
    Timestamp getNextUpdateCheckTime();
    void setNextUpdateCheckTime(Timestamp timestamp);
    boolean isOnboardingCompletionPending();
    void setOnboardingCompletionPending(boolean value);
    void addPdlApiErrorResponseTimestamp();
    ArrayList<Timestamp> getPdlApiErrorResponseTimestampList();
    void addPdlApiNoResponseTimestamp();
    ArrayList<Timestamp> getPdlApiNoResponseTimestampList();
    Timestamp getPrivateDnsDisablementTimerStartedMillis();
    void setPrivateDnsDisablementTimerStartedMillis(Timestamp timestamp);
    boolean isScreenCaptureRequested();
    void markScreenCaptureRequested();
    boolean isServerTimeCorrectionDisabled();
    void setServerTimeCorrectionDisabled(boolean value);
    long getServerTimeDiscrepancyMillis();
    void setServerTimeDiscrepancyMillis(long millis);
    Timestamp getShowedAccessibilityScreenshotUpgradeNoticeAtMillis();
    void setShowedAccessibilityScreenshotUpgradeNoticeAtMillis(Timestamp timestamp);
    boolean isSignedIn();
    boolean isSignUpProcessIsPending();
    void setSignUpProcessIsPending(boolean value);
    String getTextPassword();
    void setTextPassword(String value);
    void clearTimestampLists();
    boolean isTriedTiramisuNotificationPermissionRequest();
    void markTriedTiramisuNotificationPermissionRequest();
    boolean isUpgrade();
    void setUpgrade(boolean value);
    boolean isUpgradedToAccessibilityScreenshotAppVersion();
    void setUpgradedToAccessibilityScreenshotAppVersion(boolean value);
    String getUser();
    /** The signed-in user's id, kept in that user's own store; "" when nobody is signed in. */
    String getUserId();
    void setUser(String value);
    boolean isUserConsentGiven();
    void markUserConsentGiven();
    boolean isUseTestApis();
    void setUseTestApis(boolean value);
    void addVpnAppWhitelist(String value);
    void clearVpnAppWhitelist();
    Set<String> getVpnAppWhitelist();
    boolean isVpnAppWhitelistDisabled();
    void setVpnAppWhitelistDisabled(boolean value);
    boolean isVpnPermissionHasBeenGiven();
    void setVpnPermissionHasBeenGiven(boolean value);
    Timestamp getVpnPermissionRequestStartedMillis();
    void setVpnPermissionRequestStartedMillis(Timestamp timestamp);
    void setSignedIn(boolean value);

    /** Stored credentials and no authentication error. */
    boolean isFullyAuthenticated();

    boolean isCeApp();

    boolean isLegacyUser();

    /** Clears the PDL API health lists before PDL is initialised again. */
    void resetPdlState();

    /** Now, corrected by the server time discrepancy unless correction is disabled. */
    Timestamp currentTimestamp();

}
