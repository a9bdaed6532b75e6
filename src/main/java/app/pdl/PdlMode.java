package app.pdl;

/**
 * Tracks the mode that {@link PdlManager} was most recently initialized in. This mode will be
 * {@link #NEVER} until PDL is first initialized, and may change if PDL encounters an error and
 * needs to be reinitialized.
 */
public enum PdlMode {
    /**
     * PDL has not been initialized.
     */
    NEVER,

    /**
     * The only mode PdlManager.initialize() sets up and records.
     */
    PDL_EDI_MODE
}
