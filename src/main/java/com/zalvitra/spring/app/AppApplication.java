/*
 * Boots the Spring application so auto-configuration and component scanning assemble the REST
 * controllers.
 */
package com.zalvitra.spring.app;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class AppApplication {

	public static void main(String[] args) {
		SpringApplication.run(AppApplication.class, args);
	}

}
