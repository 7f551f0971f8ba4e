import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/** Boots AutoBot in MicroEmulator inside the test JVM, as the host does, and presses its keys. */
final class Phone {
    /**
     * These key codes are passed straight to keyPressed on the emulated device.
     */
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int SOFT_LEFT = -6;
    static final int SOFT_RIGHT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start(String jad) {
        // The MIDlet runs on the system class loader, so the tests share its classes and static
        // state.
        Headless.main(new String[]{"--appclassloader", "system", "--device", "org/microemu/device/large/device.xml",
                "AutoBot", "--propertiesjad", jad});
    }

    static void boot() throws Exception {
        start(System.getProperty("jad"));
        waitForMenu(9);
    }

    static Screen screen() {
        return ScreenContainer.getInstance().getCurrentScreen();
    }

    static void press(int... keys) {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        for (int key : keys) {
            display.keyPressed(key);
            display.keyReleased(key);
            // Gives each key time to be handled before the next one.
            sleep(150);
        }
    }

    /** Lets a menu or a door finish its animation. */
    static void settle() {
        sleep(1200);
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static void waitFor(String what, Condition condition) throws Exception {
        // Gives up after 20 seconds, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                Assert.fail("waited in vain for " + what);
            }
            sleep(20);
        }
    }

    static Object field(Object owner, String name) throws Exception {
        // getDeclaredField finds only fields declared on the object's own class, not inherited
        // ones.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    /** The list the menu screen shows now. */
    static ItemList list() throws Exception {
        return (ItemList) field(screen(), "currentList");
    }

    static int selected() throws Exception {
        return ((MenuItem) list().items.elementAt(list().selectedIndex)).itemId;
    }

    static int[] itemIds() throws Exception {
        int[] ids = new int[list().items.size()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ((MenuItem) list().items.elementAt(i)).itemId;
        }
        return ids;
    }

    /** Puts a program such as "F1S|JJ|R" (main|function 1|function 2) into the board's slots. */
    static void program(GameBoard board, String text) {
        board.clearMoves();
        int bank = 0;
        int slot = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '|') {
                bank++;
                slot = 0;
            } else {
                // The index in "FLRJS12" is the move code, FORWARD 0 to CALL_2 6, and '|' starts
                // the next bank. More moves than a bank holds throw.
                board.setMove(bank, slot++, (byte) "FLRJS12".indexOf(text.charAt(i)));
            }
        }
    }

    /** Plays a program on the board's level as the game runs it; true when every switch ends lit. */
    static boolean wins(GameBoard board, String text) throws Exception {
        PuzzleScreen game = new PuzzleScreen(board);
        waitFor("the door to open", () -> game.timer == null);
        program(board, text);
        // Read before the run, since a win advances the saved level.
        int level = SaveManager.getLevel();
        // Set as the game sets it before a run; run clears it at the end.
        board.busy = true;
        // Runs on this thread and returns only when the run is over.
        board.run();
        boolean won = board.allLit();
        // The last level has no next level to wait for.
        if (won && level < ResourceNames.levelFiles.length - 1) {
            waitFor("the next level", () -> SaveManager.getLevel() == level + 1);
        }
        return won;
    }

    /** A known solution for every level, in play order: "name program". */
    static Vector solutions() throws Exception {
        BufferedReader in = new BufferedReader(new InputStreamReader(Phone.class.getResourceAsStream("/solutions.txt")));
        Vector lines = new Vector();
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            lines.addElement(line);
        }
        return lines;
    }

    /** Fire on a menu item and wait for the list it opens. */
    static void open(int listId) throws Exception {
        press(FIRE);
        waitForMenu(listId);
    }

    static void waitForMenu(int listId) throws Exception {
        waitFor("list " + listId, () -> screen() instanceof ListScreen && list() != null && list().listId == listId);
        // Menus still animate after they appear.
        settle();
    }
}
