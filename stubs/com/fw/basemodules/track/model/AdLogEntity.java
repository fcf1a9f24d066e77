// Stand-in for the SDK's ad log entry.
package com.fw.basemodules.track.model;

public class AdLogEntity {
    public final int adType;
    public final String action;

    public AdLogEntity(int adType, String action) {
        this.adType = adType;
        this.action = action;
    }
}
