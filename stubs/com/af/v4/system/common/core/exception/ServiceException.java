package com.af.v4.system.common.core.exception;

/**
 * Stand-in for the framework's business exception.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message) {
        super(message);
    }
}
