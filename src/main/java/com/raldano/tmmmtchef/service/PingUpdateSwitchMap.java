/*
 * Builds one table in a static initializer that maps PingUpdateService.UpdateAction ordinals to
 * case numbers.
 */
package com.raldano.tmmmtchef.service;

public final class PingUpdateSwitchMap {

    /**
     * Indexed by UpdateAction ordinal: START_UPDATE gives 1, STOP_UPDATE 2, any other constant 0.
     */
    public static final int[] $SwitchMap$com$raldano$tmmmtchef$service$PingUpdateService$UpdateAction = new int[PingUpdateService.UpdateAction.values().length];

    static {
        // The array comes from values().length, so an action beyond these two reads as 0.
        $SwitchMap$com$raldano$tmmmtchef$service$PingUpdateService$UpdateAction[PingUpdateService.UpdateAction.START_UPDATE.ordinal()] = 1;
        $SwitchMap$com$raldano$tmmmtchef$service$PingUpdateService$UpdateAction[PingUpdateService.UpdateAction.STOP_UPDATE.ordinal()] = 2;
    }

}
