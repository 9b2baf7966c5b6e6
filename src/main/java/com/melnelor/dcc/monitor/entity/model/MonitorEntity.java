/*
 * Maps one row of table DCC_MONITOR through JPA, holding a timing snapshot of one class and method
 * together with host, address and time stamps. The class has setters but no getters, so a row is
 * filled in Java before it is persisted. The tests read the rows back with SQL, and each column
 * carries its field's name.
 */
package com.melnelor.dcc.monitor.entity.model;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.Table;

/**
 * One snapshot row of table DCC_MONITOR, saved by MonitorServiceimpl.save.
 */
@Entity
@Table(name = "DCC_MONITOR")
public class MonitorEntity {
	/**
	 * The JPA provider fills the key when the row is persisted, so callers never set it.
	 */
	@Id
	@GeneratedValue
	private Long id;
	private Date appStartTime;
	/**
	 * Primitive long columns read 0 when their setter is never called, while the Date and String
	 * fields stay null.
	 */
	private long avgTime;
	private Date startTime;
	private long runningAvg;
	private String className;
	private String methodName;
	private long maxTime;
	private Date logTime;
	private Date endTime;
	/**
	 * In the row saved after a method's first ten calls, frequency and counts are both 10, as
	 * MonitorControllerTest checks.
	 */
	private long frequency;
	private long totalTime;
	private long counts;
	private String ip;
	private String hostName;
	private long lastTotalTime;

	public void setAppStartTime(Date appStartTime) {
		this.appStartTime = appStartTime;
	}

	public void setAvgTime(long avgTime) {
		this.avgTime = avgTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public void setRunningAvg(long runningAvg) {
		this.runningAvg = runningAvg;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}

	public void setMaxTime(long maxTime) {
		this.maxTime = maxTime;
	}

	public void setLogTime(Date logTime) {
		this.logTime = logTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public void setFrequency(long frequency) {
		this.frequency = frequency;
	}

	public void setTotalTime(long totalTime) {
		this.totalTime = totalTime;
	}

	public void setCounts(long counts) {
		this.counts = counts;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}

	public void setLastTotalTime(long lastTotalTime) {
		this.lastTotalTime = lastTotalTime;
	}
}
