/*
 * Holds an audience mode and answers whether it counts as under age. Only CHILDREN and
 * MIXED_CHILDREN do, so MIXED_UNKNOWN, the non-children modes and null all give false.
 */
package com.privotec.ttplugins.ttprivacysettings.audience;

import com.privotec.ttplugins.ttpcore.enums.AudienceMode;

public class TTPAudience {
    private final AudienceMode mAudienceMode;

    public TTPAudience(AudienceMode audienceMode) {
        mAudienceMode = audienceMode;
    }

    public AudienceMode getAudienceMode() {
        return mAudienceMode;
    }

    public boolean isUnderAged() {
        return mAudienceMode == AudienceMode.CHILDREN || mAudienceMode == AudienceMode.MIXED_CHILDREN;
    }
}
