/*
 * Fills two Outcome lookup tables in the static initializer, which runs once when the class is
 * initialized; a value is read by indexing a table with an Outcome ordinal.
 */
package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Two distinct arrays indexed by Outcome ordinal. Each gives 1 for Success, 2 for Failure and
 * 0 otherwise.
 */
public final class ActivityResultSwitchMap4 {
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];
    public static final int[] $SwitchMap$app$common$enums$Outcome$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        // A separate allocation, so writing into one table leaves the other unchanged.
        $SwitchMap$app$common$enums$Outcome$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
    }
}
