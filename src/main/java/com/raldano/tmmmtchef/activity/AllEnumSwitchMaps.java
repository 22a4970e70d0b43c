/*
 * Builds ten int arrays, seven for Outcome, one for AttachmentType and two for TransferStatus.
 * Each array is sized to its enum's constant count and indexed by a constant's ordinal. It stores
 * a small positive case number for each listed constant and leaves 0 for the rest. The static
 * block fills them once, on first use of the class, in the order written. Every Outcome array
 * holds 1 for Success and 2 for Failure, and both TransferStatus arrays hold 1 to 4.
 */
package com.raldano.tmmmtchef.activity;

/* Ordinal lookup tables for switches on the result, attachment type and transfer status enums */
public final class AllEnumSwitchMaps {
    /**
     * This array is sized by values().length when the class is first used, so it matches the enum
     * as it is then loaded. If constants are added or reordered, every ordinal still falls inside
     * the array, and any constant not written below reads 0. For example, if Outcome declared only
     * Success then Failure, this array ends up as {1, 2}. Its field initializer runs before the
     * static block because it is declared above it, so the block can write into it at once.
     */
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[app.common.enums.Outcome.values().length];
    /**
     * This is a blank final, so Java requires the static block below to assign it exactly once
     * before initialization completes.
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
        // Success and Failure are read into locals once and reused for all seven Outcome arrays.
        // ordinal() is still called at each write, so the stored positions follow the enum's real
        // declaration order rather than a fixed index.
        app.common.enums.Outcome success = app.common.enums.Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        app.common.enums.Outcome failure = app.common.enums.Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        // All four AttachmentType constants get 1 to 4. An AttachmentType constant added later reads 0
        // here until it is listed.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType = new int[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.values().length];
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[com.raldano.tmmmtchef.dialog.AttachmentTypeDialog.AttachmentType.LOCATION.ordinal()] = 4;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        // Each TransferStatus constant is held in a local once, so the second TransferStatus table
        // below reuses the same four values.
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus started = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[started.ordinal()] = 1;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus inProgress = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[inProgress.ordinal()] = 2;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus completed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[completed.ordinal()] = 3;
        com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus failed = com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[failed.ordinal()] = 4;
        // The remaining Outcome arrays repeat the 1 and 2 entries. Each is a separate array
        // object, so a write into one leaves the others unchanged.
        $SwitchMap$app$common$enums$Outcome$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$[failure.ordinal()] = 2;
        // Same STARTED to FAILED order, 1 to 4, as the first TransferStatus table.
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$ = new int[com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus.values().length];
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[started.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[inProgress.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[completed.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[failed.ordinal()] = 4;
        // Any Outcome constant other than Success and Failure reads 0 in all seven Outcome arrays.
        $SwitchMap$app$common$enums$Outcome$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$ = new int[app.common.enums.Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$$[success.ordinal()] = 1;
        // If any statement in this block throws, the JVM marks the class as failed to initialize,
        // and every later read of these fields throws NoClassDefFoundError.
        $SwitchMap$app$common$enums$Outcome$$$$$$[failure.ordinal()] = 2;
    }
}
