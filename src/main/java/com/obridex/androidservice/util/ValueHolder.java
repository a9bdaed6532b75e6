package com.obridex.androidservice.util;

/**
 * A value that may be absent, like Optional, with a callback form for the present case.
 */
public final class ValueHolder<T> {
    public final boolean present;
    public final T value;

    public ValueHolder() {
        this.present = false;
        this.value = null;
    }

    public ValueHolder(T value) {
        this.present = true;
        this.value = value;
    }

    /** Hands the value to the callback when there is one. */
    public void ifPresent(ResultCallback callback) {
        if (present) {
            callback.accept(value);
        }
    }

    /** onValue's result for a held value; otherwise onEmpty's, which is given null. */
    public <R> R fold(Function<Object, ? extends R> onEmpty, Function<? super T, ? extends R> onValue) {
        return present ? onValue.apply(value) : onEmpty.apply(null);
    }

    public interface ResultCallback {
        void accept(Object value);
    }

    public interface Function<A, R> {
        R apply(A value);
    }
}
