/*
 * Fills five Outcome lookup tables in the static initializer, which runs once when the class is
 * initialized. Each table is read by indexing with an Outcome ordinal, so its slots follow the
 * enum's order at run time rather than any fixed position.
 */
package com.raldano.tmmmtchef.dialog;

import app.common.enums.Outcome;

/**
 * Five distinct arrays indexed by Outcome ordinal. Each gives 1 for Success, 2 for Failure
 * and 0 for any other constant.
 */
public final class DialogResultSwitchMaps {
    /**
     * Java zero-fills a new int array, and that zero is what gives unlisted constants their 0.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$;

    static {
        // Both locals are read for every table below, so each table keys on the same two
        // constants.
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
        // Example: if Outcome declared Failure first, Failure.ordinal() is 0, so index 0 here
        // holds 2.
        $SwitchMap$app$common$enums$Outcome$$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$[failure.ordinal()] = 2;
    }
}
