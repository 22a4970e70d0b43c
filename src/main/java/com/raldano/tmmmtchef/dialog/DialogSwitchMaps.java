package com.raldano.tmmmtchef.dialog;

import com.raldano.tmmmtchef.service.S3MediaUploader.TransferStatus;
import app.common.enums.Outcome;

/**
 * Lookup tables indexed by enum ordinal, each sized from values() when the class initializes.
 * Entries left unset stay 0, so a constant added later to any of these enums maps to 0.
 */
public final class DialogSwitchMaps {
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus = new int[Outcome.values().length];
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source;
    /**
     * Blank finals: each must be assigned exactly once in the static block, or the class does not
     * compile.
     */
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$;
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$$$;
    public static final int[] $SwitchMap$framework$extension$common$core$ResultStatus$$$$$$;

    static {
        Outcome success = Outcome.Success;
        $SwitchMap$framework$extension$common$core$ResultStatus[success.ordinal()] = 1;
        Outcome failure = Outcome.Failure;
        $SwitchMap$framework$extension$common$core$ResultStatus[failure.ordinal()] = 2;
        // AttachmentDialog.Source maps as CAMERA 1, FILE 2, VOICE 3.
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source = new int[AttachmentTypeDialog.AttachmentType.values().length];
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[AttachmentTypeDialog.AttachmentType.CAMERA.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[AttachmentTypeDialog.AttachmentType.FILE.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$dialog$AttachmentDialog$Source[AttachmentTypeDialog.AttachmentType.VOICE.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState = new int[TransferStatus.values().length];
        // These locals are reused below to fill the second TaskState array. Both arrays give
        // STARTED 1, IN_PROGRESS 2, COMPLETED 3, ERROR 4.
        TransferStatus started = TransferStatus.STARTED;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState[started.ordinal()] = 1;
        TransferStatus inProgress = TransferStatus.IN_PROGRESS;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState[inProgress.ordinal()] = 2;
        TransferStatus completed = TransferStatus.COMPLETED;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState[completed.ordinal()] = 3;
        TransferStatus error = TransferStatus.FAILED;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState[error.ordinal()] = 4;
        // Each further assignment creates a new array. All ResultStatus arrays hold equal values,
        // but none share storage.
        $SwitchMap$framework$extension$common$core$ResultStatus$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$[failure.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$ = new int[TransferStatus.values().length];
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$[started.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$[inProgress.ordinal()] = 2;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$[completed.ordinal()] = 3;
        $SwitchMap$com$raldano$tmmmtchef$service$task$TaskState$[error.ordinal()] = 4;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$[failure.ordinal()] = 2;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$$ = new int[Outcome.values().length];
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$$[success.ordinal()] = 1;
        $SwitchMap$framework$extension$common$core$ResultStatus$$$$$$[failure.ordinal()] = 2;
    }
}
