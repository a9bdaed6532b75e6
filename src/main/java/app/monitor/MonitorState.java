package app.monitor;

import app.timestamp.Timestamp;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Mutable monitor state. Fields start at Java defaults (null reasons and phase, zero times, false
 * flags), except consentStatus, which starts at Timestamp.ZERO.
 */
@Singleton
public final class MonitorState {
	public BlockReason currentBlockReason;
	public BlockReason previousBlockReason;
	public MonitorPhase phase;
	public long lastCheckTime;
	public boolean setupComplete;
	public boolean monitoringActive;
	public Timestamp consentStatus;
	public long lastActionTime;
	public boolean actionRequired;
	/** Set when the sign-in screen switches between the production and the test API. */
	public boolean resetRequested;
	/** A pause of the monitor loop asked for by the UI, e.g. two minutes while the browser opens. */
	public long delayMillis;

	@Inject
	public MonitorState() {
		Timestamp policies = Timestamp.ZERO;
		consentStatus = Timestamp.ZERO;
	}

	public enum MonitorPhase {
		SETUP_REQUIRED,
		ACTION_REQUIRED,
		MONITORING;
	}

	public enum BlockReason {
		AUTHENTICATION_ERROR,
		NOTIFICATION_PERMISSION_NOT_GIVEN,
		ACCESSIBILITY_NEVER_ACTIVE,
		LOST_ACCESSIBILITY,
		USER_CONSENT_NEEDED,
		DEVICE_ADMIN_NOT_ACTIVE,
		VPN_NOT_ACTIVE,
		PRIVATE_DNS_ACTIVE,
		ONBOARDING_NOT_COMPLETE,
		SCREEN_CAST_NOT_ACTIVE,
		APP_LOCK_BLOCK_ACTIVE,
		PERMANENT_INCOGNITO_APP_IN_USE,
		SIGN_UP_PROCESS_IS_PENDING;
	}
}
