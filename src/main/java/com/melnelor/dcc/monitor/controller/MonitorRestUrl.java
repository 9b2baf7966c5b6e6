/*
 * Holds the base path that the monitor controller maps its endpoints under.
 */
package com.melnelor.dcc.monitor.controller;

public class MonitorRestUrl {

	public final static String V1 = "/dcc/monitor/v1";

}
