package app.monitor;

import app.timestamp.Timestamp;
import app.updatecheck.UpdateCheckResponsePayload;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * consentGiven starts false and consentStatus starts at Timestamp.ZERO until something assigns
 * them.
 */
@Singleton
public final class AppStatus {
	public boolean consentGiven;
	public Timestamp consentStatus;
	/**
	 * When the developer tools last reset the survey and rating state; the notifier counts its
	 * delays from this or from the first install, whichever is later.
	 */
	public Timestamp lastResetTime = Timestamp.ZERO;
	/** The last update check's response; null when the last check failed. */
	public UpdateCheckResponsePayload updateCheckResponse;
	/** Whether the last update check recommended updating (and posted the notification). */
	public boolean updateAvailable;

	@Inject
	public AppStatus() {
		Timestamp policies = Timestamp.ZERO;
		consentStatus = Timestamp.ZERO;
	}
}
