package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapWithLocal {
    public static final int[] $SwitchMap$f$e$c$c$e_2 = new int[app.common.enums.Outcome.values().length];
    /**
     * Assigned in the static block from the same constants, so it holds the same values as the
     * first table.
     */
    public static final int[] $SwitchMap$f$e$c$c$e_2$;

    static {
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
    }
}
