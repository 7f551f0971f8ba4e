/*
 * Plays every shipped level with its line from solutions.txt. It checks one line per level in play
 * order, that each name plus ".abm" is that level's file, and that the program wins.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class LevelsTest {

    @Test
    public void everyLevelIsWonByItsKnownSolution() throws Exception {
        Phone.boot();
        Vector solutions = Phone.solutions();
        assertEquals(ResourceNames.levelFiles.length, solutions.size());
        for (int level = 0; level < solutions.size(); level++) {
            String line = (String) solutions.elementAt(level);
            String name = line.substring(0, line.indexOf(' '));
            assertEquals(ResourceNames.levelFiles[level], name + ".abm");
            // The GameBoard constructor takes its level from SaveManager, so the level is set
            // before the board is made.
            SaveManager.setLevel(level);
            assertTrue(name, Phone.wins(new GameBoard(), line.substring(name.length() + 1)));
        }
    }
}
