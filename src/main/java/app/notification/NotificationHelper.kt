package app.notification

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.Build.VERSION.SDK_INT
import androidx.core.app.NotificationManagerCompat
import app.di2.AndroidSdkVersionProvider
import javax.inject.Inject
import javax.inject.Singleton
import logging.Logger

@Singleton
class NotificationHelper @Inject constructor(
	context: Context,
	private val androidSdkVersionProvider: AndroidSdkVersionProvider,
) {
	
	companion object {
		/**
		 * Older alert channel ids that are deleted whenever ce_alert_03 has to be created.
		 */
		@JvmField
		val alertChannelIds: List<String> =
			listOf("ce_alert_01", "ce_alert_02")
	}
	
	private val notificationManagerCompat: NotificationManagerCompat =
		NotificationManagerCompat.from(context)
	
	val notificationManager: NotificationManager =
		context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
	
	/**
	 * A null tag only matches notifications posted with a null tag, as show2 does.
	 */
	fun cancelNotification(id: Int) {
		notificationManager.cancel(/*tag =*/ null, /*id =*/ id)
	}
	
	fun createNotificationChannels() {
		// ce_status_02 is built only when it is missing, so any user changes to an existing
		// channel are kept.
		if (androidSdkVersionProvider.supportsNotificationChannels()) {
			// Delete previous status notification channel & recreate
			if (SDK_INT < Build.VERSION_CODES.O ||
				notificationManager.getNotificationChannel("ce_status_02") == null
			) {
				// Create the NotificationChannel
				val serviceNotificationChannel =
					NotificationChannel(
						/*id =*/ "ce_status_02",
						/*name =*/ "Brightpath Status",
						/*importance =*/ NotificationManager.IMPORTANCE_LOW,
					)
				serviceNotificationChannel.setShowBadge(
					/*showBadge =*/ false,
				)
				
				// Remove previous status notification channel
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// The old status channel goes only while its replacement is being created,
					// never on later calls.
					notificationManager.deleteNotificationChannel("ce_status_01")
				}
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// Creating a channel that already exists does not change its importance, so
					// this is the only point where IMPORTANCE_LOW takes effect.
					notificationManager.createNotificationChannel(
						/*channel =*/ serviceNotificationChannel,
					)
				}
			}
		}
		
		if (androidSdkVersionProvider.supportsNotificationChannels()) {
			// Delete previous alert notification channels & recreate
			var notificationChannel: NotificationChannel? = null
			if (SDK_INT >= Build.VERSION_CODES.O) {
				notificationChannel =
					notificationManager.getNotificationChannel("ce_alert_03")
			}
			
			// An existing channel is kept as it is; the old ids are cleared only on first
			// creation.
			if (notificationChannel == null) {
				// Create the NotificationChannel
				notificationChannel =
					NotificationChannel(
						/*id =*/ "ce_alert_03",
						/*name =*/ "Brightpath Alert",
						/*importance =*/ NotificationManager.IMPORTANCE_HIGH,
					)
				notificationChannel.setShowBadge(
					/*showBadge =*/ false,
				)
				
				// Remove previous notification channels
				for (alertChannelId in alertChannelIds)
					// Deleting an id that was never created is harmless, so fresh installs go
					// through the same path.
					if (SDK_INT >= Build.VERSION_CODES.O)
						notificationManager.deleteNotificationChannel(alertChannelId)
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				if (SDK_INT >= Build.VERSION_CODES.O)
					notificationManager.createNotificationChannel(notificationChannel)
			}
		}
		
		if (androidSdkVersionProvider.supportsNotificationChannels()) {
			// Create the alert channel with badge if it doesn't exist yet
			var notificationChannel: NotificationChannel? = null
			if (SDK_INT >= Build.VERSION_CODES.O) {
				notificationChannel =
					notificationManager.getNotificationChannel("ce_alert_with_badge_01")
			}
			
			// This channel replaces nothing, so no older channel is deleted before it is created.
			if (notificationChannel == null) {
				notificationChannel =
					NotificationChannel(
						/*id =*/ "ce_alert_with_badge_01",
						/*name =*/ "Brightpath Alert With Badge",
						/*importance =*/ NotificationManager.IMPORTANCE_HIGH,
					)
				// Unlike the status and alert channels, this one shows a badge; that is the only
				// difference from ce_alert_03.
				notificationChannel.setShowBadge(
					/*showBadge =*/ true,
				)
				
				// Register the channel with the system; you can't change the importance
				// or other notification behaviors after this
				if (SDK_INT >= Build.VERSION_CODES.O)
					notificationManager.createNotificationChannel(notificationChannel)
			}
		}
	}
	
	fun show2(
		id: Int,
		notification: Notification,
	) {
		Logger.log("NotificationHelper#show(%s)", notification)
		// The compat manager queues side-channel notifications itself and posts the rest directly
		notificationManagerCompat.notify(/*tag =*/ null, id, notification)
	}
	
}
