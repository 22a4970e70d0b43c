package com.raldano.tmmmtchef.activity;

/* Ordinal lookup table for switches on the result enum */
public final class ResultSwitchMap {
    /**
     * Sized by the enum's constant count, so every constant has a slot; unlisted ones read 0.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];

    static {
        $SwitchMap$app$common$enums$Outcome[app.common.enums.Outcome.Success.ordinal()] = 1;
        // Failure gets 2 and Success 1, so 0 stays free to mean "no entry".
        $SwitchMap$app$common$enums$Outcome[app.common.enums.Outcome.Failure.ordinal()] = 2;
    }
}
