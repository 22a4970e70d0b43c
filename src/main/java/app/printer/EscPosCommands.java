/*
 * Builds a fresh raw byte command array on each call, for cutting paper and for turning bold or
 * underline on or off, which PrinterManager sends unchanged.
 */
package app.printer;

public class EscPosCommands {

    public static byte[] cutCommand() {
        return new byte[]{0x1D, 0x56, 0x42, 0x00};  // Feed and partial cut

    }
    public static byte[] boldOn() {
        return new byte[]{0x1B, 0x45, 0x0F};
    }

    public static byte[] boldOff() {
        return new byte[]{0x1B, 0x45, 0x00};
    }

    public static byte[] underlineOn() {
        return new byte[]{0x1B, 0x2D, 0x01};
    }

    public static byte[] underlineOff() {
        return new byte[]{0x1B, 0x2D, 0x00};
    }

}
