/*
 * Spring Boot tests that run the whole program on a replacement test database and check two paths.
 * Calls through the controller bean are timed by the interceptor and saved as DCC_MONITOR rows.
 * Rows saved directly through MonitorService come back from the count and time endpoints, summed
 * or averaged per class and method.
 */
package com.melnelor.dcc.monitor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.melnelor.dcc.monitor.helper.MethodStats;
import com.melnelor.dcc.monitor.service.MonitorService;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.junit.jupiter.api.Test;
import org.springframework.boot.test.autoconfigure.jdbc.AutoConfigureTestDatabase;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.annotation.DirtiesContext;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
@AutoConfigureTestDatabase
@DirtiesContext(classMode = DirtiesContext.ClassMode.AFTER_EACH_TEST_METHOD)
class MonitorControllerTest {
	@Resource
	MonitorController monitorController;
	@Resource
	MonitorService monitorService;
	@Resource
	JdbcTemplate jdbcTemplate;
	@Resource
	MockMvc mockMvc;

	@Test
	void everyTenthCallOfAControllerMethodSavesARow() {
		for (int i = 0; i < 10; i++) {
			// The call goes through the bean proxy, so the interceptor counts it. On the tenth
			// call it saves one row.
			monitorController.getMonitorCount(null, null);
		}
		// The keys in each map come back as upper-case column names, which is why the expected map
		// uses CLASSNAME and COUNTS.
		List<Map<String, Object>> rows = jdbcTemplate.queryForList("select classname, methodname, frequency, counts from DCC_MONITOR");
		assertEquals(List.of(Map.of("CLASSNAME", MonitorController.class.getName(), "METHODNAME", "getMonitorCount",
				"FREQUENCY", 10L, "COUNTS", 10L)), rows);
	}

	/**
	 * Writes a row without the interceptor, passing avgTime as both time arguments with a fixed
	 * host and address.
	 */
	void save(String className, String methodName, long avgTime, long frequency) {
		MethodStats stats = new MethodStats(methodName);
		stats.className = className;
		monitorService.save(stats, new Date(), "host", "127.0.0.1", avgTime, avgTime, frequency);
	}

	void saveRows() {
		save("A", "m1", 3, 10);
		save("A", "m1", 4, 10);
		save("B", "m2", 10, 5);
		save("C", "m3", 0, 20);
		save("C", "m3", 1, 20);
	}

	@Test
	void countSumsFrequencyHighestFirst() throws Exception {
		// Before any save the table is empty and the endpoint returns an empty JSON array.
		mockMvc.perform(get("/dcc/monitor/v1/monitor/count")).andExpect(content().string("[]"));
		saveRows();
		// Strict matching also checks the order. Frequencies sum to C 20+20=40, A 10+10=20 and B
		// 5, listed highest first.
		mockMvc.perform(get("/dcc/monitor/v1/monitor/count")).andExpect(content().json(
				"[{COUNT:40,CLASSNAME:C,METHODNAME:m3},{COUNT:20,CLASSNAME:A,METHODNAME:m1},{COUNT:5,CLASSNAME:B,METHODNAME:m2}]", true));
	}

	@Test
	void timeFloorsTheMeanAndLeavesOutZero() throws Exception {
		saveRows();
		// The mean of avgTime is floored: A (3+4)/2 gives 3 and B gives 10. C's (0+1)/2 floors to
		// 0, so C is left out.
		mockMvc.perform(get("/dcc/monitor/v1/monitor/time")).andExpect(content().json(
				"[{COUNT:10,CLASSNAME:B,METHODNAME:m2},{COUNT:3,CLASSNAME:A,METHODNAME:m1}]", true));
	}
}
