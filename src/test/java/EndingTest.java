/*
 * Starts the last level from the Play list, runs its known solution and checks the ending: a
 * SplashScreen appears, the game returns with text beginning like string 26, and Fire goes back to
 * menu 9.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EndingTest {

    @Test
    public void winningTheLastLevelShowsTheEndingThenTheMainMenu() throws Exception {
        Phone.boot();
        int last = ResourceNames.levelFiles.length - 1;
        SaveManager.setLevel(last);
        Phone.open(10);
        Phone.press(Phone.DOWN, Phone.FIRE);
        PuzzleScreen game = (PuzzleScreen) Phone.screen();
        Phone.waitFor("the door to open", () -> game.timer == null);
        // Each solutions.txt line reads "name program", so the program starts after the first
        // space.
        String line = (String) Phone.solutions().elementAt(last);
        Phone.program(game.board, line.substring(line.indexOf(' ') + 1));
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the ending frame", () -> Phone.screen() instanceof SplashScreen);
        Phone.waitFor("the congratulations", () -> Phone.screen() == game && (Boolean) Phone.field(game, "helpShown"));
        assertTrue(((String) Phone.field(game, "text")).startsWith(Localization.currentStrings[26].substring(0, 10)));
        Phone.press(Phone.FIRE);
        Phone.waitForMenu(9);
    }
}
