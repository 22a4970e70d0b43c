package com.raldano.tmmmtchef.service;

import app.common.enums.Outcome;

/**
 * Indexed by Outcome ordinal: Success gives 1, Failure 2, any other constant 0.
 */
public final class ServiceResultSwitchMap1 {
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];

    static {
        $SwitchMap$app$common$enums$Outcome[Outcome.Success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome[Outcome.Failure.ordinal()] = 2;
    }
}
