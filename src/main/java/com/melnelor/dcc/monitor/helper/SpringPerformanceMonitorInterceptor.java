/*
 * Times each intercepted method call and keeps call counts, total times and maximum times per
 * class and method in nested concurrent maps. invoke measures the call around proceed, and in a
 * finally block it loads settings once and then updates the stats, so calls that throw are counted
 * too. Every statLogFrequency calls of a method, it computes the overall and running averages and
 * hands the snapshot to the monitor service to be stored. Calls whose target class has the service
 * implementation's exact name are not recorded.
 */
package com.melnelor.dcc.monitor.helper;

import com.melnelor.bdf.util.properties.GlobalProperties;
import com.melnelor.dcc.monitor.service.MonitorService;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Resource;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;
import org.apache.log4j.Logger;

public class SpringPerformanceMonitorInterceptor implements
		MethodInterceptor {
	@Resource
	MonitorService  monitorService;
	/**
	 * Map from fully qualified class name to a map from method name to
	 * MethodStats.
	 */
	private ConcurrentHashMap<String, ConcurrentHashMap<String,MethodStats>> methodStats = new ConcurrentHashMap<String, ConcurrentHashMap<String,MethodStats>>();

	/**
	 * This is the number of calls between stored snapshots and also the divisor of the running
	 * average, so it must be non-zero. loadProperty replaces it with monitor.statLogFrequency.
	 */
	private long statLogFrequency = 10;
	/**
	 * A call that takes longer than this many milliseconds is logged at warn level.
	 */
	private long methodWarningThreshold = 1000;
	private Date appStartTime = new Date();
	private String ip="127.0.0.1";
	private String hostName="";
	/**
	 * This is set after the first loadProperty pass, even when the host lookup fails.
	 */
	private Boolean load=false;
	public void loadProperty(){
		if(load==false){
			// If the host lookup throws, the two properties below are never read and the defaults
			// 10 and 1000 stay in place.
			try {
				setIp(InetAddress.getLocalHost().getHostAddress());
				setHostName(InetAddress.getLocalHost().getHostName());
				setStatLogFrequency(Long.parseLong(GlobalProperties.getProperty("monitor.statLogFrequency", "10")));
				setMethodWarningThreshold(Long.parseLong(GlobalProperties.getProperty("monitor.methodWarningThreshold", "1000")));
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			load=true;
		}
	}

	Logger logger = Logger.getLogger(SpringPerformanceMonitorInterceptor.class);
	public Object invoke(MethodInvocation method) throws Throwable {

		long start = System.currentTimeMillis();
		try {
			return method.proceed();
		} finally {
			loadProperty();
			// The key is the target's runtime class and the bare method name, so all overloads of
			// one name share one entry.
			updateStats(method.getThis().getClass().getName(), method.getMethod().getName(), (System.currentTimeMillis() - start));
		}
	}

	private void updateStats(String className, String methodName,
			long elapsedTime) {
		// Snapshot saves made by the service class itself never feed back into the statistics.
		if("com.melnelor.dcc.monitor.service.MonitorServiceimpl".equals(className)){
			return;
		}
		ConcurrentHashMap<String,MethodStats> statsClassName = methodStats.get(className);
		if(statsClassName==null){
			statsClassName=new  ConcurrentHashMap<String,MethodStats>();
			// putIfAbsent followed by a fresh get makes racing threads all use whichever inner map
			// was stored first, and the other map is discarded.
			methodStats.putIfAbsent(className, statsClassName);
			statsClassName=methodStats.get(className);
		}
		MethodStats stats = statsClassName.get(methodName);
		if (stats == null) {
			stats = new MethodStats(methodName);
			stats.className=className;
			// This uses the same putIfAbsent-then-get pattern, so every thread locks the one stats
			// object kept in the map.
			statsClassName.putIfAbsent(methodName, stats);
			stats = statsClassName.get(methodName);
		}
		// One thread at a time updates a method's stats, so no count is lost and each snapshot is saved once.
		synchronized (stats) {
			//Increment count
			stats.count++;
			//Increment total time

			stats.totalTime += elapsedTime;

			// Check maxTime
			if (elapsedTime > stats.maxTime) {
				stats.maxTime = elapsedTime;
			}

			// Log if needed
			if (elapsedTime > getMethodWarningThreshold()) {
				logger.warn("method warning: " + className + "." + methodName + "(), cnt = " + stats.count
						+ ", lastTime = " + elapsedTime + ", maxTime = " + stats.maxTime);
			}
			// For example, with a frequency of 10, the snapshot fires on calls 10, 20, 30 and so
			// on.
			if(stats.count % getStatLogFrequency() == 0){
				// On call 20 this is the total time divided by 20, using integer division.
				long avgTime = stats.totalTime / stats.count;
				// This covers only the time added since the previous snapshot. With a frequency of
				// 10, totals of 900 at call 10 and 1400 at call 20 give (1400-900)/10 = 50.
				long runningAvg = (stats.totalTime - stats.lastTotalTime)
						/ getStatLogFrequency();

				// The service save runs while the lock is held, so other calls of the same method
				// wait for it.
				logger.trace("method: " + className + "." + methodName
						+ "(), cnt = " + stats.count + ", lastTime = "
						+ elapsedTime + ", avgTime = " + avgTime
						+ ", runningAvg = " + runningAvg + ", maxTime = "
						+ stats.maxTime);
				//update monitor
				monitorService.save(stats, appStartTime, getHostName(), getIp(), avgTime, runningAvg, getStatLogFrequency());
				// Set up for next average
				stats.lastTotalTime = stats.totalTime;
				//Reset start time for new statistics
				stats.startTime = new Date();

			}
		}
	}



	/**
	 * @return Returns the statLogFrequency.
	 */
	public long getStatLogFrequency() {
		return statLogFrequency;
	}

	/**
	 * @param statLogFrequency
	 *            The statLogFrequency to set.
	 */
	public void setStatLogFrequency(long statLogFrequency) {
		this.statLogFrequency = statLogFrequency;
	}

	/**
	 * @return Returns the methodWarningThreshold.
	 */
	public long getMethodWarningThreshold() {
		return methodWarningThreshold;
	}

	/**
	 * @param methodWarningThreshold
	 *            The methodWarningThreshold to set.
	 */
	public void setMethodWarningThreshold(long methodWarningThreshold) {
		this.methodWarningThreshold = methodWarningThreshold;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getHostName() {
		return hostName;
	}

	public void setHostName(String hostName) {
		this.hostName = hostName;
	}


}
