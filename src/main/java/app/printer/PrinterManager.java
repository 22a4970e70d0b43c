/*
 * Keeps one process-wide wrapper around the woyou printer AIDL service. It offers bitmap, column
 * and formatted-text printing, line feeds and paper cutting. connect must run first: it stores the
 * application context and starts and binds the service. The binder only arrives later in
 * onServiceConnected, so calls made before then find no service. Each print method returns early
 * with a toast when the service is null. Remote failures are printed and then swallowed, so
 * callers never see them.
 */
package app.printer;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;
import android.widget.Toast;

import com.raldano.tmmmtchef.R;

import woyou.aidlservice.jiuiv5.IWoyouService;

@SuppressLint("StaticFieldLeak")
public class PrinterManager {

    /**
     * Created eagerly, so every caller shares this instance and the binding it holds.
     */
    private static PrinterManager instance = new PrinterManager();
    /**
     * Null until the bind callback runs and again after a disconnect; each public print method
     * checks it before calling the service.
     */
    private IWoyouService service;
    /**
     * Holds the application context rather than the caller's, so the static instance does not keep
     * an activity alive.
     */
    private Context appContext;

    private PrinterManager() {}

    public static PrinterManager getInstance() {
        return instance;
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // asInterface turns the raw binder into a typed proxy, so the service's methods can be
            // called directly.
            service = IWoyouService.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public void connect(Context context) {
        appContext = context.getApplicationContext();
        Intent intent = new Intent();
        intent.setPackage("woyou.aidlservice.jiuiv5");
        intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        // Starting the service as well as binding it means it can keep running after this binding
        // ends.
        context.getApplicationContext().startService(intent);
        // BIND_AUTO_CREATE creates the service if it is not already running; the connection is
        // reported asynchronously, so isConnected can still return false right after this call.
        context.getApplicationContext().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    public void cutPaper() {
        if (service == null) {
            Toast.makeText(appContext, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // A null callback means the service reports no result for this call.
            service.sendRAWData(EscPosCommands.cutCommand(), null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean isConnected() {
        return service != null;
    }

    public void commit() {
        if (service == null) {
            Toast.makeText(appContext, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Feeds four blank lines without cutting; cutPaper is a separate call.
            service.lineWrap(4, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printBitmap(Bitmap bitmap) {
        if (service == null) {
            Toast.makeText(appContext, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Centers the bitmap first; later text printed through printFormattedText with an
            // align value outside 0 to 2 makes no alignment call of its own.
            service.setAlignment(Alignment.MIDDLE.getValue(), null);
            service.printBitmap(bitmap, null);
            service.lineWrap(1, null);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void printColumns(String[] texts, int[] widths, int[] aligns, float textSize, boolean isBold) {
        if (service == null) {
            Toast.makeText(appContext, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Toggle bold before printing
            if (isBold) {
                // Bold is set explicitly on every call, so the setting left by an earlier call
                // never carries into these columns.
                service.sendRAWData( EscPosCommands.boldOn(),null);
            } else {
                service.sendRAWData(EscPosCommands.boldOff(),null);
            }
            service.setFontSize(textSize, null);  // Font size
            service.printColumnsText(texts, widths, aligns, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void printFormattedText(String text, float textSize, boolean isBold, boolean isUnderline, int align) {
        if (service == null) {
            Toast.makeText(appContext, R.string.toast_2, Toast.LENGTH_LONG).show();
            return;
        }

        try {
            // Set alignment only for expected values
            if (align == 0 || align == 1 || align == 2) {
                service.setAlignment(align, null);
            }

            // Toggle bold
            if (isBold) {
                service.sendRAWData(EscPosCommands.boldOn(),null);

            } else {
                service.sendRAWData(EscPosCommands.boldOff(),null);

            }

            // Toggle underline
            if (isUnderline) {
                service.sendRAWData(EscPosCommands.underlineOn(),null);

            } else {
                service.sendRAWData(EscPosCommands.underlineOff(),null);

            }

            // Print the actual text
            service.printTextWithFont(text, null, textSize, null);

            // Feed line
            service.lineWrap(1, null);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
