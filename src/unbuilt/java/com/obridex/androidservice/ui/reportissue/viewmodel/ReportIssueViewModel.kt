/*
 * Holds the report-issue screen's state about the attached file. updateSelectedFile reads the
 * file's display name and size through the content resolver, formats the size, and publishes it
 * through a read-only StateFlow.
 */
package com.obridex.androidservice.ui.reportissue.viewmodel

import android.content.Context
import android.database.Cursor
import android.net.Uri
import androidx.lifecycle.ViewModel
import ek.d_2
import f9.ReportUiState
import j6.FileIOProxy
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import s6.SharedPreferenceRepository
import v6.DeviceInfoProvider
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

public class ReportIssueViewModel public constructor(
  private val deviceInfoProvider: DeviceInfoProvider,
  private val fileIOProxy: FileIOProxy,
  private val sharedPreferenceRepository: SharedPreferenceRepository,
) : ViewModel() {
  private val uiState: MutableStateFlow<ReportUiState> = MutableStateFlow(ReportUiState())

  public val uiStateFlow: StateFlow<ReportUiState> = uiState.asStateFlow()

  public fun updateSelectedFile(context: Context, uri: Uri?) {
    // A null URI clears the selection and resets all four file fields.
    if (uri == null) {
      uiState.update(
        function = { reportUiState: ReportUiState ->
          reportUiState.copy(
            fileName = "",
            fileSizeLabel = "",
            isSelected = false,
            fileUri = null,
          )
        }
      )

      return
    }

    val cursor: Cursor? = context.contentResolver.query(uri, arrayOf<String>("_display_name", "_size"), null, null, null)
    // If there is no cursor or no first row, the state is left as it was and only a log line is
    // written.
    if (cursor == null || !cursor.moveToFirst()) {
      cursor?.close()
      d_2.a.d("Could not query file info from URI: %s", uri.toString())

      return
    }

    // The non-null assertion below throws if the provider returns no display name.
    val fileName: String? = cursor.getString(cursor.getColumnIndex("_display_name"))
    var size: Long = cursor.getLong(cursor.getColumnIndex("_size"))
    cursor.close()

    val units: Array<String> = arrayOf<String>("B", "KB", "MB", "GB")
    var i = 0
    // Integer division by 1024, at most three times: 5,242,880 bytes gives 5120 and then 5, so
    // "5MB"; 1536 gives "1KB"; any size in gigabytes stays in GB, e.g. "2048GB".
    while (i < 3 && size >= 1024) {
      size /= 1024
      i++
    }
    val label: String = size.toString() + units[i]

    uiState.update(
      function = { reportUiState: ReportUiState ->
        reportUiState.copy(
          fileName = fileName!!,
          fileSizeLabel = label,
          isSelected = true,
          fileUri = uri,
        )
      }
    )
  }
}
