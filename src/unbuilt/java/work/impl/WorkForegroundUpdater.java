/*
 * Holds the processor and task executor and stores workDatabase.f() as workSpecDao, which
 * SetForegroundRunnable reads to look up specs by id.
 */
package work.impl;

import androidx.work.impl.WorkDatabase;

import f1.g_2;
import f1.l_2;

import o1.u_2;

public final class WorkForegroundUpdater implements g_2 {

    static {
        l_2.f("WMFgUpdater");
    }

    public final n1.a_2 foregroundProcessor;
    public final r1.a_2 taskExecutor;
    public final u_2 workSpecDao;

    public WorkForegroundUpdater(
            WorkDatabase workDatabase,
            n1.a_2 foregroundProcessor,
            r1.a_2 taskExecutor) {
        this.foregroundProcessor = foregroundProcessor;
        this.taskExecutor = taskExecutor;
        workSpecDao = workDatabase.f();
    }
}
