package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result, attachment source and service state enums */
public final class AllEnumSwitchMaps {
    /**
     * Field initializers and the static block run in textual order, so this array exists before
     * the block writes into it.
     */
    public static final int[] $SwitchMap$f$e$c$c$e_2 = new int[app.common.enums.Outcome.values().length];
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State;
    public static final int[] $SwitchMap$f$e$c$c$e_2$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$;
    public static final int[] $SwitchMap$f$e$c$c$e_2$$$$$$;

    static {
        // Keys are looked up by ordinal when the class loads, so reordering the enum's constants
        // keeps each mapping. Values start at 1 because 0 marks a constant with no entry. For
        // example, if the enum declares Success, Failure and then a third constant, the table is
        // {1, 2, 0}.
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        // All four Source constants get 1 to 4. A Source constant added later reads 0 here until
        // it is listed.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source = new int[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.values().length];
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.LOCATION.ordinal()] = 4;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        // Each State constant is held in a local once, so the second State table below reuses the
        // same four values.
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus started = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[started.ordinal()] = 1;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus inProgress = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[inProgress.ordinal()] = 2;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus completed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[completed.ordinal()] = 3;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus error = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[error.ordinal()] = 4;
        // Each further result table repeats Success 1 and Failure 2. They are separate arrays, so
        // a write to one leaves the others unchanged.
        $SwitchMap$f$e$c$c$e_2$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$[failure.ordinal()] = 2;
        // Same STARTED to ERROR order, 1 to 4, as the first State table.
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$ = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$[started.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$[inProgress.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$[completed.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State$[error.ordinal()] = 4;
        $SwitchMap$f$e$c$c$e_2$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$$$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$$$$[failure.ordinal()] = 2;
    }
}
