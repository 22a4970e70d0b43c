/*
 * Fills three Outcome lookup tables once, in the static initializer that runs when the class is
 * initialized, so a caller can turn an Outcome into a case number by reading a table at its
 * ordinal.
 */
package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Three distinct arrays indexed by Outcome ordinal. Each gives 1 for Success, 2 for Failure
 * and 0 for any other constant.
 */
public final class ActivityResultSwitchMap2 {
    /**
     * Sized from Outcome.values().length, so every ordinal is a valid index and a constant added
     * to Outcome reads as 0 without a change here.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
    }
}
