/*
 * Builds the component name of WorkManager's SystemJobService within this application, taken from
 * the application context rather than the context passed in.
 */
package app.work.systemjob;

import android.content.ComponentName;
import android.content.Context;

import androidx.work.impl.background.systemjob.SystemJobService;

import work.WorkLogger;

public final class SystemJobServiceName {

  public static final String TAG = WorkLogger.tagWithPrefix("SystemJobInfoConverter");

  public final ComponentName serviceComponent;

  public SystemJobServiceName(Context context) {
    context = context.getApplicationContext();
    serviceComponent = new ComponentName(context, SystemJobService.class);
  }
}
