// Stand-in for the receipt printer service's AIDL interface (the device's service in package
// woyou.aidlservice.jiuiv5), with IWoyouService.Stub its binder base and Stub.asInterface(IBinder)
// as in the generated AIDL code. Written from app/printer/PrinterManager.java's calls, because
// the device's service and its interface are not part of this build. The callbacks are never
// used (the app passes null). asInterface() answers only for a binder of this process
// (PrinterStandIn, or any other Stub); a binder of another process is not spoken to and gives null.
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IWoyouService extends IInterface {

    /** Sends raw ESC/POS bytes (bold, underline, cut). */
    void sendRAWData(byte[] data, IInterface callback) throws RemoteException;

    /** Feeds the given number of lines. */
    void lineWrap(int n, IInterface callback) throws RemoteException;

    /** Sets the alignment of the text that follows: 0 start, 1 centre, 2 end. */
    void setAlignment(int alignment, IInterface callback) throws RemoteException;

    /** Prints a picture. */
    void printBitmap(Bitmap bitmap, IInterface callback) throws RemoteException;

    /** Sets the font size of the text that follows. */
    void setFontSize(float size, IInterface callback) throws RemoteException;

    /** Prints one row of columns; widths are relative weights, aligns as in setAlignment. */
    void printColumnsText(String[] texts, int[] widths, int[] aligns, IInterface callback) throws RemoteException;

    /** Prints text in the given typeface (null: the default) and size. */
    void printTextWithFont(String text, String typeface, float size, IInterface callback) throws RemoteException;

    /**
     * Has no onTransact, so unlike a generated AIDL Stub it serves no call that comes from another
     * process.
     */
    abstract class Stub extends Binder implements IWoyouService {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IWoyouService asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // Generated AIDL code returns a Stub.Proxy for such a binder and forwards each call
            // through transact(), while this stub returns null.
            return local instanceof IWoyouService ? (IWoyouService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
