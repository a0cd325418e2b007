// Stand-in for the Aliyun player SDK (a native engine, not served): decodes nothing.
package com.aliyun.player.nativeclass;

public class PlayerConfig {
    public String mReferrer;
    public int mNetworkTimeout;
    public int mNetworkRetryCount;
    public int mStartBufferDuration;
    public int mHighBufferDuration;
    public int mMaxBufferDuration;
    public int mPositionTimerIntervalMs = 500;
    public boolean mEnableLocalCache;
    public int mEnableHttpDns;
    public boolean mClearFrameWhenStop;
}
