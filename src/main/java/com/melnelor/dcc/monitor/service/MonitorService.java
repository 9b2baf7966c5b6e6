/*
 * Declares the storage for method timing snapshots: save records one snapshot with its averages,
 * and two queries return per-method rankings as row maps.
 */
package com.melnelor.dcc.monitor.service;

import com.melnelor.dcc.monitor.helper.MethodStats;

import java.util.Date;
import java.util.List;
import java.util.Map;

public interface MonitorService {
	void save(MethodStats stats, Date appStartTime,String hostName, String ip, long avgTime,long runningAvg,long statLogFrequency);
	List<Map<String,Object>> getMonitorCount();
	List<Map<String,Object>> getMonitorTime();
}
