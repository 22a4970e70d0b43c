package com.raldano.tmmmtchef.dialog;

import app.common.enums.Outcome;

/**
 * Five distinct arrays indexed by ResultStatus ordinal. Each gives 1 for Success, 2 for Failure
 * and 0 for any other constant.
 */
public final class DialogResultSwitchMaps {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        // The remaining four arrays are blank finals; each is assigned once here from the same two
        // enum constants.
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$[failure.ordinal()] = 2;
    }
}
