/*
 * Fills three int arrays indexed by Outcome ordinal and sized from values() at class
 * initialization. Each holds 1 for Success, 2 for Failure and 0 for any other constant. The first
 * array comes from its field initializer, which runs before the static block; the block allocates
 * the other two.
 */
package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapDouble {
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;

    static {
        // Success and Failure are fetched once and reused for all three arrays.
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
    }
}
