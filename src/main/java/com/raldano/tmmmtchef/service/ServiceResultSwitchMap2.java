package com.raldano.tmmmtchef.service;

import app.common.enums.Outcome;

/**
 * Indexed by ResultStatus ordinal: Success gives 1, Failure 2, any other constant 0.
 */
public final class ServiceResultSwitchMap2 {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];

    static {
        $SwitchMap$framework$extension$common$core$ResultStatus[Outcome.Success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus[Outcome.Failure.ordinal()] = 2;
    }
}
