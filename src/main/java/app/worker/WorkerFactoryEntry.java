/*
 * Builds one worker kind; AppWorkerFactory fetches it through a Provider and calls createWorker.
 */
package app.worker;

import android.content.Context;

import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

public interface WorkerFactoryEntry {

    ListenableWorker createWorker(Context context, WorkerParameters work_parameters);
}
