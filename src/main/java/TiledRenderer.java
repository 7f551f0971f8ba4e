/**
 * Covers the screen by repeating the background image. Because both loops include width and
 * height, the last column and row may run past the edge.
 */
public abstract class TiledRenderer extends Screen {
    public final void tile(Painter gfx) {
        int x = 0;
        while (x <= width) {
            for (int y = 0; y <= height; y += GameResources.background.getHeight()) {
                gfx.drawImage(GameResources.background, x, y, 20);
            }
            x += GameResources.background.getWidth();
        }
    }
}
