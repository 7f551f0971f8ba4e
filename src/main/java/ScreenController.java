/*
 * Routes menu commands to actions: it builds the menu ListScreen once, fills its lists, and maps
 * each (listId, itemId) pair from the menu or a PuzzleScreen to a list change, a game start, a
 * setting toggle or an exit. The single instance keeps the menu screen and the two selector items
 * so later commands can read their current values. show pushes the menu and trims the screen
 * stack; showing it again reuses the same screen after a reset.
 */
import javax.microedition.io.ConnectionNotFoundException;

public final class ScreenController {
    /**
     * Created by buildScreen; the menu-list commands use it and assume it exists.
     */
    private ListScreen menuScreen;
    /**
     * Reset to the saved maximum level each time the menu is rebuilt.
     */
    private CountSelector levelSelector;
    /**
     * Its index is read when leaving settings list 2 to change the locale.
     */
    private LevelItem languageSelector;
    static ScreenController instance = new ScreenController();

    public final void handleCommand(int listId, int itemId) {
        // Main list 9: items 2, 10 and 22 open the list with the same id; item 5 saves and exits.
        if (listId == 9) {
            switch (itemId) {
                case 2:
                    this.menuScreen.selectList(2);
                    break;
                case 5:
                    SaveManager.save();
                    SaveManager.getMIDlet().notifyDestroyed();
                    break;
                case 10:
                    this.menuScreen.selectList(10);
                    break;
                case 22:
                    this.menuScreen.selectList(22);
                    break;
            }
        } else if (listId == 10) {
            GameBoard board;
            // Game list 10: item 0 continues the saved profile at its level with the intro
            // skipped, 13 starts a new GameBoard saved as the profile, 7 slides back to 9.
            switch (itemId) {
                case 0:
                    SaveManager.setLevel(SaveManager.getProfile().level);
                    SaveManager.getProfile().skipIntro = true;
                    ScreenContainer.getInstance().pushScreen(this.createScreen(SaveManager.getProfile()));
                    break;
                case 7:
                    this.menuScreen.selectPrevList(9);
                    break;
                case 13:
                    SaveManager.setProfile(board = new GameBoard());
                    ScreenContainer.getInstance().pushScreen(this.createScreen(board));
                    break;
            }
        } else if (listId == 2) {
            switch (itemId) {
                case 7:
                    // The locale is applied only on leaving the list with item 7, then saved.
                    Localization.setLocale(this.languageSelector.index);
                    this.menuScreen.selectPrevList(9);
                    SaveManager.save();
                    break;
                case 17:
                    // Toggling sound also stops or restarts music at once; vibration only flips
                    // its flag.
                    SaveManager.setSoundOn(!SaveManager.isSoundOn());
                    if (!SaveManager.isSoundOn())
                        GameResources.stopMusic();
                    else
                        GameResources.playMusic();
                    break;
                case 18:
                    SaveManager.setVibrationOn(!SaveManager.isVibrationOn());
                    break;
            }
        } else if (listId == 3) {
            // List 3 is what ListScreen sends when about or help text ends, returning to extras
            // list 22.
            switch (itemId) {
                case 7:
                    this.menuScreen.selectPrevList(22);
            }
        } else if (listId == 4) {
            switch (itemId) {
                case 7:
                    this.menuScreen.selectPrevList(22);
            }
        } else if (listId == 6) {
            // Commands from a PuzzleScreen: 0 and 16 call startAnimation on the current screen, 16
            // also clears moves and restarts the level, and 9 saves and brings the menu back.
            switch (itemId) {
                case 0:
                    ((PuzzleScreen) ScreenContainer.getInstance().getCurrentScreen()).startAnimation();
                    break;
                case 9:
                    SaveManager.save();
                    ScreenContainer.getInstance().pushScreen(this.buildScreen());
                    ScreenContainer.getInstance().trimStack();
                    break;
                case 16:
                    ((PuzzleScreen) ScreenContainer.getInstance().getCurrentScreen()).startAnimation();
                    ((PuzzleScreen) ScreenContainer.getInstance().getCurrentScreen()).board.clearMoves();
                    ((PuzzleScreen) ScreenContainer.getInstance().getCurrentScreen()).board.startLevel();
            }
        } else if (listId == 22) {
            switch (itemId) {
                case 3:
                    this.menuScreen.showAbout();
                    break;
                case 4:
                    this.menuScreen.showHelp();
                    break;
                case 7:
                    this.menuScreen.selectPrevList(9);
                    break;
                case 23:
                    // Item 23 opens the wap-link property with platformRequest; the MIDlet exits
                    // only if that call threw nothing.
                    String url = SaveManager.getMIDlet().getAppProperty("wap-link");
                    if (url != null) {
                        try {
                            SaveManager.getMIDlet().platformRequest(url);
                        } catch (ConnectionNotFoundException cnfe) {
                            break;
                        } catch (SecurityException se) {
                            break;
                        } catch (Exception e) {
                            break;
                        }

                        SaveManager.getMIDlet().notifyDestroyed();
                    }
                    break;
                case 24:
                    ScreenContainer.getInstance().pushScreen(null);
            }
        }

        // Repaints after every command, matched or not.
        ScreenContainer.repaintCanvas();
    }

    private ListScreen buildScreen() {
        // The first call builds lists in display order: main 9, game 10, settings 2, extras 22;
        // item 7 in each sub-list goes back.
        if (this.menuScreen == null) {
            this.menuScreen = new ListScreen();
            this.menuScreen.setNavigator(this);
            this.menuScreen.addItemTo(new MenuItem(10), 9);
            this.menuScreen.addItemTo(new MenuItem(2), 9);
            this.menuScreen.addItemTo(new MenuItem(22), 9);
            this.menuScreen.addItemTo(new MenuItem(5), 9);
            // Continue entry only when a saved profile exists.
            if (SaveManager.getProfile() != null)
                this.menuScreen.addItemTo(new MenuItem(0), 10);
            MenuItem mi = new MenuItem(8);
            // Rows 8 and 20 are labels that up and down skip.
            mi.selectable = false;
            this.menuScreen.addItemTo(mi, 10);
            this.levelSelector = new CountSelector(19);
            this.menuScreen.addItemTo(this.levelSelector, 10);
            this.menuScreen.addItemTo(new MenuItem(13), 10);
            this.menuScreen.addItemTo(new MenuItem(7), 10);
            this.menuScreen.addItemTo(new MenuItem(17), 2);
            this.menuScreen.addItemTo(new MenuItem(18), 2);
            MenuItem mi1 = new MenuItem(20);
            mi1.selectable = false;
            this.menuScreen.addItemTo(mi1, 2);
            this.languageSelector = new LevelItem(21);
            this.menuScreen.addItemTo(this.languageSelector, 2);
            this.menuScreen.addItemTo(new MenuItem(7), 2);

            this.menuScreen.addItemTo(new MenuItem(4), 22);
            this.menuScreen.addItemTo(new MenuItem(3), 22);
            // The extras link row appears only when wap-link is set.
            String link = SaveManager.getMIDlet().getAppProperty("wap-link");
            if (link != null)
                this.menuScreen.addItemTo(new MenuItem(23), 22);
            this.menuScreen.addItemTo(new MenuItem(7), 22);
            return this.menuScreen;
        } else {
            // Later calls re-add continue (dropped if list 10 already has it), set the level
            // selector to the saved maximum, and reset the screen.
            if (SaveManager.getProfile() != null)
                this.menuScreen.addItem(new MenuItem(0), 10, 0);
            this.levelSelector.value = SaveManager.getMaxLevel();
            /**
             * Восстанавливаем свой первоначальный вид
             */
            this.menuScreen.reset();
            return this.menuScreen;
        }
    }

    private PuzzleScreen createScreen(GameBoard board) {
        // Each game gets a new PuzzleScreen with this controller as its listener.
        PuzzleScreen sc = new PuzzleScreen(board);
        sc.fixedSize = false;
        sc.setListener(this);
        return sc;
    }

    public final void show() {
        // Pushes the menu, then trims the screen stack.
        ScreenContainer.getInstance().pushScreen(this.buildScreen());
        ScreenContainer.getInstance().trimStack();
    }
}
