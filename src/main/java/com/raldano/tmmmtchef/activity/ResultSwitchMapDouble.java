package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapDouble {
    /**
     * Exists before the static block writes into it, because field initializers and static blocks
     * run in textual order.
     */
    public static final int[] $SwitchMap$f$e$c$c$e_2 = new int[app.common.enums.Outcome.values().length];
    public static final int[] $SwitchMap$f$e$c$c$e_2$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$;

    static {
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        // Both further tables repeat Success 1 and Failure 2, each in its own array.
        $SwitchMap$f$e$c$c$e_2$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$[failure.ordinal()] = 2;
    }
}
