/*
 * Walks the menus of one booted MIDlet: skipping labels, settings and their persistence, help,
 * about and text wrapping, the Play list with its level selector and Continue, and Exit saving
 * before the MIDlet ends. The tests run in name order, and each starts from the menu position the
 * previous one leaves, so their key presses depend on one another.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    @Test
    public void a_navigationSkipsLabelsAndBackReturns() throws Exception {
        Phone.press(Phone.DOWN);
        assertEquals(2, Phone.selected());
        Phone.press(Phone.UP, Phone.DOWN);
        assertEquals(2, Phone.selected());
        Phone.open(2);
        assertEquals(17, Phone.selected());
        Phone.press(Phone.DOWN, Phone.DOWN);
        assertEquals("the Language label is skipped", 21, Phone.selected());
        Phone.press(Phone.DOWN);
        Phone.open(9);
        assertEquals(2, Phone.selected());
    }

    @Test
    public void b_settingsAppliedOnBackAndKept() throws Exception {
        boolean sound = SaveManager.isSoundOn();
        boolean vibro = SaveManager.isVibrationOn();
        int language = Localization.localeIndex;
        String play = ListScreen.labelFor(10);
        Phone.open(2);
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals(17, Phone.selected());
        // Fire toggles sound, and Down then Fire toggles vibration, both at once; Right changes
        // the language, which only takes effect on Back.
        Phone.press(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertEquals(!sound, SaveManager.isSoundOn());
        assertEquals(!vibro, SaveManager.isVibrationOn());
        Phone.press(Phone.DOWN, Phone.RIGHT);
        assertEquals("the language waits for Back", language, Localization.localeIndex);
        Phone.press(Phone.DOWN);
        Phone.open(9);
        assertEquals(language + 1, Localization.localeIndex);
        assertNotEquals(play, ListScreen.labelFor(10));
        // Putting the old values back in memory and reloading the stored record shows that the
        // toggled settings had been saved.
        SaveManager.setSoundOn(sound);
        SaveManager.setVibrationOn(vibro);
        Localization.setLocale(language);
        SaveManager.load(SaveManager.getMIDlet());
        assertEquals(!sound, SaveManager.isSoundOn());
        assertEquals(!vibro, SaveManager.isVibrationOn());
        assertEquals(language + 1, Localization.localeIndex);
    }

    @Test
    public void c_helpAndAboutScrollUntilAKey() throws Exception {
        Phone.press(Phone.DOWN);
        Phone.open(22);
        // Without a wap link in the JAD, the help list offers no item 23.
        assertArrayEquals("no More games without wap-link", new int[]{4, 3, 7}, Phone.itemIds());
        Phone.press(Phone.FIRE);
        Phone.sleep(600);
        // textY falling between two reads shows the text moving up without a key press.
        int top = (Integer) Phone.field(Phone.screen(), "textY");
        Phone.sleep(300);
        assertTrue("the help text scrolls", (Integer) Phone.field(Phone.screen(), "textY") < top);
        Phone.open(22);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.sleep(600);
        // The About text shows an image, found in the screen's image cache.
        assertNotNull(((Hashtable) Phone.field(Phone.screen(), "images")).get("/graphics/gs.png"));
        Phone.open(22);
        Phone.press(Phone.DOWN);
        Phone.open(9);
    }

    @Test
    public void c_textIsWrappedWithItsBlankLinesAndEachWordOnce() throws Exception {
        BitmapFont font = GameResources.helpFont;
        // At a width of eight W glyphs, a blank line survives, an img line stays one line, and a
        // word too long for a line is split with no letter lost or repeated.
        int width = 8 * font.getCharWidth('W');
        assertEquals("A\n\nB\n", KeyMapper.wrapText("A\n\nB", font, width));
        assertEquals("img/graphics/gs.png\nOK\n", KeyMapper.wrapText("img/graphics/gs.png\nOK", font, width));
        String word = "WWWWWWWWWWWWWWWWWWWW";
        assertEquals(word, KeyMapper.wrapText(word, font, width).replace("\n", ""));
    }

    @Test
    public void d_playListLevelSelectorStartAndContinue() throws Exception {
        // Setting 2 then 0 leaves 2 as the highest level reached, so three Rights from 0 stop at
        // 2.
        SaveManager.setLevel(2);
        SaveManager.setLevel(0);
        Phone.press(Phone.UP, Phone.UP);
        Phone.open(10);
        assertArrayEquals(new int[]{8, 19, 13, 7}, Phone.itemIds());
        assertEquals(19, Phone.selected());
        Phone.press(Phone.LEFT);
        assertEquals(0, SaveManager.getLevel());
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
        assertEquals("the highest level reached", 2, SaveManager.getLevel());
        // Left goes back to level 1, and Start opens it.
        Phone.press(Phone.LEFT, Phone.DOWN, Phone.FIRE);
        assertTrue(Phone.screen() instanceof PuzzleScreen);
        assertEquals(1, ((PuzzleScreen) Phone.screen()).board.level);
        // After leaving the game for the main menu, the Play list begins with Continue, id 0.
        ScreenController.instance.handleCommand(6, 9);
        Phone.waitForMenu(9);
        Phone.open(10);
        assertEquals("Continue", 0, Phone.itemIds()[0]);
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        Phone.open(9);
    }

    @Test
    public void e_exitSavesAndEnds() throws Exception {
        MIDlet game = SaveManager.getMIDlet();
        Phone.press(Phone.DOWN, Phone.DOWN, Phone.DOWN);
        assertEquals(5, Phone.selected());
        // The flip gives Exit a changed value to save; flipping it again in memory and reloading
        // shows the saved value.
        SaveManager.setVibrationOn(!SaveManager.isVibrationOn());
        boolean vibro = SaveManager.isVibrationOn();
        Phone.press(Phone.FIRE);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != game);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
        SaveManager.setVibrationOn(!vibro);
        SaveManager.load(game);
        assertEquals(vibro, SaveManager.isVibrationOn());
    }
}
