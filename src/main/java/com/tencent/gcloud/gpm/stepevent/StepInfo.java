/*
 * Plain mutable holder with public fields and no logic; isLinked starts false, so a step counts as
 * an ordinary event until a producer sets it.
 */
package com.tencent.gcloud.gpm.stepevent;

/** One queued step event, or a link marker (isLinked) for its category. */
public class StepInfo {
    public boolean isLinked = false;
    public String eventCategory;
    public int stepId;
    public int stepStatus;
    public int stepCode;
    public String stepMsg;
    public String extDefinedKey;
    public long stepTime;
    public long stepSpanTime;
    public int stepRandom;
    public int networkType;
    public String sessionId;
    public String uniqueSessionId;
    public String linkedSessionId;
}
