package com.melnelor.bdf.base.controller;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the framework's base controller for signed-in users. No sign-in is rebuilt here;
 * success writes the data as a JSON string.
 */
public class LoggedinController {
	private static final ObjectMapper objectMapper = new ObjectMapper();

	protected String success(Object data) {
		try {
			return objectMapper.writeValueAsString(data);
		} catch (JsonProcessingException e) {
			throw new IllegalStateException(e);
		}
	}
}
