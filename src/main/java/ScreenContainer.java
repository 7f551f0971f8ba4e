import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A single full-screen canvas that holds a stack of screens and forwards painting and keys to the
 * top one.
 */
public final class ScreenContainer extends Canvas {

    // The singleton instance
    private static ScreenContainer instance;
    // The Display instance
    private Display display;
    // The current screen
    private Screen screen;
    private boolean repaintNeeded;
    // Stack of screens for back navigation
    private static Vector screenStack;
    private boolean pendingFlag;
    private static Vector messages;
    /**
     * When true, getWidth and getHeight report the logical GameResources size instead of the
     * canvas size.
     */
    private boolean fixedSize;
    private static int offsetX;
    private static int offsetY;

    /**
     * Private constructor to enforce singleton
     */
    private ScreenContainer(Display display) {
        repaintNeeded = false;
        fixedSize = true;
        this.display = display;
    }

    /**
     * Get the singleton instance of the container
     *
     * @return The singleton instance
     */
    public static ScreenContainer getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Container has't inited");
        }
        return instance;
    }

    /**
     * Initialize the container with a display
     *
     * @param display The display to use
     */
    public static void init(Display display) {
        // Runs only once; a second call throws. getInstance throws until this has run.
        if (instance == null) {
            instance = new ScreenContainer(display);
            instance.setFullScreenMode(true);
        } else {
            throw new IllegalStateException("Container already init");
        }
    }

    /**
     * Keeps only the top screen, and the dropped screens are not stopped. An empty stack throws
     * NoSuchElementException.
     */
    public static void trimStack() {
        Object current = screenStack.lastElement();
        screenStack.removeAllElements();
        screenStack.addElement(current);
    }

    /**
     * Remove current screen from top of stack
     */
    public final void popScreen() {
        if (screen != null) {
            screen.stop();
        }
        // Needs at least two screens on the stack. Popping the last one leaves the stack empty,
        // and lastElement then throws.
        screenStack.removeElementAt(screenStack.size() - 1);
        screen = (Screen) screenStack.lastElement();
        fixedSize = screen.fixedSize;
        screen.start();
        repaintNeeded = true;
        ScreenContainer.getInstance().repaint();
    }

    /**
     * Push current screen on top of stack
     *
     * @param screen The screen to push
     */
    public final void pushScreen(Screen screen) {
        // The size is set before start() so the screen sees its final dimensions. Fixed-size
        // screens get the logical size; others get the real canvas size.
        fixedSize = screen.fixedSize;
        if (screen.fixedSize) {
            screen.height = getHeight();
            screen.width = getWidth();
        } else {
            screen.height = super.getHeight();
            screen.width = super.getWidth();
        }
        if (this.screen != null) {
            this.screen.stop();
        }
        // A screen already on the stack is moved to the top rather than added twice.
        if (!screenStack.contains(screen)) {
            screenStack.addElement(screen);
        } else {
            screenStack.removeElement(screen);
            screenStack.addElement(screen);
        }
        screen.start();
        this.screen = screen;
        repaintNeeded = true;
        ScreenContainer.getInstance().repaint();
    }

    public static int getOffsetX() {
        return offsetX;
    }

    public static int getOffsetY() {
        return offsetY;
    }

    /**
     * Paint the container and delegate to current screen
     *
     * @param g The graphics context
     */
    protected final void paint(Graphics g) {
        // The white clear runs only on the first paint after a screen change.
        if (repaintNeeded) {
            g.setColor(0xffffff);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            repaintNeeded = false;
        }
        if (screen != null) {
            if (fixedSize) {
                // Tiling, translation and clipping apply only when the canvas is wider than the
                // logical screen. A canvas that is only taller draws at the origin.
                if (super.getWidth() > GameResources.screenWidth) {
                    for (int i = 0; i <= super.getWidth(); i += GameResources.background.getWidth()) {
                        for (int j = 0; j <= super.getHeight(); j += GameResources.background.getHeight()) {
                            // Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4).
                            g.drawImage(GameResources.background, i, j, 20);
                        }
                    }
                    g.translate(offsetX, offsetY);
                    g.setClip(0, 0, GameResources.screenWidth, GameResources.screenHeight);
                }
            }
            screen.draw(g);
            try {
                // Render errors are swallowed so that the message overlay below still draws.
                screen.render();
            } catch (Exception e) {
            }
        }
        Font f = Font.getDefaultFont();
        // Shows the newest lines that fit. With a reported height of 320 and a 16-pixel font, 20
        // lines fit, so 25 messages start at index 5.
        int perScreen = getHeight() / f.getHeight();
        int start = messages.size() - perScreen;
        if (start < 0) {
            start = 0;
        }
        // 255 is pure blue (0x0000FF).
        g.setColor(255);
        g.setFont(f);
        for (int i = start; i < messages.size() && i <= start + perScreen; i++) {
            g.drawString((String) messages.elementAt(i), 10, (i - start) * f.getHeight(), 20);
        }
    }

    /**
     * Show this container on the display
     */
    public final void show() {
        if (display != null) {
            if (super.getWidth() > GameResources.screenWidth) {
                // Centers the logical area. Subtraction binds tighter than >>, so a 240-wide
                // canvas with a 176 logical width gives 32.
                offsetX = super.getWidth() - GameResources.screenWidth >> 1;
            }
            if (super.getHeight() > GameResources.screenHeight) {
                offsetY = super.getHeight() - GameResources.screenHeight >> 1;
            }
            display.setCurrent(this);
        } else {
            throw new IllegalStateException("Container has't inited");
        }
    }

    /**
     * Handle key events and delegate to current screen
     *
     * @param keyCode The key code
     */
    protected final void keyPressed(int keyCode) {
        int action = 0;
        try {
            // getGameAction may throw IllegalArgumentException for an invalid code. The action
            // then stays 0, and soft key learning still runs.
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
        }
        try {
            // Learning happens before the screen sees the key, and only until both soft keys are
            // bound.
            if (!KeyMapper.softKeysBound()) {
                KeyMapper.learnSoftKey(getKeyName(keyCode), keyCode, action);
            }
        } catch (IllegalArgumentException e) {
        }
        if (screen != null) {
            screen.onKeyDown(keyCode);
        }
    }

    /**
     * Handle key repeat events and delegate to current screen
     *
     * @param keyCode The key code that was repeated
     */
    protected final void keyRepeated(int keyCode) {
        if (screen != null) {
            screen.onKeyRepeat(keyCode);
        }
    }

    /**
     * Handle key events and delegate to current screen
     *
     * @param keyCode The key code
     */
    protected final void keyReleased(int keyCode) {
        if (screen != null) {
            screen.onKeyUp(keyCode);
        }
    }

    public static void repaintCanvas() {
        getInstance().repaint();
    }

    /**
     * Get the currently active screen
     *
     * @return The current screen
     */
    public final Screen getCurrentScreen() {
        return screen;
    }

    public final int getWidth() {

        if (fixedSize) {
            return GameResources.screenWidth;
        }
        return super.getWidth();
    }

    public final int getHeight() {

        if (fixedSize) {
            return GameResources.screenHeight;
        }
        return super.getHeight();
    }

    public final int getRealWidth() {

        return super.getWidth();
    }

    public final int getRealHeight() {

        return super.getHeight();
    }

    static {
        screenStack = new Vector();
        messages = new Vector();
    }
}
