/*
 * Fills eleven int arrays, each indexed by Outcome ordinal and sized from Outcome.values() when
 * the class initializes. Each array gets 1 for Success and 2 for Failure, and 0 is left for any
 * other constant. The first array comes from its field initializer, which runs before the static
 * block because it is declared above it. The block then allocates and fills the other ten in
 * declaration order, each as a separate object with the same contents.
 */
package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result enum */
public final class ResultSwitchMapMany {
    /**
     * If Outcome declared only Success then Failure, every array here would be {1, 2}. With a
     * third constant added, each would become {1, 2, 0} without any change to this class.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];
    /**
     * This and each later array is a blank final, so Java requires the static block to assign each
     * one exactly once.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$$$$$;

    static {
        // Both constants are read into locals once and reused for all eleven arrays. ordinal() is
        // called at each write, so positions track the enum's real declaration order.
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$$[success.ordinal()] = 1;
        // If any statement in this block throws, the class fails to initialize, and every later
        // read of these fields throws NoClassDefFoundError.
        $SwitchMap$app$common$enums$Outcome$$$$$$$$$$[failure.ordinal()] = 2;
    }
}
