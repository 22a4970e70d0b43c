/*
 * Builds ten lookup tables in one static initializer that runs when the class is initialized:
 * seven for Outcome, one for AttachmentTypeDialog.AttachmentType and two for
 * S3MediaUploader.TransferStatus. Each table is read by indexing with a constant's ordinal and
 * returns a small case number, with 0 for any constant not listed. Tables of the same enum hold
 * equal values, so a caller gets the same number whichever one it reads. Only the first Outcome
 * table is created in its declaration; the rest are assigned in the block below.
 */
package com.raldano.tmmmtchef.dialog;

import com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus;
import app.common.enums.Outcome;

public final class DialogSwitchMaps {
    public static final int[] $SwitchMap$app$common$enums$Outcome = new int[Outcome.values().length];
    /**
     * Case numbers 1 to 3 by AttachmentType ordinal; AttachmentTypeDialog is reached without an
     * import because it shares this package.
     */
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType;
    /**
     * Case numbers 1 to 4 by TransferStatus ordinal; the enum is nested in S3MediaUploader and
     * brought in by the import above.
     */
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus;
    public static final int[] $SwitchMap$app$common$enums$Outcome$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$;
    public static final int[] $SwitchMap$app$common$enums$Outcome$$$$$$;

    static {
        // Success and failure are held in locals and reused for all seven Outcome tables.
        Outcome success = Outcome.Success;
        $SwitchMap$app$common$enums$Outcome[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$app$common$enums$Outcome[failure.ordinal()] = 2;
        // AttachmentTypeDialog.AttachmentType maps as CAMERA 1, FILE 2, VOICE 3.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType = new int[AttachmentTypeDialog.AttachmentType.values().length];
        // The ordinal, not the order of these lines, picks the slot: if CAMERA were declared
        // second in its enum, index 1 would hold 1.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentTypeDialog$AttachmentType[AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        // Sized from values().length so every TransferStatus ordinal is in range; any constant
        // beyond the four listed reads as 0.
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus = new int[TransferStatus.values().length];
        // These locals are reused below to fill the second TransferStatus array. Both arrays give
        // STARTED 1, IN_PROGRESS 2, COMPLETED 3, FAILED 4.
        TransferStatus started = TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[started.ordinal()] = 1;
        TransferStatus inProgress = TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[inProgress.ordinal()] = 2;
        TransferStatus completed = TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[completed.ordinal()] = 3;
        TransferStatus failed = TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus[failed.ordinal()] = 4;
        // Each further assignment creates a new array. All Outcome arrays hold equal values,
        // but none share storage.
        $SwitchMap$app$common$enums$Outcome$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$[failure.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$ = new int[TransferStatus.values().length];
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[started.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[inProgress.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[completed.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$S3MediaUploader$TransferStatus$[failed.ordinal()] = 4;
        // The last three Outcome tables follow the second TransferStatus table; the order of these
        // blocks has no effect on the values any table holds.
        $SwitchMap$app$common$enums$Outcome$$$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$ = new int[Outcome.values().length];
        $SwitchMap$app$common$enums$Outcome$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$[failure.ordinal()] = 2;
        $SwitchMap$app$common$enums$Outcome$$$$$$ = new int[Outcome.values().length];
        // Example: for an Outcome declaring Success, Failure, then one more constant, this table
        // reads [1, 2, 0].
        $SwitchMap$app$common$enums$Outcome$$$$$$[success.ordinal()] = 1;
        $SwitchMap$app$common$enums$Outcome$$$$$$[failure.ordinal()] = 2;
    }
}
