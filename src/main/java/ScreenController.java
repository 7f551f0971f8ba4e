import javax.microedition.io.ConnectionNotFoundException;

public final class ScreenController {
    private ListScreen gameScreen;
    private CountSelector settingsScreen;
    private LevelItem infoScreen;
    static ScreenController instance = new ScreenController();

    public final void handleCommand(int screenType, int command) {
        if (screenType == 9) {
            switch (command) {
                case 2:
                    this.gameScreen.selectList(2);
                    break;
                case 5:
                    SaveManager.save();
                    SaveManager.getMIDlet().notifyDestroyed();
                    break;
                case 10:
                    this.gameScreen.selectList(10);
                    break;
                case 22:
                    this.gameScreen.selectList(22);
                    break;
            }
        } else if (screenType == 10) {
            GameBoard sc;
            switch (command) {
                case 0:
                    SaveManager.setLevel(SaveManager.getProfile().level);
                    SaveManager.getProfile().skipIntro = true;
                    ScreenContainer.getInstance().pushScreen(this.createScreen(SaveManager.getProfile()));
                    break;
                case 7:
                    this.gameScreen.selectPrevList(9);
                    break;
                case 13:
                    SaveManager.setProfile(sc = new GameBoard());
                    ScreenContainer.getInstance().pushScreen(this.createScreen(sc));
                    break;
            }
        } else if (screenType == 2) {
            switch (command) {
                case 7:
                    Localization.setLocale(this.infoScreen.index);
                    this.gameScreen.selectPrevList(9);
                    SaveManager.save();
                    break;
                case 17:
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
        } else if (screenType == 3) {
            switch (command) {
                case 7:
                    this.gameScreen.selectPrevList(22);
            }
        } else if (screenType == 4) {
            switch (command) {
                case 7:
                    this.gameScreen.selectPrevList(22);
            }
        } else if (screenType == 6) {
            switch (command) {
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
        } else if (screenType == 22) {
            switch (command) {
                case 3:
                    this.gameScreen.scrollDown();
                    break;
                case 4:
                    this.gameScreen.scrollUp();
                    break;
                case 7:
                    this.gameScreen.selectPrevList(9);
                    break;
                case 23:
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
                    ScreenContainer.getInstance().pushScreen((Screen) null);
            }
        }

        ScreenContainer.repaintCanvas();
    }

    private ListScreen buildScreen() {
        if (this.gameScreen == null) {
            this.gameScreen = new ListScreen();
            this.gameScreen.setNavigator(this);
            this.gameScreen.addItemTo(new MenuItem(10), 9);
            this.gameScreen.addItemTo(new MenuItem(2), 9);
            this.gameScreen.addItemTo(new MenuItem(22), 9);
            this.gameScreen.addItemTo(new MenuItem(5), 9);
            if (SaveManager.getProfile() != null)
                this.gameScreen.addItemTo(new MenuItem(0), 10);
            MenuItem mi = new MenuItem(8);
            mi.selectable = false;
            this.gameScreen.addItemTo(mi, 10);
            this.settingsScreen = new CountSelector(19);
            this.gameScreen.addItemTo(this.settingsScreen, 10);
            this.gameScreen.addItemTo(new MenuItem(13), 10);
            this.gameScreen.addItemTo(new MenuItem(7), 10);
            this.gameScreen.addItemTo(new MenuItem(17), 2);
            this.gameScreen.addItemTo(new MenuItem(18), 2);
            MenuItem mi1 = new MenuItem(20);
            mi1.selectable = false;
            this.gameScreen.addItemTo(mi1, 2);
            this.infoScreen = new LevelItem(21);
            this.gameScreen.addItemTo(this.infoScreen, 2);
            this.gameScreen.addItemTo(new MenuItem(7), 2);

            this.gameScreen.addItemTo(new MenuItem(4), 22);
            this.gameScreen.addItemTo(new MenuItem(3), 22);
            String link = SaveManager.getMIDlet().getAppProperty("wap-link");
            if (link != null)
                this.gameScreen.addItemTo(new MenuItem(23), 22);
            this.gameScreen.addItemTo(new MenuItem(7), 22);
            return this.gameScreen;
        } else {
            if (SaveManager.getProfile() != null)
                this.gameScreen.addItem(new MenuItem(0), 10, 0);
            this.settingsScreen.value = SaveManager.getMaxLevel();
            /**
             * Восстанавливаем свой первоначальный вид
             */
            this.gameScreen.reset();
            return this.gameScreen;
        }
    }

    private PuzzleScreen createScreen(GameBoard board) {
        PuzzleScreen sc = new PuzzleScreen(board);
        sc.visible = false;
        sc.setListener(this);
        return sc;
    }

    public final void show() {
        ScreenContainer.getInstance().pushScreen(this.buildScreen());
        ScreenContainer.getInstance().trimStack();
    }
}
