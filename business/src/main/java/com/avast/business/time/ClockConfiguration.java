/*
 * Registers a UTC system clock as a Spring bean for injection into time-dependent code.
 */
package com.avast.business.time;

import java.time.Clock;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ClockConfiguration {

	@Bean
	public Clock clock() {
		return Clock.systemUTC();
	}
}
