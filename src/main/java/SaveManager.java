/*
 * Keeps settings and level progress in static fields and mirrors them into one record of an RMS
 * store. load must run first, because it records the MIDlet whose version string heads every save.
 * It then reads the record back. If the store is missing, the version differs or the read fails,
 * it resets progress and writes a fresh save.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SaveManager {

    /**
     * Keeps the short-number and code properties in fields; each stays null when the JAD or
     * manifest does not define it.
     */
    public static void readAppProperties(MIDlet m) {

        String noSMS = m.getAppProperty("noSMS");
        if (noSMS != null && !noSMS.equals("0") && noSMS.length() != 0) {
            noSMS.equals("1");
        }
        m.getAppProperty("payment-text");
        shortNumber = m.getAppProperty("short-number");
        code = m.getAppProperty("code");
    }

    /**
     * The record layout is: version string, level byte, maxLevel byte, sound flag, vibration flag,
     * locale index int, then a profile-present flag and, if that flag is set, the profile. load
     * reads the fields in this same order.
     */
    public static void save() {
        RecordStore rs = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            rs = RecordStore.openRecordStore(storeName, true);
            dos.writeUTF(midlet.getAppProperty("MIDlet-Version"));
            // Levels are stored as single bytes, so values must fit in -128 to 127; all 45 level
            // indices fit.
            dos.writeByte(level);
            dos.writeByte(maxLevel);
            dos.writeBoolean(soundOn);
            dos.writeBoolean(vibrationOn);
            dos.writeInt(Localization.localeIndex);
            dos.writeBoolean(profile != null);
            if (profile != null) {
                profile.save(dos);
            }
            byte b[] = baos.toByteArray();
            dos.close();
            baos.close();
            // A new store gets the record with id 1 from addRecord, and later saves overwrite
            // record 1 in place.
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, b, 0, b.length);
            } else {
                rs.addRecord(b, 0, b.length);
            }
        } catch (RecordStoreException e) {
            return;
        } catch (IOException e) {
            return;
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

    public static void load(MIDlet m) {

        SaveManager.midlet = m;
        String curVer = m.getAppProperty("MIDlet-Version");
        RecordStore rs = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore(storeName, false);
            byte b[] = rs.getRecord(1);
            dis = new DataInputStream(new ByteArrayInputStream(b));
            String ver = dis.readUTF();
            // A record from a different MIDlet-Version is not parsed further. Progress is reset
            // and rewritten, while sound and vibration keep their in-memory values.
            if (!ver.equals(curVer)) {
                RecordStore.deleteRecordStore(storeName);
                resetProgress();
                save();
            } else {
                level = dis.readByte();
                maxLevel = dis.readByte();
                soundOn = dis.readBoolean();
                vibrationOn = dis.readBoolean();
                Localization.localeIndex = dis.readInt();
                // The stored index is applied through setLocale, not just assigned, so loaded
                // strings match the saved language.
                Localization.setLocale(Localization.localeIndex);
                boolean hasProfile = dis.readBoolean();
                if (hasProfile) {
                    // The profile comes from the rest of the record, mirroring what profile.save
                    // wrote in save().
                    profile = GameBoard.load(dis);
                }
            }
        } catch (RecordStoreException e) {
            resetProgress();
            save();
        } catch (Exception e) {
            resetProgress();
            save();
        } finally {
            try {
                if (rs != null) {
                    rs.closeRecordStore();
                }
            } catch (RecordStoreException e) {
                e.printStackTrace();
            }
            try {
                if (dis != null) {
                    dis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Resets level and maxLevel to 0 and picks a locale by detection; sound, vibration and profile
     * are left as they are.
     */
    private static void resetProgress() {
        level = 0;
        maxLevel = 0;
        Localization.detectLocale();
    }

    public static boolean isSoundOn() {
        return soundOn;
    }

    public static int getLevel() {
        return level;
    }

    /**
     * maxLevel only grows. For example, setLevel(3) after reaching level 7 keeps maxLevel at 7,
     * and every call writes the full save.
     */
    public static void setLevel(int l) {
        level = l;
        if (maxLevel < level) {
            maxLevel = level;
        }
        save();
    }

    public static GameBoard getProfile() {
        return profile;
    }

    /**
     * Only memory changes here and in the sound and vibration setters; the values reach the store
     * on the next save().
     */
    public static void setProfile(GameBoard p) {

        profile = p;
    }

    public static boolean isVibrationOn() {
        return vibrationOn;
    }

    public static void setVibrationOn(boolean on) {

        vibrationOn = on;
    }

    public static void setSoundOn(boolean on) {

        soundOn = on;
    }

    public static MIDlet getMIDlet() {
        return midlet;
    }

    public static int getMaxLevel() {
        return maxLevel;
    }

    public SaveManager() {
    }
    /**
     * This progress store is separate from the store KeyMapper uses for soft-key codes.
     */
    private static String storeName = "AutoBot__";
    private static MIDlet midlet;
    private static int level = 0;
    private static int maxLevel = 0;
    private static GameBoard profile;
    /**
     * These defaults apply until load reads a matching record.
     */
    private static boolean soundOn = false;
    private static boolean vibrationOn = true;
    private static String shortNumber;
    private static String code;
}
