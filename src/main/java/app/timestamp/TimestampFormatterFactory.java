package app.timestamp;

import s8.a_2;

import t8.k_2;

public final class TimestampFormatterFactory
extends k_2
implements a_2 {
    public static final TimestampFormatterFactory INSTANCE = new TimestampFormatterFactory();

    public TimestampFormatterFactory() {
        super(0);
    }

    @Override
    public final Object d() {
        // T and Z are quoted literals; the pattern carries no real zone.
        return ba.a_2.a("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }
}
