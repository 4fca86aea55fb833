/*
 * Lets any code fail a request with a chosen status, which Spring sends back with message as the
 * reason.
 */
package com.zalvitra.spring.app.helpers;

import org.springframework.http.HttpStatus;
import org.springframework.web.server.ResponseStatusException;

/**
 * Thrown from a controller, it answers the client with status and message.
 */
public class CustomException extends ResponseStatusException {

    public CustomException(String message, HttpStatus status) {
        super(status, message);
    }

}
