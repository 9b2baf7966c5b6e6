/*
 * Stores each snapshot from the interceptor as a new MonitorEntity row through the shared DAO, and
 * answers the controller's two rankings with native SQL over DCC_MONITOR.
 */
package com.melnelor.dcc.monitor.service;

import com.melnelor.bdf.base.data.HibernateDao;
import com.melnelor.dcc.monitor.entity.model.MonitorEntity;
import com.melnelor.dcc.monitor.helper.MethodStats;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component("monitorService")
public class MonitorServiceimpl implements MonitorService {

	@Resource
	private HibernateDao baseDao;

	@Override
	public void save(MethodStats stats, Date appStartTime, String hostName, String ip, long avgTime, long runningAvg, long statLogFrequency) {
		MonitorEntity monitorEntity=new MonitorEntity();
		
		monitorEntity.setAppStartTime(appStartTime);//应用启动时间
		monitorEntity.setAvgTime(avgTime);
		// save runs before the interceptor resets stats.startTime, so this is the start of the
		// window that just ended.
		monitorEntity.setStartTime(stats.startTime);
		monitorEntity.setRunningAvg(runningAvg);
		monitorEntity.setClassName(stats.className);
		monitorEntity.setMethodName(stats.methodName);
		monitorEntity.setMaxTime(stats.maxTime);
		// The log time and the end time each come from a separate new Date, so they can differ
		// slightly.
		monitorEntity.setLogTime(new Date());
		monitorEntity.setEndTime(new Date());	
		// Each row stands for this many calls, which the count query below relies on.
		monitorEntity.setFrequency(statLogFrequency);		
		monitorEntity.setTotalTime(stats.totalTime);
		monitorEntity.setCounts(stats.count);
		monitorEntity.setIp(ip);
		monitorEntity.setHostName(hostName);
		monitorEntity.setLastTotalTime(stats.lastTotalTime);
		baseDao.save(monitorEntity);
	}

	private String getShortName(String className) {
		return className.substring(className.lastIndexOf(".") + 1,
				className.length());
	}


	@Override
	public List<Map<String, Object>> getMonitorCount() {
		// Summing Frequency for each class and method adds up the calls covered by all stored
		// snapshots from every host; calls made after the latest snapshot are not included.
		String sql="select *\n"
				+"  from (select sum(t.Frequency) count, t.classname, t.methodname\n"
				+"          from DCC_MONITOR t\n"
				+"         group by t.classname, t.methodname)\n"
				+" order by count desc";
		
		return baseDao.sqlAsMap("model", sql);
	}
	@Override
	public List<Map<String, Object>> getMonitorTime() {
		// This averages the stored avgTime values per method with equal weight for each row,
		// floors the result, and keeps only methods whose result is above zero.
		String sql="select *\n"
				+"  from (select floor(sum(t.avgtime) / count(1)) count,\n"
				+"               t.classname,\n"
				+"               t.methodname\n"
				+"          from DCC_MONITOR t\n"
				+"         group by t.classname, t.methodname)\n"
				+" where count>0 order by count desc";
		
		return baseDao.sqlAsMap("model", sql);
	}

}
