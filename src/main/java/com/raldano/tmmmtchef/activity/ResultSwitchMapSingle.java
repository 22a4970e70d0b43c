package com.raldano.tmmmtchef.activity;

/* Ordinal lookup table for switches on the result enum */
public final class ResultSwitchMapSingle {
    /**
     * One slot per enum constant. Constants other than Success and Failure keep the default 0.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];

    static {
        $SwitchMap$app$common$enums$Outcome[app.common.enums.Outcome.Success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome[app.common.enums.Outcome.Failure.ordinal()] = 2;
    }
}
