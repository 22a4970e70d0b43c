package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapLocalPair {
    /**
     * Created before the static block runs, since field initializers come first in textual order.
     */
    public static final int[] $SwitchMap$f$e$c$c$e_2 = new int[app.common.enums.Outcome.values().length];
    public static final int[] $SwitchMap$f$e$c$c$e_2$;

    static {
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        // A separate array holding the same two entries as the first.
        $SwitchMap$f$e$c$c$e_2$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
    }
}
