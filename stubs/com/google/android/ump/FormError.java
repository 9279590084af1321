// Stand-in for Google's User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

/**
 * Unlike UMP, no error code.
 */
public class FormError {
    private final String mMessage;

    FormError(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }
}
