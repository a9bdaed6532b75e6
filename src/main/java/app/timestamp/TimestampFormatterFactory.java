/*
 * Supplies the second-resolution pattern with a literal trailing Z as a no-argument function. Each
 * invoke builds a new formatter, and Timestamp's lazy holder calls it once.
 */
package app.timestamp;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public final class TimestampFormatterFactory
extends Lambda<DateTimeFormatter>
implements Function0<DateTimeFormatter> {
    public static final TimestampFormatterFactory INSTANCE = new TimestampFormatterFactory();

    public TimestampFormatterFactory() {
        super(0);
    }

    @Override
    public final DateTimeFormatter invoke() {
        return DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");
    }
}
