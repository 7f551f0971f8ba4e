/*
 * Runs the game once on a simulated phone and checks its start-up, soft-key learning and what it
 * keeps in the record store. The setup starts one session that all tests share, so each test sees
 * the state the earlier ones left behind.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Name order runs the tests a, b, c, d, which matters because they share one session and its saved
 * record.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartTest {
    private static long startedAt;
    private static Screen first;

    @BeforeClass
    public static void start() throws Exception {
        // Set before the start so that the first start takes its language from this locale, as
        // tests a and d expect.
        System.setProperty("microedition.locale", "de-DE");
        // Taken before the start so test a can measure how long the logo phase lasted.
        startedAt = System.currentTimeMillis();
        Phone.start(System.getProperty("jad"));
        first = Phone.screen();
        Phone.waitForMenu(9);
    }

    @Test
    public void a_logoThenMainMenu() throws Exception {
        assertTrue(first instanceof LogoScreen);
        // The setup returns only after the menu appears, so the elapsed time includes the whole
        // logo phase.
        assertTrue(System.currentTimeMillis() - startedAt >= 2000);
        assertNotNull(GameResources.iconsStrip);
        assertTrue(GameResources.menuFont.getLineHeight() > 0);
        assertArrayEquals(new int[]{10, 2, 22, 5}, Phone.itemIds());
        assertEquals(10, Phone.selected());
        // the first start took its language from microedition.locale
        assertEquals("Deutsch", Localization.languageNames[Localization.localeIndex]);
    }

    @Test
    public void b_softKeysLearnedFromTheirNamesAndKept() throws Exception {
        assertFalse(KeyMapper.softKeysBound());
        Phone.press(Phone.SOFT_LEFT, Phone.SOFT_RIGHT);
        assertTrue(KeyMapper.softKeysBound());
        // Clearing both codes and then loading them shows they come back from storage rather than
        // from memory.
        KeyMapper.softLeftCode = 0;
        KeyMapper.softRightCode = 0;
        KeyMapper.loadSoftKeys();
        assertEquals(Phone.SOFT_LEFT, KeyMapper.softLeftCode);
        assertEquals(Phone.SOFT_RIGHT, KeyMapper.softRightCode);
    }

    @Test
    public void c_progressKeptInRms() throws Exception {
        // Setting 3 and then 1 checks that the current level follows the last call while the max
        // level keeps 3.
        SaveManager.setLevel(3);
        SaveManager.setLevel(1);
        SaveManager.setVibrationOn(false);
        Localization.setLocale(1);
        SaveManager.save();
        // Changed after saving so that the load below has to restore the saved values.
        SaveManager.setVibrationOn(true);
        Localization.setLocale(0);
        SaveManager.load(SaveManager.getMIDlet());
        assertEquals(1, SaveManager.getLevel());
        assertEquals(3, SaveManager.getMaxLevel());
        assertFalse(SaveManager.isVibrationOn());
        assertEquals(1, Localization.localeIndex);
    }

    @Test
    public void d_recordOfAnotherVersionIsReset() throws Exception {
        // Writes a record whose version string differs, followed by two bytes, which load must
        // discard.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("0.9");
        out.writeByte(7);
        out.writeByte(7);
        RecordStore store = RecordStore.openRecordStore("AutoBot__", true);
        store.setRecord(1, bytes.toByteArray(), 0, bytes.size());
        store.closeRecordStore();
        SaveManager.load(SaveManager.getMIDlet());
        assertEquals(0, SaveManager.getLevel());
        assertEquals(0, SaveManager.getMaxLevel());
        assertEquals("Deutsch", Localization.languageNames[Localization.localeIndex]);
        // After the reset, level 5 survives a reload, so the reset record must be readable by this
        // version.
        SaveManager.setLevel(5);
        SaveManager.load(SaveManager.getMIDlet());
        assertEquals("the reset record carries this version", 5, SaveManager.getLevel());
    }
}
