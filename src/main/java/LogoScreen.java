/*
 * Full-screen splash screen that tiles the background and centres the logo image.
 */
import javax.microedition.lcdui.Image;

final class LogoScreen extends TiledRenderer {
    private Image image;

    public LogoScreen() {
        this.image = GameResources.createImage("/graphics/gs.png");
        width = ScreenContainer.getInstance().getWidth();
        this.height = ScreenContainer.getInstance().getHeight();
    }

    public final void render() {
        super.tile(surface);
        // Subtraction binds before >>, so this is half the free space: 240 - 100 gives 70.
        surface.drawImage(this.image, GameResources.screenWidth - this.image.getWidth() >> 1, GameResources.screenHeight - this.image.getHeight() >> 1, 20);
    }
}
