/*
 * Menu item that steps through language names. LEFT moves the index down, any other game action
 * moves it up, both clamped at the ends, and the label is refreshed from the index.
 */
import javax.microedition.lcdui.Canvas;

public final class LevelItem extends MenuItem {

    public LevelItem(int id) {
        super(21);
        index = Localization.localeIndex;
        label = Localization.languageNames[index];
    }

    public final boolean onKey(int keyCode) {
        int action = ScreenContainer.getInstance().getGameAction(keyCode);
        if (action == Canvas.LEFT) {
            if (index > 0) {
                index--;
            }
            label = Localization.languageNames[index];
        } else {
            // The upper bound comes from the length of allStrings, while the label is read from
            // languageNames.
            if (index < Localization.allStrings.length - 1) {
                index++;
            }
            label = Localization.languageNames[index];
        }
        return true;
    }
    String label;
    int index;
}
