/*
 * Base screen. draw only binds the Graphics to surface, which render then paints on; key and
 * lifecycle hooks default to no-ops.
 */
import javax.microedition.lcdui.Graphics;

public abstract class Screen {
    protected final Painter surface = new Painter();
    int width;
    int height;
    boolean fixedSize = true;

    public abstract void render();

    public final void draw(Graphics gfx) {
        this.surface.setGraphics(gfx);
    }

    protected void onKeyDown(int key) {
    }

    protected void onKeyRepeat(int key) {
    }

    protected void onKeyUp(int key) {
    }

    public void start() {
    }

    public void stop() {
    }
}
