package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Maps each Outcome ordinal to a case number: Success to 1, Failure to 2, and any other
 * constant to the default 0.
 */
public final class ActivityResultSwitchMap1 {

    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];
    public static final int[] $SwitchMap$app$common$enums$Outcome$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        // A new array with the same entries as the first one, so writing to one never changes the
        // other.
        $SwitchMap$app$common$enums$Outcome$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
    }

}
