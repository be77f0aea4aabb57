package com.af.v4.system.common.plugins.core;

import java.util.Base64;

/**
 * Stand-in for the framework's conversion tools.
 */
public class ConvertTools {

    public static String base64Encode(byte[] bytes) {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
