/*
 * Contains only a static block that calls l_2.f with a fixed tag.
 */
package work.impl;

import f1.l_2;

public final class WorkProgressUpdater {

    static {
        l_2.f("WorkProgressUpdater");
    }
}
