package com.af.v4.system.common.core.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * Stand-in for the framework's application service.
 */
@Service
public class ApplicationService {

    private final String applicationName;

    public ApplicationService(@Value("${spring.application.name}") String applicationName) {
        this.applicationName = applicationName;
    }

    public String getApplicationName() {
        return applicationName;
    }
}
