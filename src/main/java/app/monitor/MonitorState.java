package app.monitor;

import app.timestamp.Timestamp;

/**
 * Mutable monitor state. Fields start at Java defaults (null reasons and phase, zero times, false
 * flags), except consentStatus, which starts at Timestamp.ZERO.
 */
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
