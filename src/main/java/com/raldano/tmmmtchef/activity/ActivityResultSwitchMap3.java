package com.raldano.tmmmtchef.activity;

import framework.extension.common.core.ResultStatus;

/**
 * Indexed by ResultStatus ordinal: Success gives 1, Failure 2, any other constant 0.
 */
public final class ActivityResultSwitchMap3 {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[ResultStatus.values().length];

    static {
        $SwitchMap$framework$extension$common$core$ResultStatus[ResultStatus.Success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus[ResultStatus.Failure.ordinal()] = 2;
    }
}
