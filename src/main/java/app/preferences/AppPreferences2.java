package app.preferences;

import android.content.Context;

import app.timestamp.Timestamp;
import kotlin.collections.CollectionsKt;
import keystore.KeystoreCipher;
import logging.Logger;
import kotlin.Unit;
import kotlin.text.StringsKt;
import clock.ResultFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class AppPreferences2 extends AppPreferences
  implements PreferenceRepository {

    /** Kept to open the signed-in user's own store (see getUserId). */
    private final Context context;

    @Inject
    public AppPreferences2(Context context, KeystoreCipher androidKeyStoreHelper) {
        // Every key in this class lives in the store named "cvnt". Per-user stores are named
        // "cvnt_" plus the username (see UserPreferences), so these keys are never mixed with a
        // user's keys.
        super(context, "cvnt", androidKeyStoreHelper, false);
        this.context = context;
    }

    /**
     * This is the shared failure handler for every decrypted getter below. Any value that fails to
     * decrypt signs the user out, including the purchase payload and SKU, not only the username or
     * password.
     */
    public static final void onDecryptionError(AppPreferences2 preferences) {
        Logger.instance.log("Received error during decryption of shared preferences — signing user out.");
        // An empty user makes UserPreferenceRepositoryProvider.findUserPreferenceRepository return
        // an empty holder afterwards, because that method checks the user's length.
        preferences.setUser("");
        preferences.setTextPassword("");
        // The flag stays raised until setHasAuthenticationError(false) is called.
        // isFreeOfAuthenticationError reports its negation.
        preferences.setHasAuthenticationError(true);
    }

    @Override
    public final boolean isAccessibilityEver() {
        return super.getBoolean("accessibilityEver", false);
    }

    @Override
    public final void markFirstInstallHadAccessibilityScreenshotFeature() {
        super.setBoolean("firstInstallHadAccessibilityScreenshotFeature", true);
    }

    @Override
    public final void setLastTelemetryReportedTimestampMillis(Timestamp timestamp) {
        super.setTimestamp("lastTelemetryReportedTimestampMillis", timestamp);
    }

    @Override
    public final Timestamp getNextScreenstateTimeMillis() {
        // This is the only timestamp getter that passes the stored server time discrepancy to
        // getTimestamp where the others pass 0L. Keep this argument if the key or getter changes.
        Timestamp timestamp = super.getTimestamp(this.getServerTimeDiscrepancyMillis(), "nextScreenstateTimeMillis");
        return timestamp;
    }

    @Override
    public final ArrayList<Timestamp> getClientApiErrorResponseTimestampList() {
        List list = super.getLongList("clientApiErrorResponseTimestampList");
        // A new ArrayList is built on every call, so edits to the result are never saved. An empty
        // stored list gives an empty result. A non-Number element throws ClassCastException at the
        // cast below.
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(list, 10));
        Iterator iterator = list.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            long longValue = ((Number)obj).longValue();
            Timestamp timestamp = new Timestamp(longValue, 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final Timestamp getDeviceAdminSettingsStartedMillis() {
        return super.getTimestamp(0L, "deviceAdminSettingsStartedMillis");
    }

    @Override
    public final void setLastHourlyWorkerStartedTimestampMillis(Timestamp timestamp) {
        super.setTimestamp("lastHourlyWorkerStartedTimestampMillis", timestamp);
    }

    @Override
    public final void setLastUpgradeMillis(Timestamp timestamp) {
        super.setTimestamp("lastUpgradeMillis", timestamp);
    }

    @Override
    public final boolean isVpnAppWhitelistDisabled() {
        return super.getBoolean("vpnAppWhitelistDisabled", false);
    }

    @Override
    public final boolean isInstall() {
        return super.getBoolean("install", false);
    }

    @Override
    public final ArrayList<Timestamp> getDohOutageTimestampList() {
        // Uses the same conversion as getClientApiErrorResponseTimestampList, with stored longs
        // wrapped at offset 0.
        List<Long> list = super.getLongList("dohOutageTimestampList");

        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void setVpnPermissionRequestStartedMillis(Timestamp timestamp) {
        super.setTimestamp("vpnPermissionRequestStartedMillis", timestamp);
    }

    @Override
    public final void markScreenCaptureRequested() {
        super.setBoolean("screenCaptureRequested", true);
    }

    @Override
    public final void markAccessibilityEver() {
        super.setBoolean("accessibilityEver", true);
    }

    @Override
    public final Timestamp getFirstInstallMillis() {
        return super.getTimestamp(0L, "firstInstallMillis");
    }

    @Override
    public final Timestamp getLastQuarterHourlyWorkerStartedTimestampMillis() {
        return super.getTimestamp(0L, "lastQuarterHourlyWorkerStartedTimestampMillis");
    }

    @Override
    public final void setLastQuarterHourlyWorkerStartedTimestampMillis(Timestamp timestamp) {
        super.setTimestamp("lastQuarterHourlyWorkerStartedTimestampMillis", timestamp);
    }

    @Override
    public final Timestamp getPrivateDnsDisablementTimerStartedMillis() {
        return super.getTimestamp(0L, "privateDnsDisablementTimerStartedMillis");
    }

    @Override
    public final void setFirstInstallMillis(Timestamp timestamp) {
        super.setTimestamp("firstInstallMillis", timestamp);
    }

    @Override
    public final void setUpgradedToAccessibilityScreenshotAppVersion(boolean value) {
        super.setBoolean("upgradedToAccessibilityScreenshotAppVersion", value);
    }

    @Override
    public final boolean isUseTestApis() {
        return super.getBoolean("useTestApis", false);
    }

    @Override
    public final String getBlockServerIPv4AddressBase64() {
        return super.getString("blockServerIPv4AddressBase64");
    }

    @Override
    public final ArrayList<Timestamp> getPdlApiNoResponseTimestampList() {
        // Uses the same offset-0 conversion as the other timestamp list getters.
        List list = super.getLongList("pdlApiNoResponseTimestampList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final ArrayList<Timestamp> getPdlApiErrorResponseTimestampList() {
        List list = super.getLongList("pdlApiErrorResponseTimestampList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void setVpnAppWhitelistDisabled(boolean value) {
        super.setBoolean("vpnAppWhitelistDisabled", value);
    }

    @Override
    public final void setInstall(boolean value) {
        super.setBoolean("install", value);
    }

    @Override
    public final void clearVpnAppWhitelist() {
        // Removes the key outright. The clear*Timestamps methods instead write an empty list under
        // their key.
        super.remove("vpnAppWhitelist");
    }

    @Override
    public final void setGoogleIapFinalizePayload(String value) {
        // Credentials, sign-up details and purchase data go through setEncryptedString. Their
        // getters decrypt, and any failure signs the user out via onDecryptionError.
        super.setEncryptedString("googleIapFinalizePayload", value);
    }

    @Override
    public final void setDeviceAdminSettingsStartedMillis(Timestamp timestamp) {
        super.setTimestamp("deviceAdminSettingsStartedMillis", timestamp);
    }

    @Override
    public final Set<String> getVpnAppWhitelist() {
        return super.getStringSet("vpnAppWhitelist");
    }

    @Override
    public final Timestamp getLastSignedInMillis() {
        return super.getTimestamp(0L, "lastSignedInMillis");
    }

    @Override
    public final void addFilterCheckGoodTimestamp() {
        // The first argument is 100 for both filter-check lists and 200 for the crash, DoH, client
        // API, PDL API and internal-error lists. Keep each value paired with its key when editing.
        Timestamp timestamp = ResultFactory.now(this);
        // The stored long already includes the offset. With instantMillis 100,000,000 and
        // offsetMillis 500, the list receives 100,000,500.
        super.addTimestampToList(100, timestamp.instantMillis + timestamp.offsetMillis, "filterCheckGoodTimestampMillisList");
    }

    @Override
    public final void markTriedTiramisuNotificationPermissionRequest() {
        super.setBoolean("triedTiramisuNotificationPermissionRequest", true);
    }

    @Override
    public final ArrayList<Timestamp> getDohRestoredTimestampList() {
        List<Long> list = super.getLongList("dohRestoredTimestampList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void setInstallationUuid(String value) {
        // The key is spelled "installationUUID", which differs from the method name.
        // getInstallationUuid reads the same spelling, so both must change together.
        super.setString("installationUUID", value);
    }

    @Override
    public final void addClientApiNoResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "clientApiNoResponseTimestampList");
    }

    @Override
    public final void setSignUpProcessIsPending(boolean value) {
        super.setBoolean("signUpProcessIsPending", value);
    }

    @Override
    public final void setServerTimeDiscrepancyMillis(long millis) {
        super.setLong(millis, "serverTimeDiscrepancyMillis");
    }

    @Override
    public final void markUserConsentGiven() {
        super.setBoolean("userConsentGiven", true);
    }

    @Override
    public final Timestamp getLastUpgradeMillis() {
        return super.getTimestamp(0L, "lastUpgradeMillis");
    }

    @Override
    public final void setLastAppVersionToCurrent() {
        // The version is a literal, not read at run time, so this line alone decides what
        // getLastAppVersion returns after it runs.
        super.setInt("lastAppVersion", 528069);
    }

    @Override
    public final boolean isUserConsentGiven() {
        return super.getBoolean("userConsentGiven", false);
    }

    @Override
    public final void addCrashTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "crashTimestampMillisList");
    }

    @Override
    public final void setLastSignedInMillis(Timestamp timestamp) {
        super.setTimestamp("lastSignedInMillis", timestamp);
    }

    @Override
    public final Timestamp getShowedAccessibilityScreenshotUpgradeNoticeAtMillis() {
        return super.getTimestamp(0L, "showedAccessibilityScreenshotUpgradeNoticeAtMillis");
    }

    @Override
    public final void addClientApiErrorResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "clientApiErrorResponseTimestampList");
    }

    @Override
    public final ArrayList<Timestamp> getFilterCheckFailTimestampMillisList() {
        List list = super.getLongList("filterCheckFailTimestampMillisList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final ArrayList<Timestamp> getDohNoResponseTimestampList() {
        List list = super.getLongList("dohNoResponseTimestampList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void setNextScreenstateTimeMillis(Timestamp timestamp) {
        super.setTimestamp("nextScreenstateTimeMillis", timestamp);
    }

    @Override
    public final void setServerTimeCorrectionDisabled(boolean value) {
        super.setBoolean("serverTimeCorrectionDisabled", value);
    }

    @Override
    public final void addDohRestoredTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);

        // 0x5265c00 is 86,400,000 ms (24 × 60 × 60 × 1000). With input 100,000,500, the cutoff is
        // 13,600,500.
        long input = (timestamp.instantMillis + timestamp.offsetMillis);
        // keep only entries from the last 24 hours
        long cutoff = input - 0x5265c00L;
        super.addTimestampWithCutoff("dohRestoredTimestampList", input, cutoff);
    }

    @Override
    public final int getLastAppVersion() {
        return super.getInt("lastAppVersion");
    }

    @Override
    public final ArrayList<Timestamp> getInternalErrorMillisList() {
        List list = super.getLongList("internalErrorMillisList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp t = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(t);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final boolean isVpnPermissionHasBeenGiven() {
        return super.getBoolean("vpnPermissionHasBeenGiven", false);
    }

    @Override
    public final void setMostRecentSignUpPassword(String value) {
        super.setEncryptedString("mostRecentSignUpPassword", value);
    }

    @Override
    public final boolean isSignedIn() {
        return super.getBoolean("isSignedIn", false);
    }

    @Override
    public final boolean isFreeOfAuthenticationError() {
        // This is a pure negation of isHasAuthenticationError; no separate key is stored.
        return !this.isHasAuthenticationError();
    }

    @Override
    public final void addDohErrorResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "dohErrorResponseTimestampList");
    }

    @Override
    public final void setUpgrade(boolean value) {
        super.setBoolean("upgrade", value);
    }

    @Override
    public final void addFilterCheckFailTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(100, timestamp.instantMillis + timestamp.offsetMillis, "filterCheckFailTimestampMillisList");
    }

    @Override
    public final void setAccessibilitySettingsStartedMillis(Timestamp timestamp) {
        super.setTimestamp("accessibilitySettingsStartedMillis", timestamp);
    }

    @Override
    public final ArrayList<Timestamp> getClientApiNoResponseTimestampList() {
        List list = super.getLongList("clientApiNoResponseTimestampList");
        Iterable iterable = (Iterable) list;

        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final Timestamp getAccessibilitySettingsStartedMillis() {
        return super.getTimestamp(0L, "accessibilitySettingsStartedMillis");
    }

    @Override
    public final boolean isOnboardingCompletionPending() {
        return super.getBoolean("onboardingCompletionPending", false);
    }

    @Override
    public final boolean isServerTimeCorrectionDisabled() {
        return super.getBoolean("serverTimeCorrectionDisabled", false);
    }

    @Override
    public final void setVpnPermissionHasBeenGiven(boolean value) {
        super.setBoolean("vpnPermissionHasBeenGiven", value);
    }

    @Override
    public final boolean isFirstInstallHadAccessibilityScreenshotFeature() {
        return super.getBoolean("firstInstallHadAccessibilityScreenshotFeature", false);
    }

    @Override
    public final void clearTimestampLists() {
        this.clearCrashTimestamps();
        this.clearDohErrorResponseTimestamps();
        this.clearDohNoResponseTimestamps();
        this.clearClientApiErrorResponseTimestamps();
        this.clearClientApiNoResponseTimestamps();
        this.clearPdlApiErrorResponseTimestamps();
        this.clearPdlApiNoResponseTimestamps();
        this.clearInternalErrorMillis();
        this.clearFilterCheckFailTimestamps();
        this.clearFilterCheckGoodTimestamps();
        this.clearDohOutageTimestamps();
        this.clearDohRestoredTimestamps();
    }


    @Override
    public final boolean isScreenCaptureRequested() {
        return super.getBoolean("screenCaptureRequested", false);
    }

    @Override
    public final void setUseTestApis(boolean value) {
        super.setBoolean("useTestApis", value);
    }

    public final void clearCrashTimestamps() {
        // Writes an empty list under the key instead of removing it, unlike clearVpnAppWhitelist,
        // which removes its key.
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("crashTimestampMillisList", emptyList);
    }

    public final void clearDohErrorResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("dohErrorResponseTimestampList", emptyList);
    }

    public final void clearDohNoResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("dohNoResponseTimestampList", emptyList);
    }

    @Override
    public final void addDohNoResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "dohNoResponseTimestampList");
    }

    @Override
    public final void addDohOutageTimestamp() {
        // Outage entries use the same one-day window as addDohRestoredTimestamp. Change both
        // together if the window changes.
        Timestamp timestamp = ResultFactory.now(this);

        long input = (timestamp.instantMillis + timestamp.offsetMillis);
        // keep only entries from the last 24 hours
        long cutoff = input - 0x5265c00L;
        super.addTimestampWithCutoff("dohOutageTimestampList", input, cutoff);
    }

    @Override
    public final void addPdlApiNoResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "pdlApiNoResponseTimestampList");
    }

    @Override
    public final void setLastAccessibilityBrokenShownMillis(Timestamp timestamp) {
        super.setTimestamp("lastAccessibilityBrokenShownMillis", timestamp);
    }

    @Override
    public final boolean isUpgradedToAccessibilityScreenshotAppVersion() {
        return super.getBoolean("upgradedToAccessibilityScreenshotAppVersion", false);
    }

    @Override
    public final ArrayList<Timestamp> getCrashTimestampMillisList() {
        List list = super.getLongList("crashTimestampMillisList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final ArrayList<Timestamp> getFilterCheckGoodTimestampMillisList() {
        List list = super.getLongList("filterCheckGoodTimestampMillisList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number)obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void addInternalErrorMillis() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "internalErrorMillisList");
    }

    @Override
    public final void setBlockServerIPv4AddressBase64(String value) {
        super.setString("blockServerIPv4AddressBase64", value);
    }

    /**
     * Unlike every other flag here, a missing key reads as true. The key "AdminDisabled" starts
     * with a capital A and is shared with setAdminDisabled, so changing either spelling loses the
     * stored value.
     */
    @Override
    public final boolean isAdminDisabled() {
        return super.getBoolean("AdminDisabled", true);
    }

    @Override
    public final void setShowedAccessibilityScreenshotUpgradeNoticeAtMillis(Timestamp timestamp) {
        super.setTimestamp("showedAccessibilityScreenshotUpgradeNoticeAtMillis", timestamp);
    }

    @Override
    public final boolean isHasAuthenticationError() {
        return super.getBoolean("hasAuthenticationError", false);
    }

    @Override
    public final void setHasAuthenticationError(boolean value) {
        // onDecryptionError sets this flag to true. Only an explicit call with false clears it
        // again.
        super.setBoolean("hasAuthenticationError", value);
    }

    @Override
    public final void addVpnAppWhitelist(String value) {
        // Adds one package to the set stored under "vpnAppWhitelist". clearVpnAppWhitelist removes
        // the whole key.
        super.addToStringSet("vpnAppWhitelist", value);
    }

    @Override
    public final Timestamp getLastTelemetryReportedTimestampMillis() {
        return super.getTimestamp(0L, "lastTelemetryReportedTimestampMillis");
    }

    @Override
    public final void setOnboardingCompletionPending(boolean value) {
        super.setBoolean("onboardingCompletionPending", value);
    }

    @Override
    public final Timestamp getLastAccessibilityBrokenShownMillis() {
        return super.getTimestamp(0L, "lastAccessibilityBrokenShownMillis");
    }

    @Override
    public final void setGoogleIapSubscriptionSku(String value) {
        super.setEncryptedString("googleIapSubscriptionSku", value);
    }

    @Override
    public final Timestamp getAppStartupTimestampMillis() {
        return super.getTimestamp(0L, "appStartupTimestampMillis");
    }

    @Override
    public final void addPdlApiErrorResponseTimestamp() {
        Timestamp timestamp = ResultFactory.now(this);
        super.addTimestampToList(200, timestamp.instantMillis + timestamp.offsetMillis, "pdlApiErrorResponseTimestampList");
    }

    public final void clearPdlApiErrorResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("pdlApiErrorResponseTimestampList", emptyList);
    }

    public final void clearPdlApiNoResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("pdlApiNoResponseTimestampList", emptyList);
    }

    @Override
    public final Timestamp getLastLoginActivityLogSentAtMillis() {
        return super.getTimestamp(0L, "lastLoginActivityLogSentAtMillis");
    }

    @Override
    public final void setLastAndroidSdkVersion(int version) {
        super.setInt("lastAndroidSdkVersion", version);
    }

    @Override
    public final void setLastLoginActivityLogSentAtMillis(Timestamp timestamp) {
        super.setTimestamp("lastLoginActivityLogSentAtMillis", timestamp);
    }

    @Override
    public final Timestamp getVpnPermissionRequestStartedMillis() {
        return super.getTimestamp(0L, "vpnPermissionRequestStartedMillis");
    }

    @Override
    public final int getLastAndroidSdkVersion() {
        return super.getInt("lastAndroidSdkVersion");
    }

    @Override
    public final ArrayList<Timestamp> getDohErrorResponseTimestampList() {
        List list = super.getLongList("dohErrorResponseTimestampList");
        Iterable iterable = (Iterable)list;
        Collection collection = new ArrayList(CollectionsKt.collectionSizeOrDefault(iterable, 10));
        Iterator iterator = iterable.iterator();
        while (true) {
            boolean b = iterator.hasNext();
            if (!b) {
                break;
            }
            Object obj = iterator.next();
            Timestamp timestamp = new Timestamp(((Number) obj).longValue(), 0L);
            collection.add(timestamp);
        }
        return (ArrayList<Timestamp>) collection;
    }

    @Override
    public final void clearDohOutageTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("dohOutageTimestampList", emptyList);
    }

    @Override
    public final boolean isUpgrade() {
        return super.getBoolean("upgrade", false);
    }

    @Override
    public final boolean isSignUpProcessIsPending() {
        return super.getBoolean("signUpProcessIsPending", false);
    }

    @Override
    public final String getInstallationUuid() {
        return super.getString("installationUUID");
    }

    @Override
    public final boolean isTriedTiramisuNotificationPermissionRequest() {
        return super.getBoolean("triedTiramisuNotificationPermissionRequest", false);
    }

    @Override
    public final Timestamp getLastHourlyWorkerStartedTimestampMillis() {
        return super.getTimestamp(0L, "lastHourlyWorkerStartedTimestampMillis");
    }

    @Override
    public final void setAppStartupTimestampMillis(Timestamp timestamp) {
        super.setTimestamp("appStartupTimestampMillis", timestamp);
    }

    @Override
    public final void setPrivateDnsDisablementTimerStartedMillis(Timestamp timestamp) {
        super.setTimestamp("privateDnsDisablementTimerStartedMillis", timestamp);
    }

    @Override
    public final String getMostRecentSignUpPassword() {
        // A decryption failure here runs onDecryptionError, which overwrites user and textPassword
        // with "" and raises the authentication-error flag. The callback returns Unit.INSTANCE
        // because the parameter takes a Kotlin function with a Unit result.
        return super.getDecryptedString("mostRecentSignUpPassword", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final String getGoogleIapFinalizePayload() {
        return super.getDecryptedString("googleIapFinalizePayload", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }

    /**
     * The id is stored encrypted under "encryptedUserId" in the user's own store (see
     * UserInformationRetriever). A value that fails to decrypt reads as "".
     */
    @Override
    public final String getUserId() {
        String user = this.getUser();
        if (user.length() == 0) {
            return "";
        }
        return new UserPreferences(this.context, user, this.androidKeyStoreHelper)
                .getDecryptedString("encryptedUserId", () -> Unit.INSTANCE);
    }

    @Override
    public final String getUser() {
        // Failure while decrypting the user itself also triggers the sign-out, which then writes
        // an empty encrypted user.
        return super.getDecryptedString("user", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final String getTextPassword() {
        return super.getDecryptedString("textPassword", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final String getMostRecentSignUpUsername() {
        return super.getDecryptedString("mostRecentSignUpUsername", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }

    @Override
    public final String getGoogleIapSubscriptionSku() {
        return super.getDecryptedString("googleIapSubscriptionSku", () -> {
            onDecryptionError(this);
            return Unit.INSTANCE;
        });
    }


    @Override
    public final void setMostRecentSignUpUsername(String value) {
        super.setEncryptedString("mostRecentSignUpUsername", value);
    }

    @Override
    public final long getServerTimeDiscrepancyMillis() {
        return super.getLong("serverTimeDiscrepancyMillis");
    }

    @Override
    public final void setUser(String value) {
        super.setEncryptedString("user", value);
    }

    @Override
    public final void setTextPassword(String value) {
        super.setEncryptedString("textPassword", value);
    }

    @Override
    public final void setAdminDisabled(boolean value) {
        super.setBoolean("AdminDisabled", value);
    }

    public final void clearClientApiErrorResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("clientApiErrorResponseTimestampList", emptyList);
    }

    @Override
    public final Timestamp getNextUpdateCheckTime() {
        return super.getTimestamp(0L, "nextUpdateCheckTime");
    }

    @Override
    public final void setNextUpdateCheckTime(Timestamp timestamp) {
        super.setTimestamp("nextUpdateCheckTime", timestamp);
    }

    @Override
    public final void clearDohRestoredTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("dohRestoredTimestampList", emptyList);
    }

    public final void clearInternalErrorMillis() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("internalErrorMillisList", emptyList);
    }

    public final void clearFilterCheckGoodTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("filterCheckGoodTimestampMillisList", emptyList);
    }

    public final void clearFilterCheckFailTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("filterCheckFailTimestampMillisList", emptyList);
    }

    public final void clearClientApiNoResponseTimestamps() {
        List<Long> emptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("clientApiNoResponseTimestampList", emptyList);
    }

    @Override
    public final void setSignedIn(boolean value) {
        // The same key isSignedIn reads.
        super.setBoolean("isSignedIn", value);
    }

    @Override
    public final boolean isFullyAuthenticated() {
        // Both credentials stored and no authentication error raised. A credential that fails to
        // decrypt reads as "" after signing the user out, so it counts as missing.
        return this.getUser().length() > 0 && this.getTextPassword().length() > 0 && this.isFreeOfAuthenticationError();
    }

    @Override
    public final boolean isCeApp() {
        return super.getBoolean("ceApp", false);
    }

    @Override
    public final boolean isLegacyUser() {
        return super.getBoolean("legacyUser", false);
    }

    @Override
    public final void resetPdlState() {
        // The PDL state kept here is its two API health lists; they are emptied the way
        // clearTimestampLists empties them.
        this.clearPdlApiErrorResponseTimestamps();
        this.clearPdlApiNoResponseTimestamps();
    }

    @Override
    public final Timestamp currentTimestamp() {
        return ResultFactory.currentTimestamp(this);
    }


}
