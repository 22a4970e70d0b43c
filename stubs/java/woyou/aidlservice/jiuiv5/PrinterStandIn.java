// Stand-in for the device's receipt printer service (package woyou.aidlservice.jiuiv5), because
// the device is not part of this build. A binder implementing the printer interface IWoyouService that
// keeps what it is sent as readable lines of a 32-character paper roll: text (placed by the
// alignment set), a row of columns (widths shared by weight, each column aligned), "[bitmap WxH]"
// for a picture, an empty line for each extra line fed, and "[cut]" for the ESC/POS cut command
// (GS V). Bold, underline and font size change only how the paper looks, not the lines.
// A test binds it with Robolectric, e.g. ShadowApplication.setComponentNameAndServiceForBindServiceForIntent,
// and reads lines().
package woyou.aidlservice.jiuiv5;

import android.graphics.Bitmap;
import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public class PrinterStandIn extends IWoyouService.Stub {

    private static final int PAPER_WIDTH = 32;

    private final List<String> lines = new ArrayList<>();
    private final StringBuilder current = new StringBuilder();
    private int alignment;

    /** The lines printed so far (the line being printed is not there until it is fed). */
    public synchronized List<String> lines() {
        return new ArrayList<>(lines);
    }

    public synchronized void clear() {
        lines.clear();
        current.setLength(0);
        alignment = 0;
    }

    @Override
    public synchronized void sendRAWData(byte[] data, IInterface callback) {
        for (int i = 0; i + 1 < data.length; i++) {
            if (data[i] == 0x1D && data[i + 1] == 0x56) {
                if (current.length() > 0) feed();
                lines.add("[cut]");
                // Other commands in data, and any bytes after the first cut, are dropped in this
                // stub, unlike the printer, which carries out each of them.
                return;
            }
        }
    }

    @Override
    public synchronized void lineWrap(int count, IInterface callback) {
        for (int i = 0; i < count; i++) feed();
    }

    @Override
    public synchronized void setAlignment(int alignment, IInterface callback) {
        this.alignment = alignment;
    }

    @Override
    public synchronized void printBitmap(Bitmap bitmap, IInterface callback) {
        current.append("[bitmap ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(']');
    }

    /**
     * Ignored in this stub, which keeps 32 characters a line, while on paper a larger size fits
     * fewer characters on a line.
     */
    @Override
    public synchronized void setFontSize(float size, IInterface callback) {
    }

    @Override
    public synchronized void printColumnsText(String[] texts, int[] widths, int[] aligns, IInterface callback) {
        if (current.length() > 0) feed();
        int weights = 0;
        for (int width : widths) weights += width;
        int room = PAPER_WIDTH - (texts.length - 1);
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < texts.length; i++) {
            if (i > 0) row.append(' ');
            row.append(place(texts[i] == null ? "" : texts[i], room * widths[i] / weights, aligns[i]));
        }
        lines.add(trimEnd(row));
    }

    @Override
    public synchronized void printTextWithFont(String text, String typeface, float size, IInterface callback) {
        if (text == null) return;
        String[] parts = text.split("\n", -1);
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) feed();
            current.append(parts[i]);
        }
    }

    /** Ends the line being printed. */
    private void feed() {
        lines.add(trimEnd(new StringBuilder(place(current.toString(), PAPER_WIDTH, alignment))));
        current.setLength(0);
    }

    private static String place(String text, int width, int alignment) {
        int space = width - text.length();
        // A line longer than the width stays whole in this stub, unlike the device's printer,
        // which wraps it onto the next line.
        if (space <= 0 || alignment == 0) return pad(text, space, 0);
        if (alignment == 1) return pad(text, space, space / 2);
        return pad(text, space, space);
    }

    private static String pad(String text, int space, int before) {
        StringBuilder padded = new StringBuilder();
        for (int i = 0; i < before; i++) padded.append(' ');
        padded.append(text);
        for (int i = before; i < space; i++) padded.append(' ');
        return padded.toString();
    }

    private static String trimEnd(StringBuilder line) {
        int end = line.length();
        while (end > 0 && line.charAt(end - 1) == ' ') end--;
        return line.substring(0, end);
    }
}
