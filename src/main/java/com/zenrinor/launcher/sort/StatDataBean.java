/*
 * Launch statistics for one component, keyed by its flattened name; LaunchStatDao keeps these in
 * its map and serializes them to JSON.
 */
package com.zenrinor.launcher.sort;

/**
 * 应用的数据，用于排序
 *
 */
public class StatDataBean {

    // 应用的唯一标识。key
    public String provider;

    /**
     * 最近一次启动的时间
     */
    public long lastLaunchTime;

    /**
     * 当前启动的次数，用来表示应用的启动频率
     */
    public long launchTimes;

    @Override
    public String toString() {
        return "provider: " + provider + ", lastLaunchTime:  " + lastLaunchTime + ", launchTimes: " + launchTimes;
    }
}
