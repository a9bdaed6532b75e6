/*
 * Filters conditional user properties, events and listener registrations against EventValidator's
 * reserved origins, names and patterns, then hands accepted ones to the measurement client's
 * delegate. setConditionalUserProperty returns early at the first failed check, so rejection is
 * silent, and otherwise flattens the property into a Bundle under fixed keys;
 * getConditionalUserProperties reads those same keys back, filling in defaults for missing ones.
 * registerSubscription and the listeners map together allow one listener per origin. Clearing a
 * property, reading user properties and the property limit are forwarded without checks.
 */
package app.analytics;

import android.os.Bundle;

import com.google.android.gms.internal.measurement.b5_2;
import com.google.android.gms.internal.measurement.e1_2;
import com.google.android.gms.internal.measurement.k1_2;
import com.google.android.gms.internal.measurement.v0_2;
import com.google.android.gms.internal.measurement.w0_2;
import com.google.android.gms.internal.measurement.z4_2;

import callbacks.SubscriptionCallback;
import common.ArgumentChecks;
import connector.ClxListener;
import connector.EventValidator;
import connector.FiamListener;
import helpers.ResultFactory;
import measurement.MeasurementClient;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class AnalyticsConnector implements ConditionalUserPropertyApi {
    public static volatile AnalyticsConnector instance;
    public final MeasurementClient appMeasurement;
    /**
     * Maps an origin to the listener registered for it; only fiam and clx origins ever get an
     * entry, and the map starts empty.
     */
    public final ConcurrentHashMap listeners;

    public AnalyticsConnector(MeasurementClient appMeasurement) {
        ArgumentChecks.checkNotNull(appMeasurement);
        this.appMeasurement = appMeasurement;
        this.listeners = new ConcurrentHashMap<>();
    }

    @Override
    public final Map<String, Object> getUserProperties(boolean z) {
        // Returns the delegate's map as is, with the two leading arguments null and the flag
        // passed through.
        return this.appMeasurement.delegate.f(null, null, z);
    }

    @Override
    public final void setConditionalUserProperty(ConditionalUserPropertyApi.ConditionalUserProperty conditionalUserProperty) {
        z4_2 logger = EventValidator.logger;
        String str = conditionalUserProperty.origin;
        // A missing or empty origin drops the property silently; the method returns nothing, so
        // callers cannot tell it was rejected.
        if (str == null || str.isEmpty()) {
            return;
        }
        Object obj = conditionalUserProperty.value;
        if (obj != null) {
            // Copy the value through serialization; a value that cannot be copied is rejected
            Object copiedValue = null;
            ObjectOutputStream objectOutputStream = null;
            ObjectInputStream objectInputStream = null;
            try {
                Object readValue;
                try {
                    // The value must survive a full write and read; a value that is not
                    // serializable throws NotSerializableException, an IOException, which the
                    // outer catch absorbs.
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
                    objectOutputStream.writeObject(obj);
                    objectOutputStream.flush();
                    objectInputStream = new ObjectInputStream(new ByteArrayInputStream(byteArrayOutputStream.toByteArray()));
                    readValue = objectInputStream.readObject();
                } catch (Throwable th) {
                    if (objectOutputStream != null) {
                        objectOutputStream.close();
                    }
                    if (objectInputStream != null) {
                        objectInputStream.close();
                    }
                    throw th;
                }
                // copiedValue is set only after both closes, so an IOException while closing also
                // rejects the property.
                objectOutputStream.close();
                objectInputStream.close();
                copiedValue = readValue;
            } catch (IOException | ClassNotFoundException e) {
            }
            if (copiedValue == null) {
                return;
            }
        }
        // Reserved origins are checked only after the value copy, and are likewise dropped without
        // notice.
        if (EventValidator.reservedOrigins.contains(str)) {
            return;
        }
        String str2 = conditionalUserProperty.name;
        boolean allowed = true;
        // _ce1 and _ce2 are accepted only from fcm or frc, _ln only from fcm or fiam, other
        // reserved names never; any other name is rejected if it matches a pattern in regexes. So
        // _ln from frc is refused, while _ln from fiam is accepted without the pattern test.
        if ("_ce1".equals(str2) || "_ce2".equals(str2)) {
            allowed = str.equals("fcm") || str.equals("frc");
        } else if ("_ln".equals(str2)) {
            allowed = str.equals("fcm") || str.equals("fiam");
        } else if (EventValidator.reservedNames.contains(str2)) {
            allowed = false;
        } else {
            b5_2 b5_2Var = EventValidator.regexes;
            int i2 = b5_2Var.r;
            // String.matches must match the whole name, so a pattern rejects a name only if it
            // spans it entirely; the first hit ends the loop.
            for (int i = 0; i < i2; i++) {
                if (str2.matches((String) b5_2Var.get(i))) {
                    allowed = false;
                    break;
                }
            }
        }
        if (!allowed) {
            return;
        }
        // Each of the three optional events is checked only when named, and must then be both
        // valid and allowed for this origin; a null name skips its params. triggerEventName gets
        // no such check.
        String str3 = conditionalUserProperty.expiredEventName;
        if (str3 != null && (!EventValidator.isValidEvent(str3, conditionalUserProperty.expiredEventParams) || !EventValidator.isAllowedEvent(str, conditionalUserProperty.expiredEventName, conditionalUserProperty.expiredEventParams))) {
            return;
        }
        String str4 = conditionalUserProperty.triggeredEventName;
        if (str4 != null && (!EventValidator.isValidEvent(str4, conditionalUserProperty.triggeredEventParams) || !EventValidator.isAllowedEvent(str, conditionalUserProperty.triggeredEventName, conditionalUserProperty.triggeredEventParams))) {
            return;
        }
        String str5 = conditionalUserProperty.timedOutEventName;
        if (str5 != null && (!EventValidator.isValidEvent(str5, conditionalUserProperty.timedOutEventParams) || !EventValidator.isAllowedEvent(str, conditionalUserProperty.timedOutEventName, conditionalUserProperty.timedOutEventParams))) {
            return;
        }
        // Null strings and bundles are left out, while the longs and active are always written, so
        // a zero triggerTimeout is stored as 0.
        Bundle bundle = new Bundle();
        String str6 = conditionalUserProperty.origin;
        if (str6 != null) {
            bundle.putString("origin", str6);
        }
        String str7 = conditionalUserProperty.name;
        if (str7 != null) {
            bundle.putString("name", str7);
        }
        Object obj2 = conditionalUserProperty.value;
        if (obj2 != null) {
            // The key and type used for the value are chosen by ResultFactory.putValue, not here.
            ResultFactory.putValue(bundle, obj2);
        }
        String str8 = conditionalUserProperty.triggerEventName;
        if (str8 != null) {
            bundle.putString("trigger_event_name", str8);
        }
        bundle.putLong("trigger_timeout", conditionalUserProperty.triggerTimeout);
        String str9 = conditionalUserProperty.timedOutEventName;
        if (str9 != null) {
            bundle.putString("timed_out_event_name", str9);
        }
        Bundle bundle2 = conditionalUserProperty.timedOutEventParams;
        if (bundle2 != null) {
            bundle.putBundle("timed_out_event_params", bundle2);
        }
        String str10 = conditionalUserProperty.triggeredEventName;
        if (str10 != null) {
            bundle.putString("triggered_event_name", str10);
        }
        Bundle bundle3 = conditionalUserProperty.triggeredEventParams;
        if (bundle3 != null) {
            bundle.putBundle("triggered_event_params", bundle3);
        }
        bundle.putLong("time_to_live", conditionalUserProperty.timeToLive);
        String str11 = conditionalUserProperty.expiredEventName;
        if (str11 != null) {
            bundle.putString("expired_event_name", str11);
        }
        Bundle bundle4 = conditionalUserProperty.expiredEventParams;
        if (bundle4 != null) {
            bundle.putBundle("expired_event_params", bundle4);
        }
        bundle.putLong("creation_timestamp", conditionalUserProperty.creationTimestamp);
        bundle.putBoolean("active", conditionalUserProperty.active);
        bundle.putLong("triggered_timestamp", conditionalUserProperty.triggeredTimestamp);
        k1_2 k1_2Var = this.appMeasurement.delegate;
        // getClass throws NullPointerException when delegate is null, before the wrapper is built;
        // the bundle then goes to delegate.b inside a v0_2.
        k1_2Var.getClass();
        k1_2Var.b(new v0_2(k1_2Var, bundle, 0));
    }

    @Override
    public final void clearConditionalUserProperty(String str) {
        // Unlike setting, clearing does no origin or name checks; the name is forwarded with two
        // nulls.
        k1_2 k1_2Var = this.appMeasurement.delegate;
        k1_2Var.getClass();
        k1_2Var.b(new w0_2(k1_2Var, str, null, null, 0));
    }

    @Override
    public final EventSubscription registerSubscription(String str, SubscriptionCallback subscriptionCallback) {
        if (EventValidator.reservedOrigins.contains(str)) {
            return null;
        }
        // The empty origin skips the duplicate test, but it then matches neither fiam nor clx, so
        // it still gets null.
        ConcurrentHashMap concurrentHashMap = this.listeners;
        // Only one listener per origin
        if (!str.isEmpty() && concurrentHashMap.containsKey(str) && concurrentHashMap.get(str) != null) {
            return null;
        }
        MeasurementClient appMeasurement = this.appMeasurement;
        Object listener;
        // Only fiam and clx get a listener bound to the client and callback; any other origin
        // stores nothing and returns null.
        if ("fiam".equals(str)) {
            listener = new FiamListener(appMeasurement, subscriptionCallback);
        } else if ("clx".equals(str)) {
            listener = new ClxListener(appMeasurement, subscriptionCallback);
        } else {
            listener = null;
        }
        if (listener != null) {
            concurrentHashMap.put(str, listener);
            // The subscription is created with no arguments.
            return new EventSubscription();
        }
        return null;
    }

    @Override
    public final ArrayList getConditionalUserProperties(String str) {
        ArrayList arrayList = new ArrayList<>();
        // Rebuilds one property for each bundle the delegate returns for this origin, called with
        // an empty second argument.
        for (Bundle bundle : (List<Bundle>) this.appMeasurement.delegate.e(str, "")) {
            z4_2 logger = EventValidator.logger;
            ArgumentChecks.checkNotNull(bundle);
            ConditionalUserPropertyApi.ConditionalUserProperty conditionalUserProperty = new ConditionalUserPropertyApi.ConditionalUserProperty();
            // origin and name are read with a null default and passed to checkNotNull, unlike the
            // other fields, which are stored as read.
            String str2 = (String) ResultFactory.getValue(bundle, "origin", String.class, null);
            ArgumentChecks.checkNotNull(str2);
            conditionalUserProperty.origin = str2;
            String str3 = (String) ResultFactory.getValue(bundle, "name", String.class, null);
            ArgumentChecks.checkNotNull(str3);
            conditionalUserProperty.name = str3;
            conditionalUserProperty.value = ResultFactory.getValue(bundle, "value", Object.class, null);
            conditionalUserProperty.triggerEventName = (String) ResultFactory.getValue(bundle, "trigger_event_name", String.class, null);
            // Missing numeric keys read as 0 and a missing active as false, so a bundle without
            // time_to_live yields a timeToLive of 0.
            conditionalUserProperty.triggerTimeout = ((Long) ResultFactory.getValue(bundle, "trigger_timeout", Long.class, 0L)).longValue();
            conditionalUserProperty.timedOutEventName = (String) ResultFactory.getValue(bundle, "timed_out_event_name", String.class, null);
            conditionalUserProperty.timedOutEventParams = (Bundle) ResultFactory.getValue(bundle, "timed_out_event_params", Bundle.class, null);
            conditionalUserProperty.triggeredEventName = (String) ResultFactory.getValue(bundle, "triggered_event_name", String.class, null);
            conditionalUserProperty.triggeredEventParams = (Bundle) ResultFactory.getValue(bundle, "triggered_event_params", Bundle.class, null);
            conditionalUserProperty.timeToLive = ((Long) ResultFactory.getValue(bundle, "time_to_live", Long.class, 0L)).longValue();
            conditionalUserProperty.expiredEventName = (String) ResultFactory.getValue(bundle, "expired_event_name", String.class, null);
            conditionalUserProperty.expiredEventParams = (Bundle) ResultFactory.getValue(bundle, "expired_event_params", Bundle.class, null);
            conditionalUserProperty.active = ((Boolean) ResultFactory.getValue(bundle, "active", Boolean.class, Boolean.FALSE)).booleanValue();
            conditionalUserProperty.creationTimestamp = ((Long) ResultFactory.getValue(bundle, "creation_timestamp", Long.class, 0L)).longValue();
            conditionalUserProperty.triggeredTimestamp = ((Long) ResultFactory.getValue(bundle, "triggered_timestamp", Long.class, 0L)).longValue();
            arrayList.add(conditionalUserProperty);
        }
        return arrayList;
    }

    @Override
    public final void logEvent(String str, String str2, Bundle bundle) {
        // An event is passed on only if its origin is not reserved and it is both valid and
        // allowed for that origin; otherwise it is dropped without notice.
        if (!EventValidator.reservedOrigins.contains(str) && EventValidator.isValidEvent(str2, bundle) && EventValidator.isAllowedEvent(str, str2, bundle)) {
            if ("clx".equals(str) && "_ae".equals(str2)) {
                // This writes _r = 1 into the caller's own bundle, so the caller sees the change
                // after the call.
                bundle.putLong("_r", 1L);
            }
            k1_2 k1_2Var = this.appMeasurement.delegate;
            k1_2Var.getClass();
            k1_2Var.b(new e1_2(k1_2Var, str, str2, bundle, true));
        }
    }

    @Override
    public final int getMaxUserProperties(String str) {
        // The origin is forwarded to delegate.c and its count is returned unchanged.
        return this.appMeasurement.delegate.c(str);
    }
}
