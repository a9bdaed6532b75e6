package app.preferences;

import android.content.Context;
import android.text.TextUtils;

import app.timestamp.Timestamp;
import kotlin.collections.CollectionsKt;
import keystore.KeystoreCipher;
import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class UserPreferences extends AppPreferences {

    public final String username;

    /**
     * super must run first, so the store name is built before the blank check. An empty username
     * still reaches super as "cvnt_" and only then throws. A null username throws
     * NullPointerException from concat. For "u1", the store is "cvnt_u1".
     */
    public UserPreferences(Context context, String username, KeystoreCipher androidKeyStoreHelper) {
        super(context, "cvnt_".concat(username), androidKeyStoreHelper, false);
        boolean b = !StringsKt.isBlank(username);
        if (!b) {
            throw new IllegalStateException("username can't be blank");
        }
        this.username = username;
    }

    /** The account id stored at sign-in; "" when it is missing or no longer decrypts. */
    public final String getUserId() {
        return super.getDecryptedString("encryptedUserId", () -> Unit.INSTANCE);
    }

    public final boolean isScreenAccountabilityEnabled() {
        // Both conditions must hold: "Screen Accountability" in servicesList, and a serviceStatus
        // of exactly "Enabled" compared case-sensitively. A missing status counts as not enabled.
        boolean b = (this.isScreenAccountabilityUser() &&
                Intrinsics.areEqual(super.getString("serviceStatus"), "Enabled"));
        return b;
    }

    public final boolean isDnsFilterDohUrlValid() {
        boolean b = (this.isDnsFilteringUser() &&
                StringsKt.startsWith((String)super.getString("dohUrl"), "https://", false));
        return b;
    }

    /** The user's lookups go through the external DoH filter: DNS filtering with a usable URL. */
    public final boolean usesExternalFilter() {
        return this.isDnsFilterDohUrlValid();
    }

    public final boolean isDnsFilteringUser() {
        boolean b = super.getStringSet("servicesList").contains("DNS Filtering");
        return b;
    }

    public final boolean isScreenAccountabilityUser() {
        boolean b = super.getStringSet("servicesList").contains("Screen Accountability");
        return b;
    }

    /**
     * Uses the same offset-0 conversion as the timestamp list getters in AppPreferences2.
     */
    public final ArrayList<Timestamp> getScreenshotTimestamps() {
        List list = super.getLongList("screenshotTimestamps");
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

    public final void clearScreenshotTimestamps() {
        List<Long> localEmptyList = CollectionsKt.emptyList();
        super.addPlaceholderList("screenshotTimestamps", localEmptyList);
    }

    public final boolean isAppLockedPackage(String packageName) {
        return super.getStringSet("appLockPackages").contains(packageName);
    }

    public final void removeAppLockPackage(String packageName) {
        Set<String> prefs = super.getStringSet("appLockPackages");
        // Writes only when the package is present; otherwise storage is left untouched. Every
        // entry equal to packageName is dropped.
        if (prefs.contains(packageName)) {
            ArrayList lockPackages = new ArrayList();
            Iterator iterator = prefs.iterator();
            while (true) {
                boolean b = iterator.hasNext();
                if (!b) {
                    break;
                }
                Object obj = iterator.next();
                boolean b2 = !Intrinsics.areEqual((String)obj, packageName);
                if (b2) {
                    lockPackages.add(obj);
                }
            }
            String lockedPackages = CollectionsKt.joinToString(lockPackages, "|", "", "", -1, "...", null);
            super.setString("appLockPackages", lockedPackages);
        }
    }

    /** Removes value from the "|"-joined string set under key; writes only when it was there. */
    public final synchronized void removeFromList(String key, String value) {
        Set<String> entries = super.getStringSet(key);
        if (entries.remove(value)) {
            super.setString(key, TextUtils.join("|", entries));
        }
    }

    // What the main screen shows of the account (MainActivity).

    /** Monitoring runs for the account: it has Screen Accountability, enabled. */
    public final boolean isServiceRunning() {
        return this.isScreenAccountabilityEnabled();
    }

    public final boolean isAccountCancelled() {
        return Intrinsics.areEqual(super.getString("serviceStatus"), "Cancelled");
    }

    public final boolean hasNoServices() {
        return super.getStringSet("servicesList").isEmpty();
    }

    /** The screenshots kept for the report. */
    public final int getImageCount() {
        return this.getScreenshotTimestamps().size();
    }

    public final boolean isBlockingEnabled() {
        return this.isDnsFilteringUser();
    }

    /** The filter level from the filter settings, e.g. "Family Filter"; "" without one. */
    public final String getFilterName() {
        return super.getString("dnsFilterDescription");
    }

    /** The filter settings gave this device a usable DoH URL. */
    public final boolean isComputerInstalled() {
        return this.isDnsFilterDohUrlValid();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("UserPreferenceRepository username='");
        sb.append(this.username);
        sb.append("', screenAccountabilityUser='");
        sb.append(this.isScreenAccountabilityUser());
        sb.append("', dnsFilteringUser='");
        sb.append(this.isDnsFilteringUser());
        sb.append("', dnsFilterDohUrl='");
        sb.append(super.getString("dohUrl"));
        sb.append('\'');
        return sb.toString();
    }

}
