package app.monitor;

import app.timestamp.Timestamp;

/**
 * consentGiven starts false and consentStatus starts at Timestamp.ZERO until something assigns
 * them.
 */
public final class AppStatus {
	public boolean consentGiven;
	public Timestamp consentStatus;

	public AppStatus() {
		Timestamp policies = Timestamp.ZERO;
		consentStatus = Timestamp.ZERO;
	}
}
