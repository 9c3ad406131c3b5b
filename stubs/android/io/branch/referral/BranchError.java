// Stand-in for the Branch SDK's BranchError (deep-link service; not rebuilt).
package io.branch.referral;

public class BranchError {
    public static final int ERR_BRANCH_NOT_INSTANTIATED = -109;
    public static final int ERR_BRANCH_NO_CONNECTIVITY_STATUS = -113;

    private final String message;
    private final int errorCode;

    public BranchError(String failMsg, int errorCode) {
        // The message is failMsg alone; the SDK appends a text picked by the error code.
        this.message = failMsg;
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return message;
    }
}
