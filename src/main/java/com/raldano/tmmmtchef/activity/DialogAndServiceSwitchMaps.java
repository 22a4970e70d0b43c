package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result, attachment source and service state enums */
public final class DialogAndServiceSwitchMaps {
    /**
     * Created by the field initializer before the static block runs, since both run in textual
     * order.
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
        // Ordinals are looked up at class load, so reordering the enum keeps the mapping. Entries
        // start at 1 so that 0 can mean "no entry".
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$f$e$c$c$e_2[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$f$e$c$c$e_2[failure.ordinal()] = 2;
        // Only CAMERA, FILE and VOICE are listed here. LOCATION and any other Source constant read
        // 0 in this table.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source = new int[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.values().length];
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        // STARTED, IN_PROGRESS, COMPLETED and ERROR map to 1 to 4. Any other State constant reads
        // 0.
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus started = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[started.ordinal()] = 1;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus inProgress = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[inProgress.ordinal()] = 2;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus completed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[completed.ordinal()] = 3;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus error = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$ProgressService$State[error.ordinal()] = 4;
        // The remaining result tables each repeat Success 1 and Failure 2 in their own array.
        $SwitchMap$f$e$c$c$e_2$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$[failure.ordinal()] = 2;
        $SwitchMap$f$e$c$c$e_2$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$f$e$c$c$e_2$$$[success.ordinal()] = 1;
        $SwitchMap$f$e$c$c$e_2$$$[failure.ordinal()] = 2;
        // Same four State values as the first State table, in a separate array.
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
