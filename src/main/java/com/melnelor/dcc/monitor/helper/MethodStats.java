/*
 * Public per-method counters: only methodName comes from the constructor, className stays null
 * until assigned, and startTime records creation.
 */
package com.melnelor.dcc.monitor.helper;

import java.util.Date;

/**
 * Counters of one method, kept by SpringPerformanceMonitorInterceptor.
 */
public class MethodStats {
	public String className;
	public String methodName;
	public long count;
	public long totalTime;
	public long maxTime;
	public long lastTotalTime;
	public Date startTime = new Date();

	public MethodStats(String methodName) {
		this.methodName = methodName;
	}
}
