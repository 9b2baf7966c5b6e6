/*
 * Unit tests of the timing interceptor, built without Spring and given a mock MonitorService whose
 * save calls are captured. Each timed call is a mocked invocation whose proceed sleeps a set
 * number of milliseconds. The tests check four things: the tenth-call save and its averages, the
 * slow-call warning on standard output, that failing calls still count while MonitorServiceimpl
 * targets are skipped, and that concurrent calls save each cycle exactly once.
 */
package com.melnelor.dcc.monitor.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.melnelor.dcc.monitor.service.MonitorService;
import com.melnelor.dcc.monitor.service.MonitorServiceimpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.LongStream;

import org.aopalliance.intercept.MethodInvocation;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.mockito.ArgumentCaptor;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class SpringPerformanceMonitorInterceptorTest {
	SpringPerformanceMonitorInterceptor interceptor = new SpringPerformanceMonitorInterceptor();
	MonitorService monitorService = mock(MonitorService.class);

	SpringPerformanceMonitorInterceptorTest() {
		// The mock is assigned straight to the interceptor's field because no container injects it
		// here.
		interceptor.monitorService = monitorService;
	}

	/**
	 * The reported class is the target's class and the method is always toString. With target
	 * "target" the name becomes java.lang.String.toString().
	 */
	MethodInvocation call(Object target, long sleep) throws Throwable {
		MethodInvocation invocation = mock(MethodInvocation.class);
		when(invocation.getThis()).thenReturn(target);
		when(invocation.getMethod()).thenReturn(Object.class.getMethod("toString"));
		when(invocation.proceed()).then(i -> {
			Thread.sleep(sleep);
			return "done";
		});
		return invocation;
	}

	@Test
	void snapshotHoldsCumulativeAndRunningAverage(CapturedOutput output) throws Throwable {
		List<long[]> saved = new ArrayList<>();
		doAnswer(i -> {
			MethodStats stats = i.getArgument(0);
			// Indexes 0 to 4 hold count, totalTime, lastTotalTime and save arguments four and
			// five, copied at the moment of saving.
			saved.add(new long[] { stats.count, stats.totalTime, stats.lastTotalTime, i.getArgument(4), i.getArgument(5) });
			return null;
		}).when(monitorService).save(any(), any(), anyString(), anyString(), anyLong(), anyLong(), anyLong());
		for (int i = 0; i < 20; i++) {
			// Calls 1 to 10 take about 0 ms and calls 11 to 20 sleep 20 ms, giving two saves.
			interceptor.invoke(call("target", i < 10 ? 0 : 20));
		}
		assertEquals(2, saved.size());
		long[] second = saved.get(1);
		assertEquals(20, second[0]);
		// lastTotalTime in the second save equals the total from the first, so the difference
		// covers only the latest ten calls.
		assertEquals(saved.get(0)[1], second[2]);
		assertEquals(second[1] / 20, second[3]);
		// For example, totals of 0 and 205 give argument four as 205/20=10 and argument five as
		// 205/10=20. The latter is at least 20 because each of those calls slept 20 ms.
		assertEquals((second[1] - second[2]) / 10, second[4]);
		assertTrue(second[4] >= 20);

		interceptor.setMethodWarningThreshold(5);
		interceptor.invoke(call("target", 20));
		// With a 5 ms threshold, the 21st call of 20 ms prints a warning with the method name and
		// the count.
		assertTrue(output.getOut().contains("method warning: java.lang.String.toString(), cnt = 21"));
	}

	@Test
	void throwingCallsAreCountedAndMonitorServiceIsSkipped() throws Throwable {
		MethodInvocation failing = call("target", 0);
		when(failing.proceed()).thenThrow(new IllegalStateException());
		for (int i = 0; i < 10; i++) {
			// invoke rethrows the failure, yet the call is still counted.
			assertThrows(IllegalStateException.class, () -> interceptor.invoke(failing));
			interceptor.invoke(call(new MonitorServiceimpl(), 0));
		}
		ArgumentCaptor<MethodStats> stats = ArgumentCaptor.forClass(MethodStats.class);
		// verify with no count expects exactly one save: the tenth failing call. The ten
		// MonitorServiceimpl calls saved nothing.
		verify(monitorService).save(stats.capture(), any(), anyString(), anyString(), anyLong(), anyLong(), anyLong());
		assertEquals("java.lang.String", stats.getValue().className);
	}

	@Test
	void concurrentCallsSaveEveryCycleOnce() throws Throwable {
		List<Long> saved = Collections.synchronizedList(new ArrayList<>());
		// The list is synchronized because save answers run on pool threads.
		doAnswer(i -> saved.add(((MethodStats) i.getArgument(0)).count)).when(monitorService)
				.save(any(), any(), anyString(), anyString(), anyLong(), anyLong(), anyLong());
		MethodInvocation invocation = call("target", 0);
		ExecutorService pool = Executors.newFixedThreadPool(8);
		for (int t = 0; t < 8; t++) {
			pool.execute(() -> {
				for (int i = 0; i < 2000; i++) {
					try {
						interceptor.invoke(invocation);
					} catch (Throwable e) {
						// The checked Throwable is wrapped so it can leave the Runnable.
						throw new IllegalStateException(e);
					}
				}
			});
		}
		pool.shutdown();
		assertTrue(pool.awaitTermination(1, TimeUnit.MINUTES));
		// The 16000 calls from 8 threads of 2000 must save at counts 10, 20 up to 16000, with each
		// of the 1600 counts appearing exactly once.
		assertEquals(LongStream.rangeClosed(1, 1600).map(n -> n * 10).boxed().collect(Collectors.toList()),
				saved.stream().sorted().collect(Collectors.toList()));
	}
}
