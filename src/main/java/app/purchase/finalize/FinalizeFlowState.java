package app.purchase.finalize;

public enum FinalizeFlowState {
    INACTIVE {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    GOOGLE_BILLING_CLIENT_CREATED {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    GOOGLE_BILLING_CLIENT_CONNECTED {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    GOOGLE_BILLING_QUERY_SKU_DETAILS_STARTED {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    GOOGLE_BILLING_QUERY_SKU_DETAILS_COMPLETED {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    GOOGLE_BILLING_FLOW_STARTED_SUCCESSFULLY {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    FINALIZE_WORKER_STARTED {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    FINALIZE_WORKER_AUTHENTICATED_NEW_USER {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    FINALIZE_WORKER_FINALIZED_SUCCESSFULLY {
        @Override
        public boolean onHappyPath() {
            return true;
        }
    },
    /**
     * The billing-side failures and user outcomes from here through
     * GOOGLE_BILLING_FLOW_GENERAL_ERROR override neither flag. Code that checks both flags
     * therefore sees them as off the happy path, but not as worker failures.
     */
    GOOGLE_BILLING_CLIENT_CONNECTION_FAILED,
    GOOGLE_BILLING_CLIENT_CONNECTION_DISCONNECTED,
    GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_WRONG_SKU_COUNT,
    GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_USER_RELATED,
    GOOGLE_BILLING_QUERY_SKU_DETAILS_FAILED_SERVER_RELATED,
    GOOGLE_BILLING_FLOW_CANNOT_START_NOT_READY,
    GOOGLE_BILLING_FLOW_CANNOT_START_NO_PARENT_ACTIVITY,
    GOOGLE_BILLING_FLOW_CANNOT_START_NO_SKUS,
    GOOGLE_BILLING_FLOW_START_FAILED,
    GOOGLE_BILLING_FLOW_USER_CANCELED,
    GOOGLE_BILLING_FLOW_USER_ALREADY_SUBSCRIBED,
    GOOGLE_BILLING_FLOW_GENERAL_ERROR,
    FINALIZE_WORKER_FAILED_BAD_INPUT_DATA {
        @Override
        public boolean finalizeWorkerFailure() {
            return true;
        }
    },
    FINALIZE_WORKER_FAILED_AUTHENTICATION {
        @Override
        public boolean finalizeWorkerFailure() {
            return true;
        }
    },
    FINALIZE_WORKER_FAILED_FINALIZE {
        @Override
        public boolean finalizeWorkerFailure() {
            return true;
        }
    },
    FINALIZE_WORKER_UNCAUGHT_FAILURE {
        @Override
        public boolean finalizeWorkerFailure() {
            return true;
        }
    },
    /**
     * MemberSignUpMessageHandler passes this state to its status update coroutine when it handles
     * a "cancel_signup_flow" message. Like the billing failures, it is neither on the happy path
     * nor a worker failure.
     */
    CANCEL_FLOW_REQUESTED;

    /**
     * Only the four worker failure constants override this default, so a new worker failure state
     * needs its own override to be counted.
     */
    public boolean finalizeWorkerFailure() {
        return false;
    }

    /**
     * The default of false covers every constant declared after
     * FINALIZE_WORKER_FINALIZED_SUCCESSFULLY.
     */
    public boolean onHappyPath() {
        return false;
    }
}
