/*
 * Serves two read-only GET endpoints under the monitor base path, each returning per-method timing
 * summaries from the injected service, wrapped by the inherited success method.
 */
package com.melnelor.dcc.monitor.controller;

import com.melnelor.bdf.base.controller.LoggedinController;
import com.melnelor.dcc.monitor.service.MonitorService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "API-DCC-业务模型日志审计")
@RestController
@RequestMapping(MonitorRestUrl.V1)
public class MonitorController extends LoggedinController {
	@Resource
	MonitorService monitorService;

	@ApiOperation(value = "获取：服务请求次数", notes = "getMonitorCount", httpMethod = "GET")
	@ResponseBody
	@RequestMapping(value = "monitor/count", method = RequestMethod.GET)
	public String getMonitorCount(HttpServletRequest request, HttpServletResponse response) {
		// The rows are ranked by summed call frequency, highest first; neither the request nor the
		// response is read.
		List<Map<String, Object>> list=monitorService.getMonitorCount();
		return success(list);
	}

	/**
	 * The service ranks these rows by mean average time instead, dropping methods whose floored
	 * mean is zero.
	 */
	@ApiOperation(value = "获取：服务请求次数", notes = "getMonitorTime", httpMethod = "GET")
	@ResponseBody
	@RequestMapping(value = "monitor/time", method = RequestMethod.GET)
	public String getMonitorTime(HttpServletRequest request, HttpServletResponse response) {
		List<Map<String, Object>> list=monitorService.getMonitorTime();
		return success(list);
	}

}
