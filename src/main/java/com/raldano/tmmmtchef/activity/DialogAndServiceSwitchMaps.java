/*
 * Builds ten ordinal-indexed int arrays: seven for Outcome, one for AttachmentType and two for
 * TransferStatus. The Outcome arrays hold 1 for Success and 2 for Failure, and the TransferStatus
 * arrays hold 1 to 4 for STARTED through FAILED. Each array is sized from its enum's values() at
 * class initialization, so every ordinal fits and any constant not written stays 0. The static
 * block runs once, on first use, after the first Outcome array has been allocated by its field
 * initializer, which precedes the block in textual order.
 */
package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result, attachment type and transfer status enums */
public final class DialogAndServiceSwitchMaps {
    /**
     * If Outcome were declared as just Success then Failure, this array would be {1, 2}. With a
     * third constant appended it would be {1, 2, 0}.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];
    /**
     * This is a blank final, so Java requires the static block to assign it exactly once.
     */
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus;
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$;

    static {
        // Success and Failure are fetched into locals once and reused for all seven Outcome
        // arrays. Each write still calls ordinal(), so entries follow the enum's actual
        // declaration order.
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        // Only CAMERA, FILE and VOICE are listed here. LOCATION and any other AttachmentType constant
        // read 0 in this table.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType = new int[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.values().length];
        // The stored value is a case number, not the ordinal. For example, if CAMERA were declared
        // at ordinal 2, index 2 of this array would hold 1.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        // STARTED, IN_PROGRESS, COMPLETED and FAILED map to 1 to 4. Any other TransferStatus constant
        // reads 0.
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        // These TransferStatus locals are reused by the second TransferStatus array further down,
        // so each constant is fetched once.
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus started = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[started.ordinal()] = 1;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus inProgress = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[inProgress.ordinal()] = 2;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus completed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[completed.ordinal()] = 3;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus failed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[failed.ordinal()] = 4;
        // Outcome arrays two through seven repeat the same 1 and 2 entries, each in its own array
        // object, so changing one array does not affect another.
        $SwitchMap$app$common$enums$Outcome$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$[failure.ordinal()] = 2;
        // Same four TransferStatus values as the first TransferStatus table, in a separate array.
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$ = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[started.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[inProgress.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[completed.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[failed.ordinal()] = 4;
        $SwitchMap$app$common$enums$Outcome$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$[success.ordinal()] = 1;
        // If any statement in this block throws, the class fails to initialize, and later reads of
        // any of these fields throw NoClassDefFoundError.
        $SwitchMap$app$common$enums$Outcome$$$$$$[failure.ordinal()] = 2;
    }
}
