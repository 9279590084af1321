// Stand-in for Google's User Messaging Platform SDK, which no registry here serves.
package com.google.android.ump;

public class ConsentRequestParameters {
    final boolean mTagForUnderAgeOfConsent;

    private ConsentRequestParameters(boolean tagForUnderAgeOfConsent) {
        mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
    }

    /**
     * Unlike UMP, no debug settings.
     */
    public static class Builder {
        private boolean mTagForUnderAgeOfConsent;

        public Builder setTagForUnderAgeOfConsent(boolean tagForUnderAgeOfConsent) {
            mTagForUnderAgeOfConsent = tagForUnderAgeOfConsent;
            return this;
        }

        public ConsentRequestParameters build() {
            return new ConsentRequestParameters(mTagForUnderAgeOfConsent);
        }
    }
}
