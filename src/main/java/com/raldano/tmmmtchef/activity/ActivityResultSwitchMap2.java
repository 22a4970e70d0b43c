package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Three distinct arrays indexed by ResultStatus ordinal. Each gives 1 for Success, 2 for Failure
 * and 0 for any other constant.
 */
public final class ActivityResultSwitchMap2 {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        // The two later arrays are blank finals, so the static block must assign each exactly
        // once. It reuses the same two enum constants for both.
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$[failure.ordinal()] = 2;
    }
}
