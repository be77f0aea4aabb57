package com.af.v4.system.common.plugins.core;

import java.util.UUID;

/**
 * Stand-in for the framework's common tools.
 */
public class CommonTools {

    public static String getUUID(boolean withoutDashes) {
        String uuid = UUID.randomUUID().toString();
        return withoutDashes ? uuid.replace("-", "") : uuid;
    }
}
