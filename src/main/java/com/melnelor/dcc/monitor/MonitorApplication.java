/*
 * Boots the Spring application, scanning every package under com.melnelor, and registers one
 * advisor that sends calls on controller and service beans through a single shared timing
 * interceptor bean.
 */
package com.melnelor.dcc.monitor;

import com.melnelor.dcc.monitor.helper.SpringPerformanceMonitorInterceptor;

import org.springframework.aop.Advisor;
import org.springframework.aop.aspectj.AspectJExpressionPointcutAdvisor;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * Starts the program and times the calls of its controller and service beans.
 */
@SpringBootApplication(scanBasePackages = "com.melnelor")
public class MonitorApplication {

	public static void main(String[] args) {
		SpringApplication.run(MonitorApplication.class, args);
	}

	@Bean
	public SpringPerformanceMonitorInterceptor springPerformanceMonitorInterceptor() {
		return new SpringPerformanceMonitorInterceptor();
	}

	@Bean
	public Advisor monitorAdvisor(SpringPerformanceMonitorInterceptor interceptor) {
		AspectJExpressionPointcutAdvisor advisor = new AspectJExpressionPointcutAdvisor();
		// The within terms match methods of any type in a package named controller or service at
		// any depth under com.melnelor.dcc, so beans elsewhere are not timed.
		advisor.setExpression("within(com.melnelor.dcc..controller..*) || within(com.melnelor.dcc..service..*)");
		advisor.setAdvice(interceptor);
		return advisor;
	}
}
