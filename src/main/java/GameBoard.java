/*
 * Holds a 12 by 12 board of nine-layer cell stacks and a robot program in three move banks, and
 * runs that program against the board. startLevel reads a level resource into tiles (tile codes)
 * and marks (switch states), and updateBeams derives each cell's beam flags into cells; act and
 * pushBlock change the board, and pushBlock reruns the beam pass. run, the Runnable body, steps
 * through the banks with a call stack and passes each move to act. It reports death, reset,
 * failure or victory to listener, which must be set before initCells, startLevel or run. save and
 * load keep only the level and the move banks.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Display;

/**
 * The level on the board, the robot's program and its run.
 * A level file (/levels/*.abm) holds the robot's start "x y direction" on its first line,
 * then one line per row y of cells x separated by single spaces: "." no cell, else the
 * floor tile 1-3 followed by the stack bottom-up (w wall, b box, x and y laser emitters
 * firing both ways along x or y), and "s" for a switch on top.
 */
final class GameBoard implements Runnable {
    /**
     * Board width and depth in cells; height treats any coordinate outside 0..11 as having no
     * floor.
     */
    private static final int SIZE = 12;
    /**
     * Stack depth per cell with the floor tile at layer 0, so act finds no beam above a robot on
     * layer 8.
     */
    private static final int LAYERS = 9;
    private static final int TRAINING_LEVELS = 6;
    // each character of a cell stands at the index of its tile code
    private static final String TILE_CHARS = "-123w--b-x------y";
    private static final byte BOX = 7;
    /**
     * Switch states live in marks, not tiles, so a switch adds no height; allLit looks only for
     * SWITCH_OFF.
     */
    private static final byte SWITCH_OFF = 6;
    private static final byte SWITCH_ON = 18;
    // the moves of icons_strip7
    private static final byte FORWARD = 0;
    private static final byte TURN_LEFT = 1;
    private static final byte TURN_RIGHT = 2;
    private static final byte JUMP = 3;
    private static final byte SWITCH = 4;
    /**
     * run enters bank move - CALL_1 + 1, so CALL_1 runs sideMoves and CALL_2 runs extraMoves; -1
     * marks an empty slot.
     */
    private static final byte CALL_1 = 5;
    private static final byte CALL_2 = 6;
    // directions 1..4 as PuzzleScreen animates them: +y, -y, -x, +x
    private static final int[] STEP_X = {0, 0, 0, -1, 1};
    private static final int[] STEP_Y = {0, 1, -1, 0, 0};
    /**
     * Indexed by direction, with index 0 unused: facing 1 (+y), a left turn gives 3 (-x) and a
     * right turn gives 4 (+x).
     */
    private static final int[] LEFT_OF = {0, 3, 4, 2, 1};
    private static final int[] RIGHT_OF = {0, 4, 3, 1, 2};

    int level;
    /**
     * When set, initCells passes no training text; restartLevel clears it.
     */
    boolean skipIntro;
    PuzzleScreen listener;
    /**
     * run clears it when it finishes; volatile because other threads poll it during a run.
     */
    volatile boolean busy;
    /**
     * Tile codes per [x][y][layer]; a stack is read from layer 0 up to the first 0.
     */
    byte[][][] tiles = new byte[SIZE][SIZE][LAYERS];
    byte[][][] marks = new byte[SIZE][SIZE][LAYERS];
    /**
     * One FlagSet per position, created once and reset by updateBeams rather than replaced.
     */
    FlagSet[][][] cells = new FlagSet[SIZE][SIZE][LAYERS];
    Stats cursor = new Stats(this);
    byte[] keyMoves = new byte[16];
    byte[] sideMoves = new byte[8];
    byte[] extraMoves = new byte[8];
    /**
     * A bank's index is its position here: 0 is main (16 slots), 1 and 2 are functions (8 slots
     * each).
     */
    byte[][] moveBuffers = {this.keyMoves, this.sideMoves, this.extraMoves};
    /**
     * run sets this to false when it takes the lock, so only a cancel made while run loops stops
     * that run.
     */
    private volatile boolean cancelled;

    /**
     * Allocates 12 * 12 * 9 = 1296 FlagSets, takes the level from saved progress and empties all
     * 32 move slots.
     */
    GameBoard() {
        this.level = SaveManager.getLevel();
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int layer = 0; layer < LAYERS; layer++) {
                    this.cells[x][y][layer] = new FlagSet(this);
                }
            }
        }
        this.clearMoves();
    }

    /**
     * Reads what save writes: one level byte, then 16 + 8 + 8 move bytes in bank order, replacing
     * the level the constructor took from SaveManager.
     */
    static GameBoard load(DataInputStream in) throws IOException {
        GameBoard board = new GameBoard();
        board.level = in.readByte();
        for (int bank = 0; bank < board.moveBuffers.length; bank++) {
            in.readFully(board.moveBuffers[bank]);
        }
        return board;
    }

    void save(DataOutputStream out) throws IOException {
        out.writeByte(this.level);
        for (int bank = 0; bank < this.moveBuffers.length; bank++) {
            out.write(this.moveBuffers[bank]);
        }
    }

    /**
     * Level 3, for example, shows string 23; from level 6 on, or with skipIntro, null is passed.
     */
    void initCells() {
        this.startLevel();
        this.listener.showMessage(this.level < TRAINING_LEVELS && !this.skipIntro
                ? Localization.currentStrings[20 + this.level] : null);
    }

    /**
     * Uses the saved level, not this.level, and leaves the move banks as they are.
     */
    void restartLevel() {
        this.level = SaveManager.getLevel();
        this.skipIntro = false;
        this.initCells();
    }

    void resetBuffers(byte[] a, byte[] b, byte[] c) {
        fill(a);
        fill(b);
        fill(c);
    }

    void clearMoves() {
        this.resetBuffers(this.keyMoves, this.sideMoves, this.extraMoves);
    }

    private static void fill(byte[] moves) {
        for (int slot = 0; slot < moves.length; slot++) {
            moves[slot] = -1;
        }
    }

    /**
     * A real move never replaces an occupied slot: false is returned and the old move stays, so
     * setMove(1, 2, 3) then setMove(1, 2, 0) leaves 3. A -1 always succeeds, and that is how a
     * slot is cleared.
     */
    boolean setMove(int bank, int slot, byte move) {
        if (move != -1 && this.moveBuffers[bank][slot] != -1) {
            return false;
        }
        this.moveBuffers[bank][slot] = move;
        return true;
    }

    /**
     * Passing true ends the running program after its current step and makes run reload the level.
     */
    void cancel(boolean stop) {
        this.cancelled = stop;
    }

    void startLevel() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int layer = 0; layer < LAYERS; layer++) {
                    this.tiles[x][y][layer] = 0;
                    this.marks[x][y][layer] = 0;
                }
            }
        }
        String text = readText("/levels/" + ResourceNames.levelFiles[this.level]);
        // Starting at -1 makes the first line the robot header and the next line row 0; every
        // line, blank or not, advances the row.
        int row = -1;
        for (int start = 0, end; start < text.length(); start = end + 1, row++) {
            end = text.indexOf('\n', start);
            if (end == -1) {
                end = text.length();
            }
            // trim drops a trailing carriage return before parsing.
            String line = text.substring(start, end).trim();
            if (row == -1) {
                int first = line.indexOf(' ');
                int second = line.indexOf(' ', first + 1);
                this.cursor.cellX = Integer.parseInt(line.substring(0, first));
                this.cursor.cellY = Integer.parseInt(line.substring(first + 1, second));
                this.cursor.direction = Integer.parseInt(line.substring(second + 1));
            } else {
                this.readRow(line, row);
            }
        }
        // The robot starts on the topmost tile of its cell; for the stack "1b" that is layer 1.
        this.cursor.layer = this.height(this.cursor.cellX, this.cursor.cellY);
        this.cursor.animation = 1;
        this.cursor.frame = 0;
        this.cursor.shiftX = 0;
        this.cursor.shiftY = 0;
        // Without this rebuild, beam flags from the previous level would stay.
        this.updateBeams();
        this.listener.requestRepaint();
    }

    /**
     * A space moves to the next x and resets the stack top, and each tile character lands at
     * ++top. Example "1 2bs": cell 0 gets floor 1; cell 1 gets floor 2, box 7 at layer 1 and a
     * SWITCH_OFF mark at layer 1. An "s" marks the current top, so it must follow the cell's
     * tiles.
     */
    private void readRow(String line, int y) {
        int x = 0;
        int top = -1;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (ch == ' ') {
                x++;
                top = -1;
            } else if (ch == 's') {
                this.marks[x][y][top] = SWITCH_OFF;
            } else if (ch != '.') {
                this.tiles[x][y][++top] = (byte) TILE_CHARS.indexOf(ch);
            }
        }
    }

    /**
     * Each byte becomes one char, so level text must be single-byte; after an IOException,
     * whatever was read so far is returned.
     */
    private String readText(String path) {
        StringBuffer text = new StringBuffer();
        try {
            InputStream in = this.getClass().getResourceAsStream(path);
            for (int ch = in.read(); ch != -1; ch = in.read()) {
                text.append((char) ch);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return text.toString();
    }

    // the layer a robot stands on in the cell, -1 past the edge or where there is no floor
    private int height(int x, int y) {
        if (x < 0 || y < 0 || x >= SIZE || y >= SIZE || this.tiles[x][y][0] == 0) {
            return -1;
        }
        int top = 0;
        // Stack 1, 4, 0 gives 1; a zero gap ends the stack even if tiles lie above it.
        while (top + 1 < LAYERS && this.tiles[x][y][top + 1] != 0) {
            top++;
        }
        return top;
    }

    /**
     * Expects floor at the destination, which act checks with beyond >= 0. The beams are rebuilt
     * because the moved box may now cut or free one.
     */
    void pushBlock(int x, int y, int layer, int direction) {
        int toX = x + STEP_X[direction];
        int toY = y + STEP_Y[direction];
        this.tiles[x][y][layer] = 0;
        // height + 1 is the first free layer: onto a bare floor (height 0) the box lands at layer
        // 1.
        this.tiles[toX][toY][this.height(toX, toY) + 1] = BOX;
        this.updateBeams();
    }

    /**
     * All flags are cleared first so that a beam a box now blocks disappears; then code 9 fires
     * along -x and +x, and code 16 along +y and -y.
     */
    private void updateBeams() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int layer = 0; layer < LAYERS; layer++) {
                    this.cells[x][y][layer].reset();
                }
            }
        }
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int layer = 0; layer < LAYERS; layer++) {
                    byte tile = this.tiles[x][y][layer];
                    if (tile == 9 || tile == 16) {
                        this.beam(x, y, layer, tile == 9 ? 3 : 1);
                        this.beam(x, y, layer, tile == 9 ? 4 : 2);
                    }
                }
            }
        }
    }

    // a beam runs from its emitter over the floor until a wall, box or emitter of its layer stops it
    private void beam(int x, int y, int layer, int direction) {
        x += STEP_X[direction];
        y += STEP_Y[direction];
        // Only the beam's own layer is tested, so it passes over lower stacks and stops at
        // floorless or off-board cells.
        while (this.height(x, y) >= 0 && this.tiles[x][y][layer] == 0) {
            FlagSet flags = this.cells[x][y][layer];
            if (direction == 1) {
                flags.down = true;
            } else if (direction == 2) {
                flags.up = true;
            } else if (direction == 3) {
                flags.left = true;
            } else {
                flags.right = true;
            }
            x += STEP_X[direction];
            y += STEP_Y[direction];
        }
    }

    /**
     * A level without any switch counts as lit.
     */
    boolean allLit() {
        for (int x = 0; x < SIZE; x++) {
            for (int y = 0; y < SIZE; y++) {
                for (int layer = 0; layer < LAYERS; layer++) {
                    if (this.marks[x][y][layer] == SWITCH_OFF) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * The calls stack holds {bank, slot} pairs to resume. The end of a bank pops one, and the end
     * of main with an empty stack ends the run.
     */
    public void run() {
        boolean won = false;
        synchronized (this) {
            this.cancelled = false;
            Vector calls = new Vector();
            int bank = 0;
            int slot = 0;
            boolean alive = true;
            // A self-calling function such as "1|F1" never reaches its end and loops until death
            // or cancel, its stack growing by one pair per call.
            while (alive && !this.cancelled) {
                if (slot == this.moveBuffers[bank].length) {
                    if (calls.isEmpty()) {
                        break;
                    }
                    int[] back = (int[]) calls.lastElement();
                    calls.removeElementAt(calls.size() - 1);
                    bank = back[0];
                    slot = back[1];
                    continue;
                }
                // slot advances before the push, so the saved pair points past the call.
                byte move = this.moveBuffers[bank][slot++];
                if (move == CALL_1 || move == CALL_2) {
                    calls.addElement(new int[]{bank, slot});
                    bank = move - CALL_1 + 1;
                    slot = 0;
                    // Each call waits one frame, so a chain of calls with no moves still paces
                    // itself and can be cancelled.
                    PuzzleScreen.sleepFrame(this);
                } else if (move != -1) {
                    alive = this.act(move);
                }
            }
            // Death is checked before cancel, and cancel before the win check, so a cancelled run
            // never counts as won.
            if (!alive) {
                GameResources.playEffect(6, null);
                if (SaveManager.isVibrationOn()) {
                    Display.getDisplay(SaveManager.getMIDlet()).vibrate(500);
                }
                this.listener.playFadeOut();
                this.listener.playLevelStart();
            } else if (this.cancelled) {
                // The level reloads, but the program stays in its banks.
                this.startLevel();
            } else if (!(won = this.allLit())) {
                GameResources.playEffect(8, null);
                this.listener.playFadeOut();
                this.listener.playLevelStart();
            }
        }
        if (won) {
            this.listener.showIntro();
        }
        // busy is cleared before startGame, so the screen finds the board idle.
        this.busy = false;
        this.listener.startGame();
    }

    // carries out one move; false when it leaves the robot in a laser beam
    private boolean act(byte move) {
        Stats bot = this.cursor;
        int layer = bot.layer;
        int x = bot.cellX + STEP_X[bot.direction];
        int y = bot.cellY + STEP_Y[bot.direction];
        int ahead = this.height(x, y);
        int beyond = this.height(x + STEP_X[bot.direction], y + STEP_Y[bot.direction]);
        if (move == FORWARD && ahead == layer) {
            GameResources.playEffect(3, null);
            bot.cellX = x;
            bot.cellY = y;
            this.listener.movePiece();
        } else if (move == FORWARD && ahead == layer + 1 && this.tiles[x][y][ahead] == BOX
                && beyond >= 0 && beyond <= layer) {
            GameResources.playEffect(4, null);
            bot.cellX = x;
            bot.cellY = y;
            this.listener.pushPiece(x, y, ahead);
        } else if (move == JUMP && ahead >= 0 && (ahead == layer + 1 || ahead < layer)) {
            GameResources.playEffect(3, null);
            this.listener.animateMove(true, ahead > layer, layer - ahead);
        } else if (move == FORWARD || move == JUMP) {
            this.listener.animateMove(false, false, 0);
        } else if (move == TURN_LEFT || move == TURN_RIGHT) {
            GameResources.playEffect(5, null);
            // Facing 3 (-x) and turning right gives 1 (+y).
            bot.direction = (move == TURN_LEFT ? LEFT_OF : RIGHT_OF)[bot.direction];
            this.pause();
        } else if (move == SWITCH) {
            byte[] switches = this.marks[bot.cellX][bot.cellY];
            // A switch toggles only if marked on the robot's own layer of this cell; otherwise the
            // move just pauses.
            if (switches[layer] == SWITCH_OFF || switches[layer] == SWITCH_ON) {
                GameResources.playEffect(2, null);
                switches[layer] = switches[layer] == SWITCH_OFF ? SWITCH_ON : SWITCH_OFF;
            }
            this.pause();
        }
        // The robot's body is at layer + 1, so any beam flag there kills it.
        return bot.layer + 1 >= LAYERS || !this.cells[bot.cellX][bot.cellY][bot.layer + 1].isAnySet();
    }

    /**
     * Seven frames give turns and switches screen time.
     */
    private void pause() {
        this.listener.markDirty();
        for (int frame = 0; frame < 7; frame++) {
            PuzzleScreen.sleepFrame(this);
        }
    }
}
