/*
 * Spring binds each property under spring.datasource.hikari to the inherited HikariConfig setters,
 * which gives the shared pool settings.
 */
package com.avast.business.persistence.pool.hikari.config.properties;

import com.zaxxer.hikari.HikariConfig;

import javax.inject.Named;

import org.springframework.boot.context.properties.ConfigurationProperties;

@Named
@ConfigurationProperties(prefix = "spring.datasource.hikari")
public class HikariProperties extends HikariConfig {

}
