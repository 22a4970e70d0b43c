package com.raldano.tmmmtchef.activity;

import app.common.enums.Outcome;

/**
 * Maps each ResultStatus ordinal to a case number: Success to 1, Failure to 2, and any other
 * constant to the default 0.
 */
public final class ActivityResultSwitchMap1 {

    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        // A new array with the same entries as the first one, so writing to one never changes the
        // other.
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
    }

}
