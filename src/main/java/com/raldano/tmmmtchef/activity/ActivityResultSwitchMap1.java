package com.raldano.tmmmtchef.activity;

import framework.extension.common.core.ResultStatus;

/**
 * Maps each ResultStatus ordinal to a case number: Success to 1, Failure to 2, and any other
 * constant to the default 0.
 */
public final class ActivityResultSwitchMap1 {

    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[ResultStatus.values().length];
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;

    static {
        ResultStatus success = ResultStatus.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        ResultStatus failure = ResultStatus.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        // A new array with the same entries as the first one, so writing to one never changes the
        // other.
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[ResultStatus.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
    }

}
