package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapMany {
    /**
     * Initialized inline, so it exists before the static block fills it.
     */
    public static final int[] $SwitchMap$f$e$c$c$e_2 = new int[f.e.c.c.e_2.values().length];
    public static final int[] $SwitchMap$f$e$c$c$e_2$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$$$$$;

    static {
        // If the enum class fails to initialize, loading this class fails too, and later uses
        // throw NoClassDefFoundError.
        f.e.c.c.e_2 success = f.e.c.c.e_2.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        f.e.c.c.e_2 failure = f.e.c.c.e_2.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        // Every table below gets the same Success 1 and Failure 2 in its own array. A constant
        // added to the enum reads 0 in all of them.
        $SwitchMap$f$e$c$c$e_2$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$$ = new int[f.e.c.c.e_2.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$$$$$[failure.ordinal()] = 2;
    }
}
