// Stand-in for the receipt printer service's AIDL interface (the device's service in package
// woyou.aidlservice.jiuiv5), under the names app/printer/PrinterManager.java calls it by: n.a.a.b,
// with b.a its binder base and b.a.k(IBinder) its asInterface. Written from those calls, because
// the device's service and its interface are not part of this build. The callbacks are never
// used (the app passes null). k() answers only for a binder of this process (PrinterStandIn, or
// any other b.a); a binder of another process is not spoken to and gives null.
package n.a.a;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface b extends IInterface {

    /** Sends raw ESC/POS bytes (bold, underline, cut). */
    void V(byte[] data, IInterface callback) throws RemoteException;

    /** Feeds the given number of lines. */
    void Y0(int lines, IInterface callback) throws RemoteException;

    /** Sets the alignment of the text that follows: 0 start, 1 centre, 2 end. */
    void N(int alignment, IInterface callback) throws RemoteException;

    /** Prints a picture. */
    void z(Bitmap bitmap, IInterface callback) throws RemoteException;

    /** Sets the font size of the text that follows. */
    void n0(float size, IInterface callback) throws RemoteException;

    /** Prints one row of columns; widths are relative weights, aligns as in N. */
    void q0(String[] texts, int[] widths, int[] aligns, IInterface callback) throws RemoteException;

    /** Prints text in the given typeface (null: the default) and size. */
    void A(String text, String typeface, float size, IInterface callback) throws RemoteException;

    abstract class a extends Binder implements b {

        private static final String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

        public a() {
            attachInterface(this, DESCRIPTOR);
        }

        public static b k(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            return local instanceof b ? (b) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
