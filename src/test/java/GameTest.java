/*
 * Drives one booted emulator through level play: composing with keys, running, cancelling,
 * winning, losing, the in-game menu and the skip keys. Movement rules are checked away from the
 * screen with wins, which swaps a test level file into slot 0 of ResourceNames.levelFiles and runs
 * a program on a fresh board; each check asserts whether every switch ends lit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest {

    @BeforeClass
    public static void boot() throws Exception {
        Phone.boot();
    }

    /** Play > Start at a level, as the Start item does, with the door open and the training text read. */
    private static PuzzleScreen play(int level) throws Exception {
        SaveManager.setLevel(level);
        ScreenController.instance.handleCommand(10, 13);
        PuzzleScreen game = (PuzzleScreen) Phone.screen();
        Phone.waitFor("the door to open", () -> game.timer == null);
        // Training levels open with text that Fire must dismiss before keys reach the program.
        if ((Boolean) Phone.field(game, "showingText")) {
            Phone.press(Phone.FIRE);
        }
        return game;
    }

    private static void idle(PuzzleScreen game, int mode) throws Exception {
        // Idle means no screen animation, the expected mode and no program running.
        Phone.waitFor("mode " + mode, () -> !PuzzleScreen.isBusy(game) && game.mode == mode && !game.board.busy);
    }

    /** Runs a program on a level file as the game runs it; true when every switch ends lit. */
    private static boolean wins(String file, String program) throws Exception {
        String shipped = ResourceNames.levelFiles[0];
        // The shipped file is restored in finally, so a failing run cannot leave the test file in
        // place for later tests.
        ResourceNames.levelFiles[0] = file;
        try {
            GameBoard board = new GameBoard();
            board.level = 0;
            return Phone.wins(board, program);
        } finally {
            ResourceNames.levelFiles[0] = shipped;
        }
    }

    @Test
    public void composeWithTheIconBarAndTheHand() throws Exception {
        PuzzleScreen game = play(0);
        byte[] main = game.board.keyMoves;
        Phone.press(Phone.FIRE);
        idle(game, 1);
        // Three Lefts then Fire put move 0, FORWARD, into main slot 0.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.FIRE);
        idle(game, 3);
        assertEquals(0, main[0]);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        idle(game, 1);
        Phone.press(Phone.UP);
        idle(game, 3);
        assertEquals(-1, main[1]);
        Phone.press(Phone.LEFT, Phone.FIRE);
        assertEquals(2, game.mode);
        assertEquals(-1, main[0]);
        Phone.press(Phone.RIGHT, Phone.FIRE);
        assertEquals(3, game.mode);
        assertEquals(0, main[1]);
        Phone.press(Phone.FIRE, Phone.SOFT_LEFT);
        idle(game, 3);
        assertEquals("Delete throws the move away", -1, main[1]);
    }

    @Test
    public void runActsEachMoveUntilCancelled() throws Exception {
        PuzzleScreen game = play(0);
        // In "1|F1" function 1 walks and then calls itself, so the second SOFT_LEFT must cancel
        // the run. The level reloads and main keeps CALL_1, byte 5.
        Phone.program(game.board, "1|F1");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the robot to walk two cells", () -> game.board.busy && game.board.cursor.cellX == 2);
        Phone.sleep(500);
        Phone.press(Phone.SOFT_LEFT);
        idle(game, 3);
        assertEquals("the level starts over", 0, game.board.cursor.cellX);
        assertEquals(5, game.board.keyMoves[0]);
    }

    @Test
    public void winningOpensTheNextLevel() throws Exception {
        PuzzleScreen game = play(0);
        // Forward twice and a switch win level 0; the next level opens with its banks emptied.
        Phone.program(game.board, "FFS");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the next level with its training text",
                () -> SaveManager.getLevel() == 1 && (Boolean) Phone.field(game, "showingText"));
        assertEquals(1, game.board.level);
        assertTrue(SaveManager.getMaxLevel() >= 1);
        assertEquals(-1, game.board.keyMoves[0]);
    }

    @Test
    public void losingPutsTheLevelBackAndKeepsTheProgram() throws Exception {
        PuzzleScreen game = play(0);
        // One step leaves the switch off, so the level restarts and the program is kept.
        Phone.program(game.board, "F");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor("the run", () -> game.board.busy);
        idle(game, 3);
        assertEquals(0, game.board.cursor.cellX);
        assertEquals(0, game.board.keyMoves[0]);
        assertEquals(0, SaveManager.getLevel());
    }

    @Test
    public void inGameMenuContinueRestartAndMainMenu() throws Exception {
        PuzzleScreen game = play(0);
        Phone.program(game.board, "F");
        Phone.press(Phone.SOFT_RIGHT);
        idle(game, 3);
        Phone.press(Phone.FIRE);
        idle(game, 3);
        Phone.press(Phone.SOFT_RIGHT);
        idle(game, 3);
        Phone.press(Phone.DOWN, Phone.FIRE);
        idle(game, 3);
        assertEquals("Restart clears the program", -1, game.board.keyMoves[0]);
        Phone.program(game.board, "FJ");
        Phone.press(Phone.SOFT_RIGHT);
        idle(game, 3);
        Phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitForMenu(9);
        Phone.open(10);
        Phone.press(Phone.UP, Phone.UP, Phone.UP);
        assertEquals("Continue", 0, Phone.selected());
        Phone.press(Phone.FIRE);
        PuzzleScreen resumed = (PuzzleScreen) Phone.screen();
        assertSame(game.board, resumed.board);
        // Continue resumes the same board, with J, byte 3, still in main slot 1.
        assertEquals(3, resumed.board.keyMoves[1]);
        assertFalse("no training text on Continue", (Boolean) Phone.field(resumed, "showingText"));
    }

    @Test
    public void keys790790SkipTheLevel() throws Exception {
        play(2);
        // Typing 7 9 0 7 9 0 during level 2 moves on to level 3 without solving it.
        Phone.press('7', '9', '0', '7', '9', '0');
        Phone.waitFor("the next level", () -> SaveManager.getLevel() == 3);
    }

    @Test
    public void walkIsBlockedByAHeightAndAnEdge() throws Exception {
        assertTrue(wins("walk.abm", "FS"));
        assertTrue(wins("walk.abm", "LFRRFS"));
    }

    @Test
    public void jumpGoesUpOneAndDownSeveral() throws Exception {
        assertTrue(wins("jump.abm", "JJJS"));
        assertTrue("not up two", wins("walk.abm", "JS"));
    }

    @Test
    public void aBoxIsPushedOntoAFreeCellOnly() throws Exception {
        assertTrue(wins("push.abm", "FLFS"));
        assertTrue("not against a wall", wins("refuse.abm", "FS"));
    }

    @Test
    public void aLaserKillsUnlessABoxCutsIt() throws Exception {
        assertFalse(wins("m14.abm", "RFLFFFFS"));
        assertTrue(wins("m14.abm", "FRFLFFFS"));
    }

    @Test
    public void aFunctionCallsAFunctionAndReturns() throws Exception {
        // Main calls function 1, whose only move calls function 2. After FF the end of bank 2
        // returns into bank 1, its empty slots are skipped, its end returns to main, and S runs.
        assertTrue(wins("1t.abm", "1S|2|FF"));
    }

    @Test
    public void aMoveIsNotDroppedOntoAnotherAndABoardIsSaved() throws Exception {
        // Slot 2 of bank 1 keeps its first move; then save and load carry the level and all banks,
        // empty slots staying -1.
        GameBoard board = new GameBoard();
        assertTrue(board.setMove(1, 2, (byte) 3));
        assertFalse(board.setMove(1, 2, (byte) 0));
        assertEquals(3, board.sideMoves[2]);
        board.level = 9;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        board.save(new DataOutputStream(bytes));
        GameBoard loaded = GameBoard.load(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(9, loaded.level);
        assertEquals(3, loaded.sideMoves[2]);
        assertEquals(-1, loaded.keyMoves[0]);
    }
}
