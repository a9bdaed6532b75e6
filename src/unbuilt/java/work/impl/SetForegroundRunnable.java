/*
 * Starts a service for a work item's foreground state and completes a future with the outcome.
 * run() does this only when the future's state is not a q1.a_2.b_2 instance. It looks up the work
 * spec by id and requires it to exist and be unfinished, calls e on the updater's processor with
 * the id and info, and starts the service from the built intent. It then completes the future with
 * null. Any throw fails the future instead.
 */
package work.impl;

import android.content.Context;
import android.content.Intent;

import androidx.work.impl.foreground.a_2;

import f1.f_2;

import g1.p_2;

import o1.t;

import q1.c_2;

import java.util.UUID;

public final class SetForegroundRunnable implements Runnable {

    public final UUID workSpecId;
    public final f_2 foregroundInfo;
    public final c_2 future;
    public final WorkForegroundUpdater updater;
    public final Context context;

    public SetForegroundRunnable(
            WorkForegroundUpdater updater,
            c_2 future,
            UUID workSpecId,
            f_2 foregroundInfo,
            Context context) {
        this.updater = updater;
        this.future = future;
        this.workSpecId = workSpecId;
        this.foregroundInfo = foregroundInfo;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            if (!(future.o instanceof q1.a_2.b_2)) {
                String workSpecIdStr = workSpecId.toString();
                t workSpec = updater.workSpecDao.n(workSpecIdStr);
                // A missing spec, or one whose state is finished, throws here and fails the future
                // through the catch below.
                if (workSpec == null || workSpec.b.isFinished()) {
                    throw new IllegalStateException("Calls to setForegroundAsync() must complete "
                            + "before a ListenableWorker signals completion of work by returning "
                            + "an instance of Result.");
                }
                ((p_2) updater.foregroundProcessor).e(workSpecIdStr, foregroundInfo);
                Intent intent = a_2.a(
                        context,
                        d5.a_2.u(workSpec),
                        foregroundInfo
                );
                context.startService(intent);
            }
            // Also reached when the state check skips the work, so the future completes with null
            // in that case too.
            future.i(null);
        } catch (Throwable throwable) {
            future.j(throwable);
        }
    }
}
