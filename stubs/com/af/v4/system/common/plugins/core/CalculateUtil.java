package com.af.v4.system.common.plugins.core;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Stand-in for the framework's arithmetic helpers.
 */
public class CalculateUtil {

    public static BigDecimal div(double dividend, double divisor, int scale) {
        return BigDecimal.valueOf(dividend).divide(BigDecimal.valueOf(divisor), scale, RoundingMode.HALF_UP);
    }
}
