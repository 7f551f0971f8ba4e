import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Utility class for mapping soft keys for different mobile platforms. This class
 * handles detection and mapping of soft keys (left/right) across different mobile
 * device platforms like Siemens, Motorola, Nokia, and Samsung.
 */
public final class KeyMapper {
    /** Record store name for persistence of key mappings */
    private static String recordName = "AutoBotSystem";

    /** Stores the detected left soft key code */
    public static int softLeftCode;
    /** Flag indicating if left soft key has been detected */
    private static boolean leftBound;
    /** Flag indicating if right soft key has been detected */
    private static boolean rightBound;
    /** Stores the detected right soft key code */
    public static int softRightCode;
    /** Buffer for text wrapping operations */
    private static StringBuffer buffer = new StringBuffer(200);

    /**
     * Attempts to learn and store soft key mappings based on key input.
     * Filters out numeric and control keys, focusing on potential soft keys.
     *
     * @param keyName The name of the pressed key
     * @param keyCode The code of the pressed key
     * @param keyAction The game action associated with the key
     */
    protected static void learnSoftKey(String keyName, int keyCode, int keyAction) {
        // Keys that report a game action, a digit, star or hash are never taken as soft keys, and
        // neither are codes -8, -10 and -11.
        if (keyAction == Canvas.UP || keyAction == Canvas.LEFT || keyAction == Canvas.RIGHT || keyAction == Canvas.DOWN || keyAction == Canvas.FIRE)
            return;
        if (keyCode >= Canvas.KEY_NUM0 && keyCode <= Canvas.KEY_NUM9 || keyCode == '*' || keyCode == '#' || keyCode == -8 || keyCode == -11 || keyCode == -10)
            return;
        String str;
        // Only names containing "soft" or "selection" qualify. "left" or "1" binds left and is
        // tested first; otherwise "right" or "2" binds right. For example, "Soft 1" binds left and
        // "SOFT2" binds right.
        if ((str = keyName.toLowerCase()) != null && (str.indexOf("soft") != -1 || str.indexOf("selection") != -1))
        {
            if (str.indexOf("left") != -1 || str.indexOf("1") != -1)
            {
                softLeftCode = keyCode;
                leftBound = true;
                // Saves only once both sides are known, so the stored record always holds a full
                // pair.
                if (rightBound)
                    saveSoftKeys();
            } else
            if (str.indexOf("right") != -1 || str.indexOf("2") != -1)
            {
                softRightCode = keyCode;
                rightBound = true;
                if (leftBound)
                    saveSoftKeys();
            }
        }
    }

    /**
     * Checks if both left and right soft keys have been bound/detected.
     *
     * @return true if both soft keys are detected, false otherwise
     */
    public static boolean softKeysBound() {
        return leftBound && rightBound;
    }

    /**
     * Saves the detected soft key codes to persistent storage.
     * Overwrites any existing stored key mappings.
     */
    private static void saveSoftKeys() {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, true);
            // Deleting and recreating the store leaves the pair as the only record. It therefore
            // gets record ID 1, which is the ID loadSoftKeys reads.
            if (rs.getNumRecords() > 0) {
                rs.closeRecordStore();
                RecordStore.deleteRecordStore(recordName);
                rs = RecordStore.openRecordStore(recordName, true);
            }

            // Record layout is the left code, then the right code, as two big-endian ints (8 bytes
            // in total).
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);
            try {
                dos.writeInt(softLeftCode);
                dos.writeInt(softRightCode);
            } catch (IOException e) {
                e.printStackTrace();
            }
            byte b[] = baos.toByteArray();
            rs.addRecord(b, 0, b.length);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads previously saved soft key mappings from persistent storage.
     * Falls back to platform-specific detection if no saved mappings found.
     */
    protected static void loadSoftKeys() {
        // Opening with create set to false throws when nothing has been saved, which leads to the
        // class probes. A stored pair is used as is and marks both keys bound.
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(recordName, false);
            byte b[] = rs.getRecord(1);
            ByteArrayInputStream bais = new ByteArrayInputStream(b);
            DataInputStream dis = new DataInputStream(bais);
            try {
                softLeftCode = dis.readInt();
                softRightCode = dis.readInt();
            } catch (IOException e) {
                // A record shorter than 8 bytes still marks both keys bound, with the codes set to
                // Integer.MAX_VALUE and Integer.MIN_VALUE.
                softLeftCode = 0x7fffffff;
                softRightCode = 0x80000000;
            }
            leftBound = true;
            rightBound = true;
        } catch (RecordStoreException e) {
            // The flags start false. If no probe below matches, they stay false and learnSoftKey
            // binds the keys from key presses. A matching probe saves its codes, so later launches
            // read the store instead.
            leftBound = false;
            rightBound = false;
            try {
                Class.forName("com.siemens.mp.lcdui.Image");
                softLeftCode = -1;
                softRightCode = -4;
                rightBound = true;
                leftBound = true;
                saveSoftKeys();
                return;
            } catch (ClassNotFoundException e2) {
            }
            try {
                Class.forName("com.motorola.phonebook.PhoneBookRecord");
                softLeftCode = -21;
                softRightCode = -22;
                rightBound = true;
                leftBound = true;
                saveSoftKeys();
            } catch (ClassNotFoundException e2) {
            }
            try {
                Class.forName("com.nokia.mid.ui.DeviceControl");
                softLeftCode = -6;
                softRightCode = -7;
                rightBound = true;
                leftBound = true;
                saveSoftKeys();
            } catch (ClassNotFoundException e2) {
            }

            try {
                Class.forName("com.samsung.util.LCDLight");
                softLeftCode = -6;
                softRightCode = -7;
                leftBound = true;
                rightBound = true;
                saveSoftKeys();
                return;
            } catch (ClassNotFoundException e2) {
                return;
            }
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Wraps text to fit within specified width, handling word boundaries and special formatting.
     * Lines starting with "<cent>" are wrapped as centered lines, lines starting with "img"
     * are copied unchanged, all other lines are wrapped as plain text.
     *
     * @param input The text to wrap
     * @param font The font to use for width calculations
     * @param maxWidth The maximum allowed width for each line
     * @return The wrapped text with appropriate line breaks
     */
    public static String wrapText(String input, BitmapFont font, int maxWidth) {
        // Reuses one static buffer, so calls must not overlap across threads; toString copies the
        // result out. Every output line ends in "\n".
        buffer.setLength(0);
        int startIndex = 0;
        int stopIndex;
        do {
            // The last segment runs to the end of the input. Because of the loop condition, a
            // trailing "\n" adds no extra line, while empty input yields a single "\n".
            if ((stopIndex = input.indexOf("\n", startIndex)) == -1) {
                stopIndex = input.length();
            }
            String line = input.substring(startIndex, stopIndex);
            if (line.startsWith("<cent>")) {
                int curWidth = 0;
                int lastSpaceIndex = -1;
                int lastLine = 6;
                // Starts after the 6-character "<cent>" tag. Every wrapped piece gets the tag
                // again so that each piece stays centered.
                for (int i = 6; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    curWidth += font.getCharWidth(ch);
                    if (ch == ' ') {
                        lastSpaceIndex = i;
                    }
                    if (curWidth > maxWidth) {
                        // Breaks at the last space seen, or mid-word at the current character if
                        // there is none. Resetting i to the space makes the loop measure the
                        // carried-over word again.
                        i = lastSpaceIndex != -1 ? lastSpaceIndex : i;
                        buffer.append("<cent>");
                        buffer.append(line.substring(lastLine, i).trim());
                        buffer.append("\n");
                        lastSpaceIndex = -1;
                        lastLine = i;
                        curWidth = 0;
                    }
                }

                if (line.substring(lastLine).trim().length() > 0) {
                    buffer.append("<cent>");
                    buffer.append(line.substring(lastLine, line.length()).trim());
                    buffer.append("\n");
                }
            } else if (line.startsWith("img")) {
                buffer.append(line);
                buffer.append("\n");
            } else {
                // Example with every character 6 wide and maxWidth 30: "aa bb cc" overflows at the
                // second space (width 36), giving "aa bb\ncc\n".
                int curWidth = 0;
                int lastSpaceIndex = -1;
                int lastLine = 0;
                for (int i = 0; i < line.length(); i++) {
                    char ch = line.charAt(i);
                    curWidth += font.getCharWidth(ch);
                    if (ch == ' ') {
                        lastSpaceIndex = i;
                    }
                    if (curWidth > maxWidth) {
                        i = lastSpaceIndex != -1 ? lastSpaceIndex : i;
                        buffer.append(line.substring(lastLine, i).trim());
                        buffer.append("\n");
                        lastLine = i;
                        lastSpaceIndex = -1;
                        curWidth = 0;
                    }
                }
                // An empty input line is kept as a blank line, but a remainder that is only
                // whitespace is dropped.
                if (line.length() == 0 || line.substring(lastLine).trim().length() > 0) {
                    buffer.append(line.substring(lastLine, line.length()).trim());
                    buffer.append("\n");
                }
            }
        } while ((startIndex = stopIndex + 1) < input.length());
        return buffer.toString();
    }
}
