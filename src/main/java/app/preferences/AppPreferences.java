package app.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.timestamp.Timestamp;
import keystore.EncryptedData;
import keystore.KeystoreCipher;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * One named SharedPreferences store. Besides plain values it keeps a timestamp as two longs (the
 * key and key + "_offset"), a string set and a long list as "|"-joined text, and an encrypted
 * string as its Base64 value and IV (the key and key + "_iv"), encrypted under the key's own
 * keystore alias. A memory-only store keeps its values in the cache and never writes the file.
 */
public abstract class AppPreferences {

    public final String name;
    public final KeystoreCipher androidKeyStoreHelper;
    public final boolean inMemoryOnly;
    public final SharedPreferences sharedPreferences;
    /** The values of a memory-only store. */
    public final Map<String, Object> cache;

    public AppPreferences(Context context, String name, KeystoreCipher androidKeyStoreHelper, boolean inMemoryOnly) {
        this.name = name;
        this.androidKeyStoreHelper = androidKeyStoreHelper;
        this.inMemoryOnly = inMemoryOnly;
        this.sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        this.cache = new HashMap<>();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        Object value = inMemoryOnly ? cache.get(key) : null;
        if (value != null) {
            return (Boolean) value;
        }
        return inMemoryOnly ? defaultValue : sharedPreferences.getBoolean(key, defaultValue);
    }

    public void setBoolean(String key, boolean value) {
        if (inMemoryOnly) {
            cache.put(key, value);
        } else {
            sharedPreferences.edit().putBoolean(key, value).apply();
        }
    }

    /** A missing key reads as "". */
    public String getString(String key) {
        Object value = inMemoryOnly ? cache.get(key) : null;
        if (value != null) {
            return (String) value;
        }
        return inMemoryOnly ? "" : sharedPreferences.getString(key, "");
    }

    public void setString(String key, String value) {
        if (inMemoryOnly) {
            cache.put(key, value);
        } else {
            sharedPreferences.edit().putString(key, value).apply();
        }
    }

    /** A missing key reads as 0. */
    public int getInt(String key) {
        Object value = inMemoryOnly ? cache.get(key) : null;
        if (value != null) {
            return (Integer) value;
        }
        return inMemoryOnly ? 0 : sharedPreferences.getInt(key, 0);
    }

    public void setInt(String key, int value) {
        if (inMemoryOnly) {
            cache.put(key, value);
        } else {
            sharedPreferences.edit().putInt(key, value).apply();
        }
    }

    /** A missing key reads as 0. */
    public long getLong(String key) {
        Object value = inMemoryOnly ? cache.get(key) : null;
        if (value != null) {
            return (Long) value;
        }
        return inMemoryOnly ? 0L : sharedPreferences.getLong(key, 0L);
    }

    public void setLong(long value, String key) {
        if (inMemoryOnly) {
            cache.put(key, value);
        } else {
            sharedPreferences.edit().putLong(key, value).apply();
        }
    }

    public void remove(String key) {
        if (inMemoryOnly) {
            cache.remove(key);
        } else {
            sharedPreferences.edit().remove(key).apply();
        }
    }

    /**
     * The instant is stored under the key and the offset under key + "_offset"; defaultOffset is
     * the offset when none is stored. A missing instant reads as 0.
     */
    public Timestamp getTimestamp(long defaultOffset, String key) {
        String offsetKey = key + "_offset";
        boolean hasOffset = inMemoryOnly ? cache.containsKey(offsetKey) : sharedPreferences.contains(offsetKey);
        return new Timestamp(getLong(key), hasOffset ? getLong(offsetKey) : defaultOffset);
    }

    public void setTimestamp(String key, Timestamp timestamp) {
        setLong(timestamp.instantMillis, key);
        setLong(timestamp.offsetMillis, key + "_offset");
    }

    /** The set is stored as its members joined with "|"; a missing key reads as an empty set. */
    public Set<String> getStringSet(String key) {
        Set<String> set = new LinkedHashSet<>();
        for (String member : getString(key).split("\\|")) {
            if (!member.isEmpty()) {
                set.add(member);
            }
        }
        return set;
    }

    public synchronized void addToStringSet(String key, String value) {
        Set<String> set = getStringSet(key);
        set.add(value);
        setString(key, TextUtils.join("|", set));
    }

    /** The list is stored as its numbers joined with "|"; a missing key reads as an empty list. */
    public ArrayList<Long> getLongList(String key) {
        ArrayList<Long> list = new ArrayList<>();
        for (String number : getString(key).split("\\|")) {
            if (!number.isEmpty()) {
                list.add(Long.parseLong(number));
            }
        }
        return list;
    }

    /** Replaces the list stored under the key with the given one. */
    public void addPlaceholderList(String key, List<Long> list) {
        StringBuilder text = new StringBuilder();
        for (Long number : list) {
            if (text.length() > 0) {
                text.append('|');
            }
            text.append(number);
        }
        setString(key, text.toString());
    }

    /** Appends the value and keeps only the newest maxSize entries. */
    public synchronized void addTimestampToList(int maxSize, long value, String key) {
        ArrayList<Long> list = getLongList(key);
        list.add(value);
        addPlaceholderList(key, list.subList(Math.max(0, list.size() - maxSize), list.size()));
    }

    /** Appends the value and drops every entry older than the cutoff. */
    public synchronized void addTimestampWithCutoff(String key, long value, long cutoff) {
        ArrayList<Long> list = getLongList(key);
        list.add(value);
        Iterator<Long> iterator = list.iterator();
        while (iterator.hasNext()) {
            if (iterator.next() < cutoff) {
                iterator.remove();
            }
        }
        addPlaceholderList(key, list);
    }

    /**
     * A value that cannot be encrypted is stored as "", which reads back as "". Synchronized with
     * getDecryptedString: the value and its IV are two entries, and a read between the two writes
     * would fail to decrypt and sign the user out.
     */
    public synchronized void setEncryptedString(String key, String value) {
        EncryptedData encrypted = androidKeyStoreHelper.encrypt(key, value);
        setString(key, encrypted == null ? "" : encrypted.getValue());
        setString(key + "_iv", encrypted == null ? "" : encrypted.getIv());
    }

    /**
     * A missing or empty value reads as "". When decryption fails, onDecryptionError runs and ""
     * is returned.
     */
    public synchronized String getDecryptedString(String key, Function0<Unit> onDecryptionError) {
        String decrypted = androidKeyStoreHelper.decrypt(key, new EncryptedData(getString(key), getString(key + "_iv")));
        if (decrypted == null) {
            onDecryptionError.invoke();
            return "";
        }
        return decrypted;
    }
}
