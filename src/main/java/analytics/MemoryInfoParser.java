/*
 * Turns lines shaped like the sample in the class comment into a MemoryInfo holding byte counts.
 * parseMemoryInfo splits each line at colons and picks out the MemTotal, MemFree and MemAvailable
 * keys. It hands the text after the last colon to parseKilobytes, which converts kilobytes to
 * bytes.
 */
package analytics;

import com.obridex.androidservice.base.metrics.MemoryInfo;

import logging.Logger;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.text.StringsKt;

/*
        MemTotal:        1860148 kB
        MemFree:          154968 kB
        MemAvailable:     548980 kB */
public final class MemoryInfoParser {
    /**
     * Trims the text, takes the part before the first space and multiplies it by 1024, so "
     * 548980 kB" gives 562155520. Any parse failure is logged with the raw text and yields 0.
     */
    public static long parseKilobytes(String str) {
        long parseLong;
        try {
            parseLong = Long.parseLong(CollectionsKt.first(StringsKt.split(StringsKt.trim(str).toString(), new String[]{" "}, false, 0))) * 1024L;
        } catch (Exception e) {
            Logger.INSTANCE.error(e, str);
            parseLong = 0L;
        }
        return parseLong;
    }

    public static MemoryInfo parseMemoryInfo(ArrayList arrayList) {
        long j = 0L;
        long j2 = 0;
        long j3 = 0;
        for (String str : (ArrayList<String>) arrayList) {
            List split = StringsKt.split(str, new String[]{":"}, false, 0);
            String str2 = (String) CollectionsKt.first(split);
            // The hash selects a candidate branch and equals confirms the key. Lines with other
            // keys are skipped, as are lines with no colon, where the whole line becomes the key.
            int hashCode = str2.hashCode();
            if (hashCode != -1682254399) {
                if (hashCode != -597424497) {
                    if (hashCode == 1570904212 && str2.equals("MemAvailable")) {
                        j3 = parseKilobytes((String) CollectionsKt.last(split));
                    }
                } else if (str2.equals("MemTotal")) {
                    j = parseKilobytes((String) CollectionsKt.last(split));
                }
            } else if (str2.equals("MemFree")) {
                j2 = parseKilobytes((String) CollectionsKt.last(split));
            }
        }
        // A missing or unparsable MemTotal stays 0 and makes the result null. A missing MemFree or
        // MemAvailable is simply left as 0 in the result.
        if (j > 0) {
            return new MemoryInfo(j, j2, j3);
        }
        return null;
    }
}
