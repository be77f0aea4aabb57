package com.af.v4.system.common.core.proxy.jpa;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the framework's query condition: equality tests joined by AND.
 */
public class IConditionProxy {

    final Map<String, Object> equals = new LinkedHashMap<>();

    public IConditionProxy eq(String column, Object value) {
        equals.put(column, value);
        return this;
    }
}
