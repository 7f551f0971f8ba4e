/*
 * Draws and drives one puzzle level on a MIDP canvas: an isometric board of stacked tiles with a
 * cursor sprite, beams and lamps, three tables of program slots scrolled over it, a seven-icon
 * picker bar, a sliding pop-up menu and text boxes. The board is drawn into a shared off-screen
 * image, and that image is rebuilt only when repaintNeeded is set, under the board's monitor; the
 * overlays are painted every frame under this screen's monitor. Key input works in three modes: 3
 * walks a cursor over the slots, 1 picks an icon for the chosen slot, and 2 carries an existing
 * move to another slot. Animations run on other threads. They step the board cursor's shift, frame
 * and layer fields between timed waits, while timer tasks move the door, bar and tables through
 * the static accessors, guarded by busy, leaving and transitioning.
 */
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * Runnable so that run() can animate the pop-up menu on its own thread; each call of run either
 * opens or closes the menu, depending on started.
 */
public final class PuzzleScreen extends TiledRenderer implements Runnable {
    /**
     * Screen position of board cell (0,0); render starts each frame's row origin from these
     * values.
     */
    private int baseX = GameResources.boardX;
    private int baseY = GameResources.boardY;
    /**
     * Board extent walked by render: loopX runs up to cols and loopY up to rows, and both index
     * the board's tiles, cells and marks arrays.
     */
    private int cols = 12;
    private int rows = 12;
    GameBoard board;
    /**
     * Index 0..6 of the highlighted icon in the mode 1 bar; FIRE passes it to board.setMove as the
     * move value.
     */
    private int selectedIndex = 0;
    /**
     * Slot cursor of mode 3, which is also the target slot of mode 1: cursorCol picks the bank (0,
     * 1 or 2) and cursorRow the slot inside it.
     */
    private byte cursorCol = 0;
    private byte cursorRow = 0;
    /**
     * Input mode: 3 moves the slot cursor, 1 picks an icon from the bar, and 2 carries a move
     * between slots. render and onKeyDown branch on it, and scheduleState switches it.
     */
    byte mode = 3;
    /**
     * Overlay banks laid over the three slot tables and refilled by board.resetBuffers; bank A has
     * 16 slots in two rows, banks B and C have 8. drawGrid skips entries equal to -1, and the mode
     * 2 hand logic writes -1 behind the carried value as it moves.
     */
    private byte[] bankA = new byte[16];
    private byte[] bankB = new byte[8];
    private byte[] bankC = new byte[8];
    /**
     * banks[i] refers to the same arrays as the fields above, so writes through banks are seen by
     * drawGrid and by resetBuffers, which receive the same three references.
     */
    private byte[][] banks = new byte[][]{this.bankA, this.bankB, this.bankC};
    /**
     * Bank and slot of the move carried in mode 2; banks[handBank][handSlot] holds the carried
     * value itself.
     */
    private byte handBank = 0;
    private byte handSlot = 0;
    private boolean pending;
    /**
     * Static, so the first construction allocates the off-screen image and every later
     * PuzzleScreen paints into the same one. It is sized to the real screen, not to the drawable
     * area.
     */
    private static Image backImage;
    private Painter offscreen;
    /**
     * Pixels that one stacking step adds: a raised tile's lift is this times its rank in the
     * cell's stack, and the cursor's lift is this times its layer.
     */
    private int tileStep = GameResources.layerStep;
    /**
     * Extra pixels between menu rows, used both for label placement and for the selection frame; 0
     * keeps rows at their plain height.
     */
    private int itemSpacing = 0;
    private ItemList menu;
    /**
     * Left edge of the pop-up menu image; run moves it between the screen width (off to the right)
     * and the centred position.
     */
    private int slideX = 0;
    /**
     * True while the pop-up menu and rails are drawn; while it is set, game-action keys go to
     * handleMenuKey.
     */
    private boolean slideInFlag = false;
    /**
     * Set by slideIn once the rails reach targetOffset, so a repeated slideIn does nothing and run
     * knows to retract them when closing.
     */
    private boolean introDone;
    /**
     * Open position of the rails: railsY plus the container's vertical offset, read once at
     * construction.
     */
    private int targetOffset = GameResources.railsY + ScreenContainer.getOffsetY();
    /**
     * Rails position when retracted; run steps scrollY back to it in 10-pixel steps.
     */
    private int hiddenY = -10;
    private ScreenController listener;
    /**
     * Top of the door image; the door sprite is drawn mirrored from the bottom edge, so the two
     * close toward the middle as this value grows.
     */
    private int offsetY = 0;
    /**
     * While true, the door is drawn and onKeyDown ignores every key that gets past the help and
     * cheat checks. Within this class only clearShowIntro sets it false.
     */
    private boolean showIntro = true;
    /**
     * Pixels the menu moves per frame in run, with one frame about 70 ms.
     */
    private int pageStep = 20;
    /**
     * Guard shared by run, the schedule methods and key handling. It is set before an animation or
     * transition starts and cleared when that ends, so a second one cannot start and most keys are
     * ignored in the meantime.
     */
    private boolean busy = false;
    /**
     * Loop counters of render, kept as fields so that vertical mode can choose which of them the
     * outer loop walks.
     */
    private int loopX;
    private int loopY;
    /**
     * Half of tile1's width and height, computed on the first render; -1 means not yet computed.
     * These values set the cell spacing of the isometric grid.
     */
    private int cellW = -1;
    private int cellH = -1;
    private boolean started = false;
    /**
     * Set whenever board or cursor state changes. render then redraws the whole board into
     * backImage and clears the flag; otherwise it only copies the cached image.
     */
    private boolean repaintNeeded = true;
    /**
     * Text box geometry and content, set by showIntro or showMessage and read by drawText.
     */
    private int textHeight;
    private int textWidth;
    private int textX = 20;
    private int textY = 20;
    private String text;
    private BitmapFont font = GameResources.helpFont;
    /**
     * True while a message box is shown; FIRE or the left soft key dismisses it.
     */
    private boolean showingText = false;
    private int textInset = GameResources.textInset;
    /**
     * Top of the upper rails strip; the lower strip uses the same value mirrored from the bottom,
     * so both retract together.
     */
    private int scrollY = -10;
    /**
     * Vertical translation of the slot tables. While it equals -anchorY, the whole table stack
     * lies above the screen and render skips it.
     */
    private int scrollOffset = 0;
    /**
     * Vertical translation of the icon bar: at 0 the bar is fully shown, and at the icon height
     * render skips it.
     */
    private int barOffset = GameResources.ramIcon.getHeight();
    /**
     * Total height of the table stack plus its trailing plane strip, measured on the first table
     * draw; it is -1 until then.
     */
    private int anchorY = -1;
    private int iconInsetX = GameResources.iconInsetX;
    private int iconInsetY = GameResources.iconInsetY;
    // key codes of the secret sequence 7, 9, 0, 7, 9, 0
    private int[] cheatCode = new int[]{Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM0, Canvas.KEY_NUM7, Canvas.KEY_NUM9, Canvas.KEY_NUM0};
    /**
     * Number of cheat-sequence keys matched so far.
     */
    private int cheatIndex = 0;
    /**
     * Cell of the box being pushed; render draws a box there with the cursor's shift negated, so
     * the box and the cursor slide together.
     */
    private int pushX;
    private int pushY;
    private boolean pushing;
    /**
     * Switches render between column-major (false) and row-major (true) draw order, which changes
     * only how sprites overlap. Only pushPiece sets it, for direction 3, and it clears it after
     * the slide.
     */
    private boolean vertical = false;
    /**
     * Slide constants for movePiece: shiftX moves 2 pixels per frame, so slideSteps (7 frames)
     * cover slideDistance (14 pixels). shortSteps sets the frame count for the fall-through
     * direction.
     */
    private static int slideDistance = 14;
    private static int slideSteps = 7;
    private static int shortSteps = 5;
    /**
     * Once showIntro sets this, the help box stays on screen and onKeyDown swallows every key;
     * nothing in this class clears it.
     */
    private boolean helpShown = false;
    /**
     * Jump paths for animatePath: each entry is {shiftX, shiftY} for one 70 ms frame, and every
     * path ends at {0, 0}. animateMove picks a path by direction and then by its up flag.
     */
    private int[][] upFastPath = new int[][]{{-10, 2}, {-6, 4}, {0, 0}};
    private int[][] downFastPath = new int[][]{{10, 2}, {6, 4}, {0, 0}};
    private int[][] rightFastPath = new int[][]{{8, 15}, {4, 10}, {0, 6}, {0, 0}};
    private int[][] outHighPath = new int[][]{{-10, 20}, {-4, 10}, {0, 6}, {0, 0}};
    private int[][] upSlowPath = new int[][]{{-10, 2}, {-6, 4}, {0, 0}};
    private int[][] downSlowPath = new int[][]{{10, 2}, {6, 4}, {0, 0}};
    private int[][] rightSlowPath = new int[][]{{10, 10}, {4, 5}, {0, 3}, {0, 0}};
    private int[][] outLowPath = new int[][]{{-10, 20}, {-4, 10}, {0, 6}, {0, 0}};
    /**
     * Non-null while a door timer is pending. startMessageTimer and startIntroTimer create one
     * only when it is null, and showIntro waits for it to become null again.
     */
    Timer timer;
    /**
     * Door position that startMessageTimer sets as offsetY before its task runs.
     */
    int doorClosedY = GameResources.doorClosedY;
    int doorStep = 10;
    /**
     * leaving and transitioning gate the flip, return, state and reset tasks. transitioning
     * refuses a new task while one is pending, and leaving records that a flip was done, so
     * scheduleReturn may act and scheduleFlip may not.
     */
    private boolean leaving = false;
    private boolean transitioning = false;

    /**
     * Builds the three-item pop-up menu, registers as the board's listener, initialises the board
     * cells and lets the board fill the three banks. It then binds the off-screen painter to the
     * shared back image.
     */
    public PuzzleScreen(GameBoard board) {
        this.menu = new ItemList();
        this.menu.addItem(new MenuItem(0));
        this.menu.addItem(new MenuItem(16));
        this.menu.addItem(new MenuItem(9));
        this.menu.listId = 6;
        this.board = board;
        this.board.listener = this;
        this.board.initCells();
        this.board.resetBuffers(this.bankA, this.bankB, this.bankC);
        // Only the first instance allocates the image; later screens reuse it.
        if (backImage == null) {
            backImage = Image.createImage(ScreenContainer.getInstance().getRealWidth(), ScreenContainer.getInstance().getRealHeight());
        }

        this.offscreen = new Painter();
        this.offscreen.setGraphics(backImage.getGraphics());
    }

    /**
     * The whole body holds this screen's monitor. The sleep helpers wait on this object, which
     * releases the monitor during each frame pause, so render's synchronized section can draw the
     * moving menu.
     */
    public final void run() {
        synchronized (this) {
            this.busy = true;
            if (!this.started) {
                // The rails come in first; slideIn is synchronized on the same object, which this
                // thread already owns, so the call does not block.
                this.slideIn();
                int menuX = (ScreenContainer.getInstance().getWidth() - GameResources.mainMenu.getWidth()) >> 1;
                this.started = true;
                // Moves left one pageStep per frame while more than a step remains, then snaps.
                // Example: a 176-wide screen and a 120-wide menu give menuX 28, so slideX goes
                // 176, 156, 136, 116, 96, 76, 56, 36 and finally 28.
                while (this.slideX > menuX + this.pageStep) {
                    this.slideX -= this.pageStep;
                    sleepLongFrame(this);
                }
                this.slideX = menuX;
                ScreenContainer.repaintCanvas();
            } else {
                // Closing path: slide the menu off to the right, then snap to the screen width,
                // the same start point that startSlideIn uses.
                int screenWidth = ScreenContainer.getInstance().getWidth();
                while (this.slideX < screenWidth - this.pageStep) {
                    this.slideX += this.pageStep;
                    sleepLongFrame(this);
                }
                this.slideX = screenWidth;
                // The rails are retracted only if slideIn had finished; clearing introDone lets
                // the next opening slide them in again.
                if (this.introDone) {
                    while (this.scrollY > this.hiddenY) {
                        this.scrollY -= 10;
                        sleepFrame(this);
                    }
                    this.introDone = false;
                }

                // Reset so that the next right soft key opens the menu through startSlideIn.
                this.started = false;
                this.slideInFlag = false;
                ScreenContainer.repaintCanvas();
            }

            // Clearing busy here lets the next menu animation or key input proceed.
            this.busy = false;
        }
    }

    /**
     * Opens the menu and does nothing while busy is set. busy is set before the thread starts, so
     * a second key press in between cannot start another one. slideX starts at the screen width,
     * so the menu enters from the right.
     */
    private synchronized void startSlideIn() {
        if (!this.busy) {
            this.busy = true;
            this.slideInFlag = true;
            this.slideX = ScreenContainer.getInstance().getWidth();
            new Thread(this).start();
        }
    }

    /**
     * Starts run without resetting slideX or slideInFlag; with started true, run takes its closing
     * path.
     */
    public final synchronized void startAnimation() {
        if (!this.busy) {
            this.busy = true;
            new Thread(this).start();
        }
    }

    /**
     * Paints the text box: a filled background, an outline, then each newline-separated line at
     * textInset from the left, one font line height apart. A line starting with <cent> loses those
     * 6 characters and is centred in textWidth; for example, a width of 100 and a line width of 60
     * shift it 20 pixels right.
     */
    private void drawText() {
        if (this.text != null) {
            this.surface.setColor(0);
            this.surface.fillRect(this.textX, this.textY, this.textWidth, this.textHeight);
            this.surface.setColor(65280);
            this.surface.drawRect(this.textX, this.textY, this.textWidth, this.textHeight);
            int lineY = this.textY;
            int lineHeight = this.font.getLineHeight();
            int lineEnd;

            // lineEnd + 1 skips the newline, so a trailing newline ends the loop without drawing
            // an empty line.
            for (int lineStart = 0; lineStart < this.text.length(); lineStart = lineEnd + 1) {
                if ((lineEnd = this.text.indexOf("\n", lineStart)) == -1) {
                    lineEnd = this.text.length();
                }

                String line = this.text.substring(lineStart, lineEnd);
                if (line.startsWith("<cent>")) {
                    String centered = line.substring(6);
                    int lineWidth = this.font.getStringWidth(centered);
                    this.font.drawString(this.surface, this.textInset + this.textX + ((this.textWidth - lineWidth) >> 1), lineY, centered);
                    lineY += lineHeight;
                } else {
                    this.font.drawString(this.surface, this.textInset + this.textX, lineY, line);
                    lineY += lineHeight;
                }
            }
        }
    }

    /**
     * Works in two phases. If repaintNeeded is set, the board is rebuilt into backImage while the
     * board's monitor is held, so code holding that monitor cannot change it mid-draw. Then, under
     * this screen's monitor, backImage is copied and the icon bar, slot tables, text boxes,
     * soft-key labels, menu and door are painted over it.
     */
    public final void render() {
        this.surface.setColor(0);
        if (this.repaintNeeded) {
            synchronized (this.board) {
                Painter painter = this.offscreen;
                if (this.cellW == -1) {
                    this.cellW = GameResources.tile1.getWidth() >> 1;
                }

                if (this.cellH == -1) {
                    this.cellH = GameResources.tile1.getHeight() >> 1;
                }

                painter.setColor(0);
                super.tile(painter);
                // rowX and rowY hold the screen origin of the current board column. Each column
                // step moves one cellW left and one cellH down; within a column, each y step adds
                // cellW right and cellH + 1 down, which gives the diagonal layout.
                int rowX = this.baseX;
                int rowY = this.baseY;
                // in vertical mode the outer loop walks loopY, otherwise loopX
                if (this.vertical) {
                    this.loopY = 0;
                } else {
                    this.loopX = 0;
                }

                while (this.vertical ? this.loopY < this.rows : this.loopX < this.cols) {
                    if (this.vertical) {
                        this.loopX = 0;
                    } else {
                        this.loopY = 0;
                    }

                    while (!this.vertical ? this.loopY < this.rows : this.loopX < this.cols) {
                        int stacked = 0;
                        // Each cell holds 9 layers, drawn bottom up; stacked counts the raised
                        // pieces met so far in this cell and sets the lift of the next one.
                        for (int layer = 0; layer < 9; layer++) {
                            byte tile = this.board.tiles[this.loopX][this.loopY][layer];
                            // A layer is drawn only if it has beam bits, a nonzero tile, or the
                            // cursor on it; empty layers are skipped.
                            if (this.board.cells[this.loopX][this.loopY][layer].isAnySet() || tile != 0
                                    || layer == this.board.cursor.layer
                                    && this.loopX == this.board.cursor.cellX
                                    && this.loopY == this.board.cursor.cellY) {
                                Image image = null;
                                int liftY = 0;
                                int shiftX = 0;
                                if (tile == 2) {
                                    image = GameResources.tile2;
                                } else if (tile == 3) {
                                    image = GameResources.tile3;
                                } else if (tile == 1) {
                                    image = GameResources.tile1;
                                } else if (tile == 4) {
                                    image = GameResources.wall;
                                    stacked++;
                                    liftY = this.tileStep * stacked;
                                } else {
                                    // Tiles 6 and 18 draw nothing on this layer: the continue also
                                    // skips marks, the cursor and beams.
                                    if (tile == 6 || tile == 18) {
                                        continue;
                                    }

                                    if (tile == 7) {
                                        stacked++;
                                        liftY = this.tileStep * stacked;
                                        image = GameResources.box;
                                        // The box being pushed follows the cursor: it gets the
                                        // same negated shift that is applied to the cursor sprite
                                        // below.
                                        if (this.pushing && this.loopX == this.pushX && this.loopY == this.pushY) {
                                            liftY -= this.board.cursor.shiftY;
                                            shiftX = 0 - this.board.cursor.shiftX;
                                        }
                                    } else if (tile == 9) {
                                        stacked++;
                                        image = null;
                                        liftY = this.tileStep * stacked;
                                    } else if (tile == 8) {
                                        stacked++;
                                        image = null;
                                        liftY = this.tileStep * stacked;
                                    } else if (tile == 16) {
                                        stacked++;
                                        image = null;
                                        liftY = this.tileStep * stacked;
                                    } else if (tile == 17) {
                                        stacked++;
                                        image = null;
                                        liftY = this.tileStep * stacked;
                                    }
                                }

                                // Example with cellW 8, cellH 6, base (100, 20) and no lift: cell
                                // x=2, y=3 has rowX 84 and rowY 32 after two column steps, so
                                // drawY = 32 + 7*3 + 0 + 2 = 55 and drawX = 84 + 24 = 108. The +
                                // loopX term adds one pixel per column.
                                int drawY = rowY + (this.cellH + 1) * this.loopY + liftY + this.loopX;
                                int drawX = rowX + this.cellW * this.loopY + shiftX;
                                if (image != null) {
                                    painter.drawImage(image, drawX, drawY, 20);
                                }

                                // Marks draw a 15-pixel-high frame of the lamp strip: mark 18
                                // selects frame 1, mark 6 selects frame 0, and any other value
                                // draws nothing.
                                byte mark = this.board.marks[this.loopX][this.loopY][layer];
                                int lampFrame = 0;
                                boolean lampLit = false;
                                if (mark == 18) {
                                    lampFrame = 1;
                                    lampLit = true;
                                } else if (mark == 6) {
                                    lampLit = true;
                                }

                                if (lampLit) {
                                    // Sprite-strip drawing: the clip is narrowed to one frame, the
                                    // strip is shifted left by frame times the frame width so that
                                    // frame lands in the clip, and the caller's clip is then
                                    // restored for the next draw.
                                    int clipX = painter.getClipX();
                                    int clipY = painter.getClipY();
                                    int clipWidth = painter.getClipWidth();
                                    int clipHeight = painter.getClipHeight();
                                    painter.setClip(drawX, drawY, GameResources.botFrameWidth, 15);
                                    painter.drawImage(GameResources.lampStrip, drawX - GameResources.botFrameWidth * lampFrame, drawY, 20);
                                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                                }

                                if (layer == this.board.cursor.layer
                                        && this.loopX == this.board.cursor.cellX
                                        && this.loopY == this.board.cursor.cellY) {
                                    // Without one of the animations checked below, the frame
                                    // follows the direction (1 gives 0, 2 gives 2, 3 gives 1, 4
                                    // gives 3), and the image is whatever the tile branch left in
                                    // it.
                                    int frame = 0;
                                    int cursorY = this.board.cursor.cellY;
                                    int cursorX = this.board.cursor.cellX;
                                    switch (this.board.cursor.direction) {
                                        case 1:
                                            frame = 0;
                                            break;
                                        case 2:
                                            frame = 2;
                                            break;
                                        case 3:
                                            frame = 1;
                                            break;
                                        case 4:
                                            frame = 3;
                                            break;
                                        default:
                                            break;
                                    }

                                    // Animations 1 to 5 swap in the strip for the cursor's
                                    // direction; animation 1 always shows frame 0, and the others
                                    // show cursor.frame.
                                    if (this.board.cursor.animation == 2
                                            || this.board.cursor.animation == 3
                                            || this.board.cursor.animation == 4
                                            || this.board.cursor.animation == 1
                                            || this.board.cursor.animation == 5) {
                                        switch (this.board.cursor.direction) {
                                            case 1:
                                                image = GameResources.botAnimDown;
                                                break;
                                            case 2:
                                                image = GameResources.botAnimUp;
                                                break;
                                            case 3:
                                                image = GameResources.botAnimRight;
                                                break;
                                            default:
                                                image = GameResources.botAnimLeft;
                                                break;
                                        }

                                        if (this.board.cursor.animation != 1) {
                                            frame = this.board.cursor.frame;
                                        } else {
                                            frame = 0;
                                        }
                                    }

                                    int clipX = painter.getClipX();
                                    int clipY = painter.getClipY();
                                    int clipWidth = painter.getClipWidth();
                                    int clipHeight = painter.getClipHeight();
                                    // The cursor is placed from its own cell and layer rather than
                                    // from liftY: its height is tileStep times cursor.layer,
                                    // offset by the negated animation shifts and raised by
                                    // botLift, inside a square clip one frame wide.
                                    int cursorShiftY = 0 - this.board.cursor.shiftY;
                                    int cursorShiftX = 0 - this.board.cursor.shiftX;
                                    int cursorLift = cursorShiftY + this.tileStep * this.board.cursor.layer;
                                    painter.setClip(rowX + this.cellW * cursorY + cursorShiftX,
                                            rowY + (this.cellH + 1) * cursorY + cursorLift + cursorX - GameResources.botLift,
                                            GameResources.botFrameWidth, GameResources.botFrameWidth);
                                    painter.drawImage(image, rowX + this.cellW * cursorY + cursorShiftX - frame * GameResources.botFrameWidth,
                                            rowY + (this.cellH + 1) * cursorY + cursorLift + cursorX - GameResources.botLift, 20);
                                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                                }

                                // The left and right bits select beam frame 0, the up and down
                                // bits frame 1, and bits from both pairs frame 2; with no bits, no
                                // beam is drawn.
                                boolean sideBeam = false;
                                boolean endBeam = false;
                                if (this.board.cells[this.loopX][this.loopY][layer].right
                                        || this.board.cells[this.loopX][this.loopY][layer].left) {
                                    sideBeam = true;
                                }

                                if (this.board.cells[this.loopX][this.loopY][layer].down
                                        || this.board.cells[this.loopX][this.loopY][layer].up) {
                                    endBeam = true;
                                }

                                // Emitter strips are drawn without a frame clip, at the cell's
                                // shifted left edge and lifted height.
                                if (tile == 16 || tile == 9) {
                                    Image emitter;
                                    if (tile == 9) {
                                        emitter = GameResources.lazerEmitterStrip1;
                                    } else {
                                        emitter = GameResources.lazerEmitterStrip2;
                                    }

                                    painter.drawImage(emitter, rowX + this.cellW * this.loopY + shiftX, drawY, 20);
                                }

                                Image beam = GameResources.laserBeamStrip;
                                int beamFrame = -1;
                                if (endBeam && sideBeam) {
                                    beamFrame = 2;
                                } else if (endBeam) {
                                    beamFrame = 1;
                                } else if (sideBeam) {
                                    beamFrame = 0;
                                }

                                // An empty-tile layer with beams or the cursor still takes a
                                // stacking step, and its beam is lifted to match. Because liftY is
                                // 0 here, drawY grows by tileStep times the new stacked count.
                                if (tile == 0) {
                                    stacked++;
                                    drawY = drawY - liftY + this.tileStep * stacked;
                                }

                                if (beamFrame != -1) {
                                    int clipX = painter.getClipX();
                                    int clipY = painter.getClipY();
                                    int clipWidth = painter.getClipWidth();
                                    int clipHeight = painter.getClipHeight();
                                    painter.setClip(drawX, drawY, GameResources.botFrameWidth, GameResources.botFrameWidth);
                                    painter.drawImage(beam, drawX - GameResources.botFrameWidth * beamFrame, drawY, 20);
                                    painter.setClip(clipX, clipY, clipWidth, clipHeight);
                                }
                            }
                        }

                        // In row-major mode the diagonal column shift is applied after every cell
                        // and the origin is reset after each row. Column-major mode applies it
                        // once per column, so both orders give every cell the same position.
                        if (this.vertical) {
                            rowX -= this.cellW;
                            rowY += this.cellH;
                        }

                        if (this.vertical) {
                            ++this.loopX;
                        } else {
                            ++this.loopY;
                        }
                    }

                    if (!this.vertical) {
                        rowX -= this.cellW;
                        rowY += this.cellH;
                    } else {
                        rowX = this.baseX;
                        rowY = this.baseY;
                    }

                    if (this.vertical) {
                        ++this.loopY;
                    } else {
                        ++this.loopX;
                    }
                }
            }

            // Cleared after the rebuild, so later frames only copy the cached image until
            // something sets the flag again.
            this.repaintNeeded = false;
        }

        synchronized (this) {
            this.surface.drawImage(backImage, 0, 0, 20);
            // The bar is shown only in mode 1 while the board is idle, and it is skipped while
            // barOffset equals the icon height, its fully lowered position.
            if (this.barOffset != GameResources.ramIcon.getHeight() && this.mode == 1 && !this.board.busy) {
                Painter painter = this.surface;
                int barY = GameResources.bottomY;
                // Seven icons and six gaps, centred. Example: 22-pixel icons with 2-pixel gaps
                // give 166, so on a 176-pixel screen iconX starts at 5.
                int barWidth = GameResources.ramIcon.getWidth() * 7 + GameResources.barIconGap * 6;
                int iconX = (ScreenContainer.getInstance().getRealWidth() - barWidth) >> 1;
                painter.setClip(iconX, barY, this.width, GameResources.ramIcon.getHeight());
                painter.translate(0, this.barOffset);

                for (int slot = 0; slot < 7; ++slot) {
                    painter.drawImage(GameResources.ramIcon, iconX, barY, 20);
                    // clipRect narrows the clip to the icon window inside the frame; the strip is
                    // shifted by slot times iconWidth, so icon number slot shows in it.
                    painter.clipRect(iconX + this.iconInsetX, barY + this.iconInsetY, GameResources.iconWidth, GameResources.iconHeight);
                    if (slot == this.selectedIndex && this.mode == 1) {
                        painter.drawImage(GameResources.selIcon, iconX, barY, 20);
                        painter.drawImage(GameResources.selectedIconsStrip, -slot * GameResources.iconWidth + iconX + this.iconInsetX, barY + this.iconInsetY, 20);
                    } else {
                        painter.drawImage(GameResources.iconsStrip, -slot * GameResources.iconWidth + iconX + this.iconInsetX, barY + this.iconInsetY, 20);
                    }

                    // Resets the clip for the next slot; barY - barOffset offsets the translate
                    // applied above.
                    painter.setClip(iconX, barY - this.barOffset, this.width, GameResources.ramIcon.getHeight());
                    iconX += GameResources.ramIcon.getWidth() + GameResources.barIconGap;
                }

                painter.translate(ScreenContainer.getOffsetX() - painter.getTranslateX(), ScreenContainer.getOffsetY() - painter.getTranslateY());
                painter.setClip(0, 0, this.width, this.height);
            }

            this.surface.translate(-this.surface.getTranslateX(), -this.surface.getTranslateY());
            this.surface.setClip(0, 0, this.width, this.height);
            // Skipped only when scrollOffset is exactly -anchorY, the value that lifts the whole
            // stack above the top edge; while anchorY is still -1, that value is 1.
            if (this.scrollOffset != -this.anchorY) {
                Painter painter = this.surface;
                int clipX = painter.getClipX();
                int clipY = painter.getClipY();
                int clipWidth = painter.getClipWidth();
                int clipHeight = painter.getClipHeight();
                int tableX = (ScreenContainer.getInstance().getRealWidth() - GameResources.progressTable.getWidth()) >> 1;
                painter.translate(tableX, this.scrollOffset);
                // Without a plane image all plane sizes stay 0, so the tables stack with only
                // tableGap between them and no strips are drawn.
                int planeWidth = 0;
                int planeHeight = 0;
                int planeX = 0;
                if (GameResources.planeImage != null) {
                    planeWidth = GameResources.planeImage.getWidth();
                    planeHeight = GameResources.planeImage.getHeight();
                    planeX = ((ScreenContainer.getInstance().getRealWidth() - GameResources.planeFrameWidth) >> 1) - tableX;
                }

                painter.drawImage(GameResources.progressTable, 0, 0, 20);
                if (planeWidth > 0) {
                    painter.setClip(planeX, GameResources.progressTable.getHeight(), GameResources.planeFrameWidth, GameResources.planeImage.getHeight());
                    // The gap under each table shows two frames of the plane strip in the same
                    // clip: frame 3 first, then frame 0 here, frame 1 after the second table and
                    // frame 2 after the third.
                    painter.drawImage(GameResources.planeImage, planeX - GameResources.planeFrameWidth * 3, GameResources.progressTable.getHeight(), 20);
                    painter.drawImage(GameResources.planeImage, planeX, GameResources.progressTable.getHeight(), 20);
                }

                // The second table starts one tableGap and one plane strip below the first. The
                // grid offsets further down use the same sums, so the slots line up with their
                // tables.
                int functionY = GameResources.progressTable.getHeight() + GameResources.tableGap + planeHeight;
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
                painter.drawImage(GameResources.functionTable, 0, functionY, 20);
                int functionBottom = functionY + GameResources.functionTable.getHeight();
                if (planeWidth > 0) {
                    painter.setClip(planeX, functionBottom, GameResources.planeFrameWidth, GameResources.planeImage.getHeight());
                    painter.drawImage(GameResources.planeImage, planeX - GameResources.planeFrameWidth * 3, functionBottom, 20);
                    painter.drawImage(GameResources.planeImage, planeX - GameResources.planeFrameWidth, functionBottom, 20);
                }

                int function2Y = functionBottom + (GameResources.tableGap + planeHeight);
                painter.setClip(clipX, clipY, clipWidth, clipHeight);
                painter.drawImage(GameResources.functionTable2, 0, function2Y, 20);
                int function2Bottom = function2Y + GameResources.functionTable2.getHeight();
                if (planeWidth > 0) {
                    painter.setClip(planeX, function2Bottom, GameResources.planeFrameWidth, GameResources.planeImage.getHeight());
                    painter.drawImage(GameResources.planeImage, planeX - GameResources.planeFrameWidth * 3, function2Bottom, 20);
                    painter.drawImage(GameResources.planeImage, planeX - (GameResources.planeFrameWidth << 1), function2Bottom, 20);
                }

                // Measured once, as the bottom of the third table plus one plane strip, and
                // exposed through getAnchorY.
                if (this.anchorY == -1) {
                    this.anchorY = function2Bottom + planeHeight;
                }

                painter.setClip(clipX, clipY, clipWidth, clipHeight);
                // The board's three move lists are drawn into their tables with normal icons;
                // bankIndex lets drawGrid mark the mode 3 cursor in the matching table.
                this.drawGrid(painter, this.board.keyMoves, 0, false, 0);
                this.drawGrid(painter, this.board.sideMoves, GameResources.tableGap + GameResources.progressTable.getHeight() + planeHeight, false, 1);
                this.drawGrid(painter, this.board.extraMoves, GameResources.progressTable.getHeight() + GameResources.functionTable.getHeight() + (GameResources.tableGap << 1) + (planeHeight << 1), false, 2);
                // In mode 2 the carried move is overlaid with highlight. The && chain stops at the
                // first bank that drew anything, so bank B is painted only if bank A is all -1,
                // and bank C only if both are.
                if (this.mode == 2
                        && !this.drawGrid(painter, this.bankA, 0, true, -1)
                        && !this.drawGrid(painter, this.bankB, GameResources.tableGap + GameResources.progressTable.getHeight() + planeHeight, true, -1)) {
                    this.drawGrid(painter, this.bankC, GameResources.progressTable.getHeight() + GameResources.functionTable.getHeight() + (GameResources.tableGap << 1) + (planeHeight << 1), true, -1);
                }

                painter.translate(-painter.getTranslateX(), -painter.getTranslateY());
                painter.setClip(0, 0, this.width, this.height);
            }

            this.surface.translate(-this.surface.getTranslateX(), -this.surface.getTranslateY());
            this.surface.setClip(0, 0, this.width, this.height);
            if (this.showingText) {
                this.drawText();
            }

            this.surface.translate(-this.surface.getTranslateX(), -this.surface.getTranslateY());
            this.surface.setClip(0, 0, this.width, this.height);
            // Soft-key labels: while a text box shows, only left label 8 appears, and while the
            // board is busy only label 19. Otherwise the right label is 15, and the left label is
            // 14 in mode 2 and 8 in any other mode.
            String rightLabel = null;
            String leftLabel;
            if (this.showingText) {
                leftLabel = Localization.currentStrings[8];
            } else if (!this.board.busy) {
                if (this.mode != 3 && this.mode != 2) {
                    leftLabel = Localization.currentStrings[8];
                    rightLabel = Localization.currentStrings[15];
                } else {
                    if (this.mode == 2) {
                        leftLabel = Localization.currentStrings[14];
                    } else {
                        leftLabel = Localization.currentStrings[8];
                    }

                    rightLabel = Localization.currentStrings[15];
                }
            } else {
                leftLabel = Localization.currentStrings[19];
            }

            if (leftLabel != null) {
                this.surface.drawImage(GameResources.butMenu, 0, this.height - GameResources.butMenu.getHeight(), 20);
                // Each label is centred in the button image and moved 2 pixels further down.
                GameResources.currentFont.drawString(this.surface,
                        (GameResources.butMenu.getWidth() - GameResources.currentFont.getStringWidth(leftLabel)) >> 1,
                        this.height - GameResources.butMenu.getHeight() + ((GameResources.butMenu.getHeight() - GameResources.currentFont.getLineHeight()) >> 1) + 2,
                        leftLabel);
            }

            if (rightLabel != null) {
                this.surface.drawImage(GameResources.butMenu, this.width - GameResources.butMenu.getWidth(), this.height - GameResources.butMenu.getHeight(), 20);
                int rightX = this.width - GameResources.butMenu.getWidth() + ((GameResources.butMenu.getWidth() - GameResources.currentFont.getStringWidth(rightLabel)) >> 1);
                GameResources.currentFont.drawString(this.surface, rightX,
                        this.height - GameResources.butMenu.getHeight() + ((GameResources.butMenu.getHeight() - GameResources.currentFont.getLineHeight()) >> 1) + 2,
                        rightLabel);
            }

            // Open menu: the rails are drawn at scrollY from the top and mirrored from the bottom,
            // the menu image at slideX, and each item's label centred in it. Items without a label
            // are skipped but keep their row.
            if (this.slideInFlag) {
                this.surface.drawImage(GameResources.rails, 0, this.scrollY, 20);
                this.surface.drawImage(GameResources.rails, 0, this.height - this.scrollY - GameResources.rails.getHeight(), 20);
                Vector items = this.menu.items;
                int menuX = this.slideX;
                int menuY = (ScreenContainer.getInstance().getHeight() - GameResources.mainMenu.getHeight()) >> 1;
                this.surface.drawImage(GameResources.mainMenu, menuX, menuY, 20);

                for (int index = 0; index < items.size(); ++index) {
                    MenuItem item = (MenuItem) items.elementAt(index);
                    String label;
                    if ((label = ListScreen.labelFor(item.itemId)) != null) {
                        int itemX = menuX + ((GameResources.mainMenu.getWidth() - GameResources.menuFont.getStringWidth(label)) >> 1);
                        GameResources.menuFont.drawString(this.surface, itemX, menuY + (GameResources.menuRowHeight + this.itemSpacing) * index + GameResources.menuMargin, label);
                    }
                }

                // The selection frame is drawn only while busy is false, at the centred menu
                // position rather than at slideX, so it is absent during run's slides.
                if (!this.busy) {
                    int selectionOffset = this.menu.selectedIndex * (ListScreen.rowHeight + this.itemSpacing);
                    this.surface.setColor(ListScreen.selectionColor);
                    int top = (ScreenContainer.getInstance().getHeight() - GameResources.mainMenu.getHeight()) >> 1;
                    int left = (ScreenContainer.getInstance().getWidth() - GameResources.mainMenu.getWidth()) >> 1;
                    this.surface.drawRect(left + GameResources.selectionInset, top + selectionOffset + ListScreen.margin,
                            GameResources.mainMenu.getWidth() - 2 * GameResources.selectionInset - 1, ListScreen.rowHeight + 1);
                }
            }

            // The door image hangs from offsetY at the top, and the door sprite is positioned the
            // same distance up from the bottom edge.
            if (this.showIntro) {
                int doorX = (ScreenContainer.getInstance().getRealWidth() - GameResources.menuDoor.getWidth()) >> 1;
                this.surface.drawImage(GameResources.menuDoor, doorX, this.offsetY, 20);
                ListScreen.doorSprite.setPosition(doorX,
                        ScreenContainer.getInstance().getHeight() - ListScreen.doorSprite.getHeight() - this.offsetY);
                ListScreen.doorSprite.paint(this.surface.graphics);
            }

            if (this.helpShown) {
                this.drawText();
            }
        }
    }

    /**
     * Draws the slot icons of one table whose top is at top, and returns true when at least one
     * slot held a value other than -1. Highlighted icons get a filled border and the selected
     * strip. In mode 3 it also outlines the slot under the cursor when bankIndex equals cursorCol,
     * which the overlay banks avoid by passing -1.
     */
    private boolean drawGrid(Painter painter, byte[] moves, int top, boolean highlighted, int bankIndex) {
        int clipX = painter.getClipX();
        int clipY = painter.getClipY();
        int clipWidth = painter.getClipWidth();
        int clipHeight = painter.getClipHeight();
        boolean drawn = false;

        for (int slot = 0; slot < moves.length; ++slot) {
            // Slots advance by rowHeight. Example: with slotsPerRow 8 and rowHeight 20, slot 10
            // lands at x 40 on the second row, 17 pixels down.
            int slotX = slot * GameResources.rowHeight;
            int slotY = 0;
            // slots past the first row wrap onto a second row
            if (slot >= GameResources.slotsPerRow) {
                slotY = GameResources.rowHeight - 3;
                slotX -= GameResources.rowHeight * GameResources.slotsPerRow;
            }

            if (moves[slot] != -1) {
                // The move value indexes the icon strip: value 4 shifts the strip left by 4 icon
                // widths.
                int iconOffset = moves[slot] * GameResources.iconWidth;
                if (highlighted) {
                    painter.setColor(16776960);
                    painter.fillRect(GameResources.slotInsetX + slotX - 1, GameResources.slotInsetY + slotY + top - 1, GameResources.iconWidth + 2, GameResources.iconHeight + 2);
                }

                painter.setClip(GameResources.slotInsetX + slotX, GameResources.slotInsetY + slotY + top, GameResources.iconWidth, GameResources.iconHeight);
                if (highlighted) {
                    painter.drawImage(GameResources.selectedIconsStrip, slotX + GameResources.slotInsetX - iconOffset, GameResources.slotInsetY + slotY + top, 20);
                } else {
                    painter.drawImage(GameResources.iconsStrip, slotX + GameResources.slotInsetX - iconOffset, GameResources.slotInsetY + slotY + top, 20);
                }

                painter.setClip(clipX, clipY, clipWidth, clipHeight);
                drawn = true;
            }

            if (this.mode == 3 && bankIndex == this.cursorCol && slot == this.cursorRow) {
                painter.setColor(16776960);
                painter.drawRect(GameResources.slotInsetX + slotX - 1, GameResources.slotInsetY + slotY + top - 1, GameResources.iconWidth + 2, GameResources.iconHeight + 2);
            }
        }

        return drawn;
    }

    /**
     * Handles keys in a fixed order: the help box swallows every key, the cheat sequence is
     * checked next, and then busy or the door blocks input. Soft left (or 1) and soft right (or 3)
     * have their own paths; any other key is a game action handled by the menu, the message box or
     * the current mode.
     */
    protected final void onKeyDown(int keyCode) {
        if (this.helpShown) {
            // On the last level any key sends the third menu item's command to the listener; on
            // other levels keys are simply swallowed while help shows.
            if (SaveManager.getLevel() == ResourceNames.levelFiles.length - 1) {
                this.listener.handleCommand(this.menu.listId, ((MenuItem) this.menu.items.elementAt(2)).itemId);
            }

            return;
        }

        // A key that breaks the sequence resets the count without being tested as a new first key,
        // so 7, 7, 9, 0, 7, 9, 0 does not complete it. The completing key starts ScreenUpdater and
        // is consumed; earlier matching keys still go on to normal handling.
        if (keyCode == this.cheatCode[this.cheatIndex]) {
            ++this.cheatIndex;
            if (this.cheatIndex == this.cheatCode.length) {
                new Thread(new ScreenUpdater(this)).start();
                this.cheatIndex = 0;
                return;
            }
        } else {
            this.cheatIndex = 0;
        }

        synchronized (this) {
            if (this.busy || this.showIntro) {
                return;
            }
        }

        int gameAction = ScreenContainer.getInstance().getGameAction(keyCode);
        // Keys other than soft left and 1 enter here; of those, keys other than soft right and 3
        // are treated as game actions.
        if (keyCode != KeyMapper.softLeftCode && keyCode != Canvas.KEY_NUM1) {
            if (keyCode != KeyMapper.softRightCode && keyCode != Canvas.KEY_NUM3) {
                if (this.slideInFlag) {
                    this.handleMenuKey(keyCode);
                    return;
                }

                if (this.board.busy) {
                    return;
                }

                if (this.showingText) {
                    if (gameAction == Canvas.FIRE) {
                        this.showingText = false;
                        ScreenContainer.repaintCanvas();
                    }

                    return;
                }

                // leaving is set by scheduleFlip, and mode keys do nothing until it is cleared.
                if (!this.leaving) {
                    if (this.mode == 1) {
                        if (gameAction == Canvas.LEFT) {
                            // At either end the selection stays where it is and the method returns
                            // without a repaint.
                            if (this.selectedIndex > 0) {
                                --this.selectedIndex;
                                ScreenContainer.repaintCanvas();
                                return;
                            }
                        } else if (gameAction == Canvas.RIGHT) {
                            if (this.selectedIndex < 6) {
                                ++this.selectedIndex;
                                ScreenContainer.repaintCanvas();
                                return;
                            }
                        } else {
                            if (gameAction == Canvas.FIRE) {
                                // Writes the chosen icon into the slot picked in mode 3; the bar
                                // gives way to mode 3 only when the board accepts the write.
                                if (this.board.setMove(this.cursorCol, this.cursorRow, (byte) this.selectedIndex)) {
                                    this.scheduleState(3);
                                }

                                ScreenContainer.repaintCanvas();
                                return;
                            }

                            // UP leaves the bar for mode 3 without placing anything.
                            if (gameAction == Canvas.UP) {
                                this.scheduleState(3);
                                ScreenContainer.repaintCanvas();
                                return;
                            }
                        }
                    } else if (this.mode == 2) {
                        // Mode 2 moves the carried value: it is read, its cell is set to -1, the
                        // hand position moves, and the value is written at the new position. At an
                        // edge with nowhere to go, it is written back where it was.
                        byte held;
                        if (gameAction == Canvas.LEFT) {
                            held = this.banks[this.handBank][this.handSlot];
                            this.banks[this.handBank][this.handSlot] = -1;
                            if (this.handSlot > 0) {
                                --this.handSlot;
                            } else if (this.handBank == 1) {
                                this.handBank = 0;
                                this.handSlot = (byte) (this.banks[this.handBank].length - 1);
                            } else if (this.handBank == 2) {
                                this.handBank = 1;
                                this.handSlot = (byte) (this.banks[this.handBank].length - 1);
                            }

                            this.banks[this.handBank][this.handSlot] = held;
                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        if (gameAction == Canvas.RIGHT) {
                            held = this.banks[this.handBank][this.handSlot];
                            this.banks[this.handBank][this.handSlot] = -1;
                            if (this.handSlot < this.banks[this.handBank].length - 1) {
                                ++this.handSlot;
                            } else if (this.handBank == 0) {
                                this.handBank = 1;
                                this.handSlot = 0;
                            } else if (this.handBank == 1) {
                                this.handBank = 2;
                                this.handSlot = 0;
                            }

                            this.banks[this.handBank][this.handSlot] = held;
                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        if (gameAction == Canvas.DOWN) {
                            held = this.banks[this.handBank][this.handSlot];
                            this.banks[this.handBank][this.handSlot] = -1;
                            // Bank A has two rows. DOWN from its top row goes to the slot below,
                            // and from its bottom row to the same column of bank B; bank B goes to
                            // bank C at the same slot, and bank C stays. With slotsPerRow 8, A
                            // slot 3 goes to A 11, then B 3, then C 3. Indices stay in range only
                            // while bank A holds twice slotsPerRow slots and banks B and C hold
                            // slotsPerRow.
                            if (this.handBank == 0) {
                                if (this.handSlot < GameResources.slotsPerRow) {
                                    this.handSlot += GameResources.slotsPerRow;
                                } else {
                                    this.handSlot -= GameResources.slotsPerRow;
                                    this.handBank = 1;
                                }
                            } else if (this.handBank == 1) {
                                this.handBank = 2;
                            }

                            this.banks[this.handBank][this.handSlot] = held;
                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        if (gameAction == Canvas.UP) {
                            held = this.banks[this.handBank][this.handSlot];
                            this.banks[this.handBank][this.handSlot] = -1;
                            // UP mirrors DOWN: bank B returns to bank A's bottom row, so with
                            // slotsPerRow 8, B slot 3 becomes A slot 11.
                            if (this.handBank == 0) {
                                if (this.handSlot >= GameResources.slotsPerRow) {
                                    this.handSlot -= GameResources.slotsPerRow;
                                }
                            } else if (this.handBank == 1) {
                                this.handBank = 0;
                                this.handSlot += GameResources.slotsPerRow;
                            } else if (this.handBank == 2) {
                                this.handBank = 1;
                            }

                            this.banks[this.handBank][this.handSlot] = held;
                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        // Drops the carried move into its current slot. If the board accepts it,
                        // the overlay copy is cleared and the slot cursor takes the hand's
                        // position before mode 3 returns.
                        if (gameAction == Canvas.FIRE) {
                            if (this.board.setMove(this.handBank, this.handSlot, this.banks[this.handBank][this.handSlot])) {
                                this.banks[this.handBank][this.handSlot] = -1;
                                this.cursorCol = this.handBank;
                                this.cursorRow = this.handSlot;
                                this.scheduleState(3);
                            }

                            ScreenContainer.repaintCanvas();
                            return;
                        }
                    } else if (this.mode == 3) {
                        // In mode 3, LEFT and RIGHT walk the slots in order across banks A, B and
                        // C, wrapping between banks and stopping at the very first and last slot.
                        if (gameAction == Canvas.LEFT) {
                            if (this.cursorRow > 0) {
                                --this.cursorRow;
                            } else if (this.cursorCol == 1) {
                                this.cursorCol = 0;
                                this.cursorRow = (byte) (this.banks[this.cursorCol].length - 1);
                            } else if (this.cursorCol == 2) {
                                this.cursorCol = 1;
                                this.cursorRow = (byte) (this.banks[this.cursorCol].length - 1);
                            }

                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        if (gameAction == Canvas.RIGHT) {
                            if (this.cursorRow < this.banks[this.cursorCol].length - 1) {
                                ++this.cursorRow;
                            } else if (this.cursorCol == 0) {
                                this.cursorCol = 1;
                                this.cursorRow = 0;
                            } else if (this.cursorCol == 1) {
                                this.cursorCol = 2;
                                this.cursorRow = 0;
                            }

                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        // DOWN follows the same bank layout as in mode 2; from bank C, with
                        // nothing below, it starts the slide-back task through scheduleReset
                        // instead.
                        if (gameAction == Canvas.DOWN) {
                            boolean moved;
                            if (this.cursorCol == 0) {
                                if (this.cursorRow < GameResources.slotsPerRow) {
                                    this.cursorRow += GameResources.slotsPerRow;
                                } else {
                                    this.cursorRow -= GameResources.slotsPerRow;
                                    this.cursorCol = 1;
                                }

                                moved = true;
                            } else if (this.cursorCol != 1) {
                                moved = false;
                            } else {
                                this.cursorCol = 2;
                                moved = true;
                            }

                            if (!moved) {
                                this.scheduleReset();
                            }

                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        if (gameAction == Canvas.UP) {
                            if (this.cursorCol == 0) {
                                if (this.cursorRow >= GameResources.slotsPerRow) {
                                    this.cursorRow -= GameResources.slotsPerRow;
                                }
                            } else if (this.cursorCol == 1) {
                                this.cursorCol = 0;
                                this.cursorRow += GameResources.slotsPerRow;
                            } else if (this.cursorCol == 2) {
                                this.cursorCol = 1;
                            }

                            ScreenContainer.repaintCanvas();
                            return;
                        }

                        // FIRE on a filled slot picks up its move: the board clears the slot, the
                        // overlay banks are refilled, and the move is put in the hand at the same
                        // position before mode becomes 2. Holding this monitor keeps render's
                        // overlay phase out until all of these fields agree.
                        if (gameAction == Canvas.FIRE) {
                            byte move;
                            if ((move = this.board.moveBuffers[this.cursorCol][this.cursorRow]) != -1) {
                                synchronized (this) {
                                    if (this.board.setMove(this.cursorCol, this.cursorRow, (byte) -1)) {
                                        this.board.resetBuffers(this.bankA, this.bankB, this.bankC);
                                        this.handBank = this.cursorCol;
                                        this.handSlot = this.cursorRow;
                                        this.banks[this.handBank][this.handSlot] = move;
                                        this.pending = false;
                                        this.mode = 2;
                                        this.scheduleState(2);
                                    }
                                }

                                ScreenContainer.repaintCanvas();
                                return;
                            }

                            // On an empty slot, icon 3 (the middle of 0..6) is preselected and the
                            // reset task is started.
                            this.selectedIndex = 3;
                            this.scheduleReset();
                            ScreenContainer.repaintCanvas();
                        }
                    }
                }

                return;
            }

            // Soft right or 3: ignored while the board is busy.
            if (this.board.busy) {
                return;
            }

            // Opens the menu when it is closed and no message shows; otherwise it starts run,
            // which closes the menu when started is true.
            if (!this.started && !this.showingText) {
                this.startSlideIn();
            } else {
                this.startAnimation();
            }

            ScreenContainer.repaintCanvas();
            return;
        }

        // Soft left or 1: ignored while the menu is open; otherwise it dismisses a message box or
        // starts, or cancels, a run.
        if (this.slideInFlag) {
            return;
        }

        if (this.showingText) {
            this.showingText = false;
            ScreenContainer.repaintCanvas();
            return;
        }

        // When the board is idle, modes 1 and 3 start the level, schedule the flip and launch
        // WaitThenStart; mode 2 instead drops the carried move by clearing its overlay slot and
        // returning to mode 3 at that slot. While the board is busy, the key cancels the run.
        if (!this.board.busy) {
            if (this.mode == 1) {
                this.board.startLevel();
                ScreenContainer.repaintCanvas();
                this.scheduleFlip();
                (new Thread(new WaitThenStart(this, true))).start();
            } else if (this.mode == 3) {
                this.board.startLevel();
                ScreenContainer.repaintCanvas();
                this.scheduleFlip();
                (new Thread(new WaitThenStart(this, true))).start();
            } else {
                this.banks[this.handBank][this.handSlot] = -1;
                this.cursorCol = this.handBank;
                this.cursorRow = this.handSlot;
                this.scheduleState(3);
            }
        } else {
            this.board.cancel(true);
        }

        ScreenContainer.repaintCanvas();
    }

    /**
     * Asks for a full board rebuild on the next render and requests a repaint.
     */
    public final synchronized void requestRepaint() {
        this.repaintNeeded = true;
        ScreenContainer.repaintCanvas();
    }

    /**
     * Paces one animation frame of about 30 ms: it requests a repaint, waits 1 ms, then waits for
     * whatever remains of the 30 ms. Waiting releases lock's monitor, so render can take it
     * meanwhile; the caller must own that monitor, or wait throws IllegalMonitorStateException.
     * Example: if 12 ms have passed after the first wait, the second waits 18 ms.
     */
    public static final void sleepFrame(Object lock) {
        long startTime = System.currentTimeMillis();
        ScreenContainer.repaintCanvas();

        try {
            lock.wait(1L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long elapsed;
        if ((elapsed = System.currentTimeMillis() - startTime) < 30L) {
            try {
                lock.wait(30L - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The same pacing with a 70 ms frame, used for menu slides and cursor animations.
     */
    private static void sleepLongFrame(Object lock) {
        long startTime = System.currentTimeMillis();
        ScreenContainer.repaintCanvas();

        try {
            lock.wait(1L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        long elapsed;
        if ((elapsed = System.currentTimeMillis() - startTime) < 70L) {
            try {
                lock.wait(70L - elapsed);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Plays the appear animation: cursor frames 8 up to appearFrameEnd - 1 at 70 ms each. It then
     * sets the cursor back to animation 1, cancels and starts the level. Because it waits on the
     * board, the caller must own the board's monitor.
     */
    public final void playLevelStart() {
        this.board.cursor.animation = 3;

        for (int frame = 8; frame < GameResources.appearFrameEnd; ++frame) {
            this.board.cursor.frame = frame;
            this.repaintNeeded = true;
            sleepLongFrame(this.board);
        }

        this.board.cursor.animation = 1;
        this.board.cancel(true);
        this.board.startLevel();
        this.repaintNeeded = true;
        ScreenContainer.repaintCanvas();
    }

    /**
     * Slides a box along with the cursor. For directions 4 and 1 the board moves the block first
     * and pushX or pushY advances one cell, so render draws the box from its new cell; for
     * directions 3 and 2, pushBlock runs only after the slide. Direction 3 also switches render to
     * row-major order for the slide.
     */
    public final void pushPiece(int x, int y, int layer) {
        this.pushX = x;
        this.pushY = y;
        this.pushing = true;
        if (this.board.cursor.direction == 4 || this.board.cursor.direction == 1) {
            this.board.pushBlock(x, y, layer, this.board.cursor.direction);
            if (this.board.cursor.direction == 4) {
                ++this.pushX;
            } else {
                ++this.pushY;
            }
        }

        if (this.board.cursor.direction == 3) {
            this.vertical = true;
        }

        // Animation 5 draws the directional strip with cursor.frame, which stays at 1 for the
        // whole slide.
        this.board.cursor.animation = 5;
        this.board.cursor.frame = 1;
        this.movePiece();
        if (this.board.cursor.direction == 3 || this.board.cursor.direction == 2) {
            this.board.pushBlock(x, y, layer, this.board.cursor.direction);
        }

        // Draw order and push drawing return to normal only after the slide and any late
        // pushBlock.
        this.vertical = false;
        this.pushing = false;
    }

    /**
     * Animates one cell of cursor travel by stepping the shift values. For direction 4, shiftY
     * starts at 7 and shiftX at -14; after each 70 ms frame shiftY drops by 1 and shiftX rises by
     * 2, reaching 0 and 0 after 7 frames. Direction 1 does the same with shiftX falling from 14.
     * render negates both shifts when drawing.
     */
    public final void movePiece() {
        if (this.board.cursor.direction == 4) {
            this.board.cursor.shiftY = slideSteps;
            this.board.cursor.shiftX = -slideDistance;

            for (int step = 0; step < slideSteps; ++step) {
                --this.board.cursor.shiftY;
                this.board.cursor.shiftX += 2;
                this.repaintNeeded = true;
                sleepLongFrame(this.board);
            }

            this.board.cursor.shiftY = 0;
            this.board.cursor.shiftX = 0;
            return;
        }

        if (this.board.cursor.direction == 1) {
            this.board.cursor.shiftY = slideSteps;
            this.board.cursor.shiftX = slideDistance;

            for (int step = 0; step < slideSteps; ++step) {
                --this.board.cursor.shiftY;
                this.board.cursor.shiftX -= 2;
                this.repaintNeeded = true;
                sleepLongFrame(this.board);
            }

            this.board.cursor.shiftY = 0;
            this.board.cursor.shiftX = 0;
            return;
        }

        // Direction 3 and any other direction instead move the cursor's cell one step for the
        // slide, grow the shifts from their current values and then restore the cell. The
        // fall-through case runs only shortSteps frames.
        if (this.board.cursor.direction == 3) {
            ++this.board.cursor.cellX;

            for (int step = 0; step < slideSteps; ++step) {
                ++this.board.cursor.shiftY;
                this.board.cursor.shiftX -= 2;
                this.repaintNeeded = true;
                sleepLongFrame(this.board);
            }

            this.board.cursor.shiftY = 0;
            this.board.cursor.shiftX = 0;
            --this.board.cursor.cellX;
            return;
        }

        ++this.board.cursor.cellY;

        for (int step = 0; step < shortSteps; ++step) {
            ++this.board.cursor.shiftY;
            this.board.cursor.shiftX += 2;
            this.repaintNeeded = true;
            sleepLongFrame(this.board);
        }

        this.board.cursor.shiftY = 0;
        this.board.cursor.shiftX = 0;
        --this.board.cursor.cellY;
    }

    /**
     * Shows frames 4 to 7 of animation 4 at 70 ms each, then returns the cursor to animation 1;
     * the caller must own the board's monitor.
     */
    public final void playFadeOut() {
        this.board.cursor.animation = 4;

        for (int frame = 4; frame < 8; ++frame) {
            this.board.cursor.frame = frame;
            this.repaintNeeded = true;
            ScreenContainer.repaintCanvas();
            sleepLongFrame(this.board);
        }

        this.board.cursor.animation = 1;
    }

    /**
     * Walk (jump false): four frames move shiftY by walkStep up twice and back down twice, ending
     * where it started; with walkStep 2 the values are +2, +4, +2, 0 from the start. Jump: the
     * cursor's cell moves first by direction (2: y-1, 1: y+1, 3: x-1, 4: x+1), then animatePath
     * plays the path chosen by up, with drop layers to fall when not going up.
     */
    public final void animateMove(boolean jump, boolean up, int drop) {
        this.board.cursor.animation = 2;
        if (!jump) {
            for (int frame = 0; frame < 4; ++frame) {
                this.board.cursor.frame = frame;
                if (frame < 2) {
                    this.board.cursor.shiftY += this.board.cursor.walkStep;
                } else {
                    this.board.cursor.shiftY -= this.board.cursor.walkStep;
                }

                this.repaintNeeded = true;
                sleepLongFrame(this.board);
            }
        } else if (this.board.cursor.direction == 2) {
            --this.board.cursor.cellY;
            if (up) {
                this.animatePath(this.upFastPath, up, drop);
            } else {
                this.animatePath(this.upSlowPath, up, drop);
            }
        } else if (this.board.cursor.direction == 1) {
            ++this.board.cursor.cellY;
            if (up) {
                this.animatePath(this.rightFastPath, up, drop);
            } else {
                this.animatePath(this.rightSlowPath, up, drop);
            }
        } else if (this.board.cursor.direction == 3) {
            --this.board.cursor.cellX;
            if (up) {
                this.animatePath(this.downFastPath, up, drop);
            } else {
                this.animatePath(this.downSlowPath, up, drop);
            }

            this.board.cursor.shiftY = 0;
            this.board.cursor.shiftX = 0;
        } else if (this.board.cursor.direction == 4) {
            ++this.board.cursor.cellX;
            if (up) {
                this.animatePath(this.outHighPath, up, drop);
            } else {
                this.animatePath(this.outLowPath, up, drop);
            }
        }

        this.board.cursor.animation = 1;
    }

    /**
     * Stops the current effect, plays effect 16 and starts the door timer; on every level but the
     * last it returns there. On the last level it waits in 70 ms slices, releasing this monitor
     * each time, until timer is null. It then pushes a SplashScreen when MIDI is unavailable and
     * opens the help box with string 26.
     */
    public final synchronized void showIntro() {
        GameResources.stopEffect();
        GameResources.playEffect(16, null);
        this.startIntroTimer();
        if (SaveManager.getLevel() != ResourceNames.levelFiles.length - 1) {
            return;
        }

        while (this.timer != null) {
            try {
                this.wait(70L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (!GameResources.midiAvailable) {
            ScreenContainer.getInstance().pushScreen(new SplashScreen());
        }

        String message = Localization.currentStrings[26];
        this.helpShown = true;
        // Here the box width is based on the drawable width, less textInset; showMessage uses the
        // real width instead.
        this.textX = (int) (ScreenContainer.getInstance().getWidth() * GameResources.textMarginRatio);
        this.textWidth = ScreenContainer.getInstance().getWidth() - 2 * this.textX - this.textInset;
        this.text = KeyMapper.wrapText(message, this.font, this.textWidth - this.textInset);
        int lineCount = 1;

        for (int index = 0; index < this.text.length(); ++index) {
            if (this.text.charAt(index) == '\n') {
                ++lineCount;
            }
        }

        this.textHeight = lineCount * this.font.getLineHeight();
        // Subtraction binds tighter than >>, so this centres the box. Example: 3 lines of 12
        // pixels give textHeight 36, and on a 208-pixel screen textY is 86.
        this.textY = ScreenContainer.getInstance().getRealHeight() - this.textHeight >> 1;
        ScreenContainer.repaintCanvas();
    }

    /**
     * Marks the board for a rebuild, schedules the return transition (which acts only while
     * leaving is set) and launches WaitThenStart with false.
     */
    public final void startGame() {
        this.repaintNeeded = true;
        this.scheduleReturn();
        (new Thread(new WaitThenStart(this, false))).start();
        ScreenContainer.repaintCanvas();
    }

    /**
     * Hides any current box. For a non-null message it wraps the text to the real screen width,
     * sizes and centres the box and shows it; a null message only hides. In both cases the message
     * timer starts if no timer is pending.
     */
    public final void showMessage(String message) {
        this.showingText = false;
        if (message != null) {
            this.textX = (int) (ScreenContainer.getInstance().getRealWidth() * GameResources.textMarginRatio);
            this.textWidth = ScreenContainer.getInstance().getRealWidth() - 2 * this.textX;
            this.text = KeyMapper.wrapText(message, this.font, this.textWidth - this.textInset);
            int lineCount = 1;

            for (int index = 0; index < this.text.length(); ++index) {
                if (this.text.charAt(index) == '\n') {
                    ++lineCount;
                }
            }

            this.textHeight = lineCount * this.font.getLineHeight();
            this.textY = ScreenContainer.getInstance().getRealHeight() - this.textHeight >> 1;
            this.showingText = true;
        }

        this.startMessageTimer();
    }

    /**
     * Requests a board rebuild without asking for a repaint.
     */
    public final void markDirty() {
        this.repaintNeeded = true;
    }

    /**
     * Plays one 70 ms frame per path entry, using frame 2 of the strip. Going up, the layer rises
     * by one before the path; otherwise it falls one layer per extra frame, drop times. Example:
     * outLowPath with drop 2 takes 4 + 2 = 6 frames and ends two layers lower. The shifts are
     * zeroed at the end.
     */
    private void animatePath(int[][] path, boolean up, int drop) {
        this.board.cursor.frame = 0;
        if (up) {
            ++this.board.cursor.layer;
        }

        for (int step = 0; step < path.length; ++step) {
            this.board.cursor.shiftY = path[step][1];
            this.board.cursor.shiftX = path[step][0];
            this.board.cursor.frame = 2;
            this.repaintNeeded = true;
            sleepLongFrame(this.board);
        }

        if (!up) {
            for (int step = 0; step < drop; ++step) {
                --this.board.cursor.layer;
                this.board.cursor.frame = 2;
                this.repaintNeeded = true;
                sleepLongFrame(this.board);
            }
        }

        this.board.cursor.shiftY = 0;
        this.board.cursor.shiftX = 0;
    }

    /**
     * Moves the rails down 10 pixels per 30 ms frame while more than 10 remain, then snaps to the
     * target and pauses one more frame. From -10 to a target of 35 it goes -10, 0, 10, 20, 30,
     * then 35. It returns at once if the rails are already in.
     */
    private synchronized void slideIn() {
        if (this.introDone) {
            return;
        }

        while (this.scrollY + 10 < this.targetOffset) {
            this.scrollY += 10;
            sleepFrame(this);
        }

        this.scrollY = this.targetOffset;
        sleepFrame(this);
        this.introDone = true;
    }

    /**
     * UP and DOWN move the selection past items that are not selectable; if no selectable item
     * lies in that direction, the previous index is restored and nothing repaints. FIRE sends the
     * menu's listId and the selected item's id to the listener, if one is set.
     */
    private void handleMenuKey(int keyCode) {
        int gameAction;
        if ((gameAction = ScreenContainer.getInstance().getGameAction(keyCode)) == Canvas.UP) {
            if (this.menu.selectedIndex > 0) {
                int previous = this.menu.selectedIndex;
                --this.menu.selectedIndex;
                // skip entries that cannot be selected
                for (MenuItem item = (MenuItem) this.menu.items.elementAt(this.menu.selectedIndex); !item.selectable;
                        item = (MenuItem) this.menu.items.elementAt(this.menu.selectedIndex)) {
                    --this.menu.selectedIndex;
                    if (this.menu.selectedIndex == -1) {
                        this.menu.selectedIndex = previous;
                        return;
                    }
                }

                ScreenContainer.repaintCanvas();
            }
        } else if (gameAction == Canvas.DOWN) {
            if (this.menu.selectedIndex < this.menu.items.size() - 1) {
                int previous = this.menu.selectedIndex;
                ++this.menu.selectedIndex;
                for (MenuItem item = (MenuItem) this.menu.items.elementAt(this.menu.selectedIndex); !item.selectable;
                        item = (MenuItem) this.menu.items.elementAt(this.menu.selectedIndex)) {
                    ++this.menu.selectedIndex;
                    if (this.menu.selectedIndex == this.menu.items.size()) {
                        this.menu.selectedIndex = previous;
                        return;
                    }
                }

                ScreenContainer.repaintCanvas();
            }
        } else if (gameAction == Canvas.FIRE && this.listener != null) {
            this.listener.handleCommand(this.menu.listId, ((MenuItem) this.menu.items.elementAt(this.menu.selectedIndex)).itemId);
        }
    }

    public final void setListener(ScreenController listener) {
        this.listener = listener;
    }

    /**
     * Only one door timer may be pending. When timer is null, the door is placed at doorClosedY
     * and an AdvanceTask with false runs after 300 ms.
     */
    private synchronized void startMessageTimer() {
        if (this.timer == null) {
            this.offsetY = this.doorClosedY;
            this.timer = new Timer();
            AdvanceTask task = new AdvanceTask(this, false);
            this.timer.schedule(task, 300L);
        }
    }

    /**
     * Intro variant: the door starts one door height above the screen, showIntro blocks input, and
     * the AdvanceTask gets true.
     */
    private synchronized void startIntroTimer() {
        if (this.timer == null) {
            this.offsetY = -GameResources.menuDoor.getHeight();
            this.showIntro = true;
            this.timer = new Timer();
            AdvanceTask task = new AdvanceTask(this, true);
            this.timer.schedule(task, 300L);
        }
    }

    /**
     * Schedules ScrollTask 50 ms later unless a flip is already in effect or another transition is
     * pending. busy makes input and other animations wait, and leaving refuses a second flip until
     * clearLeaving resets it.
     */
    private synchronized void scheduleFlip() {
        if (!this.leaving && !this.transitioning) {
            this.transitioning = true;
            this.leaving = true;
            this.busy = true;
            (new Timer()).schedule(new ScrollTask(this), 50L);
        }
    }

    /**
     * Counterpart of scheduleFlip: it acts only while leaving is set and no transition is pending,
     * and schedules BounceTask.
     */
    private synchronized void scheduleReturn() {
        if (this.leaving && !this.transitioning) {
            this.transitioning = true;
            this.busy = true;
            (new Timer()).schedule(new BounceTask(this), 50L);
        }
    }

    /**
     * When barOffset is above 0 the mode switches at once, with no animation. Otherwise
     * AnimationTask receives the new state, unless another transition is pending, in which case
     * the request is dropped.
     */
    private synchronized void scheduleState(int state) {
        if (this.barOffset > 0) {
            this.mode = (byte) state;
        } else if (!this.transitioning) {
            this.transitioning = true;
            this.busy = true;
            (new Timer()).schedule(new AnimationTask(this, state), 50L);
        }
    }

    /**
     * Schedules SlideBackTask 50 ms later unless a transition is already pending.
     */
    private synchronized void scheduleReset() {
        if (!this.transitioning) {
            this.transitioning = true;
            this.busy = true;
            (new Timer()).schedule(new SlideBackTask(this), 50L);
        }
    }

    /**
     * Holding LEFT schedules the return transition, and holding RIGHT schedules the flip.
     */
    protected final void onKeyRepeat(int keyCode) {
        int gameAction;
        if ((gameAction = ScreenContainer.getInstance().getGameAction(keyCode)) == Canvas.LEFT) {
            this.scheduleReturn();
        } else if (gameAction == Canvas.RIGHT) {
            this.scheduleFlip();
        }
    }

    /**
     * Static accessors let other classes in the package read and change private animation fields;
     * they take no lock themselves, so any ordering with render is up to the callers.
     */
    static int getOffsetY(PuzzleScreen screen) {
        return screen.offsetY;
    }

    static void setOffsetY(PuzzleScreen screen, int value) {
        screen.offsetY = value;
    }

    static void addOffsetY(PuzzleScreen screen, int value) {
        screen.offsetY += value;
    }

    static void subOffsetY(PuzzleScreen screen, int value) {
        screen.offsetY -= value;
    }

    static int getBarOffset(PuzzleScreen screen) {
        return screen.barOffset;
    }

    static void setBarOffset(PuzzleScreen screen, int value) {
        screen.barOffset = value;
    }

    static void addBarOffset(PuzzleScreen screen, int value) {
        screen.barOffset += value;
    }

    static void subBarOffset(PuzzleScreen screen, int value) {
        screen.barOffset -= value;
    }

    static int getScrollOffset(PuzzleScreen screen) {
        return screen.scrollOffset;
    }

    static void setScrollOffset(PuzzleScreen screen, int value) {
        screen.scrollOffset = value;
    }

    static void addScrollOffset(PuzzleScreen screen, int value) {
        screen.scrollOffset += value;
    }

    static void subScrollOffset(PuzzleScreen screen, int value) {
        screen.scrollOffset -= value;
    }

    static int getAnchorY(PuzzleScreen screen) {
        return screen.anchorY;
    }

    static boolean isBusy(PuzzleScreen screen) {
        return screen.busy;
    }

    /**
     * Like the other clear… accessors, this stores whatever value is passed, true or false.
     */
    static void clearBusy(PuzzleScreen screen, boolean value) {
        screen.busy = value;
    }

    static void clearTransitioning(PuzzleScreen screen, boolean value) {
        screen.transitioning = value;
    }

    static void clearLeaving(PuzzleScreen screen, boolean value) {
        screen.leaving = value;
    }

    static void clearShowIntro(PuzzleScreen screen, boolean value) {
        screen.showIntro = value;
    }

    static void markRepaint(PuzzleScreen screen, boolean value) {
        screen.repaintNeeded = value;
    }

    /**
     * Stops the current sound effect; start does nothing.
     */
    public final void stop() {
        GameResources.stopEffect();
    }

    public final void start() {
    }
}
