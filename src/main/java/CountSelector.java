/*
 * Menu entry that picks a level from 0 up to the saved maximum, starting at the maximum. LEFT
 * lowers the value and any other game action raises it, within bounds. Each change is stored
 * through SaveManager and repaints the canvas, and every key is reported as handled.
 */
import javax.microedition.lcdui.Canvas;

public final class CountSelector extends MenuItem {
    public int value = SaveManager.getMaxLevel();

    public CountSelector(int y) {
        super(19);
        SaveManager.setLevel(this.value);
    }

    @Override
    public final boolean onKey(int key) {
        switch (ScreenContainer.getInstance().getGameAction(key)) {
            case Canvas.LEFT: {
                if (this.value > 0) {
                    this.value--;
                    SaveManager.setLevel(this.value);
                    ScreenContainer.repaintCanvas();
                    return true;
                }
                return true;
            }
        }
        if (this.value < SaveManager.getMaxLevel()) {
            ++this.value;
            SaveManager.setLevel(this.value);
            ScreenContainer.repaintCanvas();
            return true;
        }
        return true;
    }
}
