package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Two distinct arrays indexed by ResultStatus ordinal. Each gives 1 for Success, 2 for Failure and
 * 0 otherwise.
 */
public final class ActivityResultSwitchMap4 {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];
    /**
     * Blank final, so the static block below must assign it exactly once.
     */
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
    }
}
