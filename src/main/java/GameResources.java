/*
 * Loads and holds the game's shared images, bitmap fonts, layout numbers and audio players as
 * static fields, and plays looping background music and one-shot sound effects. loadResources must
 * run before most image and size fields are read, because they start as null or zero and several
 * layout values are recomputed from loaded image sizes and the screen size; only background is
 * loaded earlier, by the static initializer. createImage serves further images through a cache
 * keyed by path. playMusic and playEffect each replace one stored player after stopping the
 * previous one, and choose MIDI or AMR files depending on whether a MIDI resource was found while
 * loading.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class GameResources {

    /**
     * Filled only by createImage and never cleared, so every image loaded through it stays
     * referenced for as long as the class is loaded.
     */
    private static Hashtable imageCache = new Hashtable();
    /**
     * Copied from midiAvailable at the end of loadResources; until then it is false, so the AMR
     * files are used.
     */
    private static boolean useMidi = false;
    public static Image progressTable;
    public static Image functionTable;
    public static Image functionTable2;
    public static Image iconsStrip;
    public static Image menuDoor;
    public static Image mainMenu;
    public static Image nameImage;
    public static Image box;
    public static Image botAnimDown;
    public static Image botAnimUp;
    public static Image botAnimLeft;
    public static Image botAnimRight;
    public static Image laserBeamStrip;
    public static Image lampStrip;
    public static Image butMenu;
    public static Image background;

    static {
        try {
            // Runs when the class is first initialized, independent of loadResources; if loading
            // fails the exception is printed and background stays null.
            background = Image.createImage("/graphics/fon.png");
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }
    public static Image rails;
    public static Image planeImage;
    public static Image selectedIconsStrip;
    public static Image ramIcon;
    public static Image selIcon;
    public static Image tile1;
    public static Image tile3;
    public static Image tile2;
    public static Image wall;
    public static Image levelCell;
    public static Image lazerEmitterStrip1;
    public static Image lazerEmitterStrip2;
    public static Image arrowInactive;
    public static Image arrowActive;
    public static Sprite arrowInactiveSprite;
    public static Sprite arrowActiveSprite;
    public static int appearFrameEnd = 11;
    public static int iconWidth;
    public static int iconHeight;
    public static int slotInsetY = 3;
    public static int slotInsetX = 6;
    public static int slotsPerRow = 8;
    public static int tableGap = 1;
    public static BitmapFont autoBotFont;
    public static BitmapFont helpFont;
    public static BitmapFont menuFont;
    public static BitmapFont currentFont;
    public static int nameImageY = 50;
    public static int menuRowHeight = 20;
    public static int railsY = 130;
    public static int railsStartY = 40;
    public static int doorOpenY = -110;
    public static int zeroOffset = 0;
    public static int menuMargin = 13;
    public static int scrollTextTop = 270;
    public static int boardX = 105;
    public static int boardY = 120;
    public static int bottomY = 260;
    public static int planeFrameWidth;
    public static int layerStep = -6;
    public static int iconInsetX = 5;
    public static int iconInsetY = 5;
    public static int barIconGap = 3;
    public static int rowHeight = 29;
    public static int botFrameWidth;
    public static int botLift = 20;
    public static int doorClosedY = -20;
    public static int screenWidth = 240;
    public static int screenHeight = 320;
    public static int zeroIndex = 0;
    public static int selectionInset = 10;
    public static int textInset = 5;
    public static double textMarginRatio = 0.1D;
    public static boolean midiAvailable = false;
    /**
     * Each player field holds at most one player; starting a new sound replaces the reference
     * after the old player is stopped.
     */
    private static Player musicPlayer;
    private static Player effectPlayer;
    public static boolean musicReady = false;

    /**
     * Any IOException outside the two inner try blocks aborts the remaining loads, leaving later
     * fields null and both MIDI flags false; only the function table and plane image have
     * fallbacks.
     */
    public static void loadResources() {
        try {
            autoBotFont = new BitmapFont("/font/autoBotFont.fnt");
            helpFont = new BitmapFont("/font/helpFont.fnt");
            menuFont = new BitmapFont("/font/menu_font.fnt");
            currentFont = menuFont;
            iconsStrip = Image.createImage("/graphics/icons_strip7.png");
            // The strip holds seven icons side by side, so a 224-pixel-wide strip gives iconWidth
            // 32.
            iconWidth = iconsStrip.getWidth() / 7;
            iconHeight = iconsStrip.getHeight();
            progressTable = Image.createImage("/graphics/main_prog_table.png");
            functionTable = Image.createImage("/graphics/function_table.png");
            try {
                functionTable2 = Image.createImage("/graphics/function_table2.png");
            } catch (IOException ex) {
                // A missing second table falls back to the first, so callers always get an image
                // here once this line is reached.
                functionTable2 = functionTable;
            }

            selIcon = Image.createImage("/graphics/sel_icon.png");
            menuDoor = Image.createImage("/graphics/menu_door.png");
            nameImage = Image.createImage("/graphics/name.png");

            mainMenu = Image.createImage("/graphics/main_menu.png");
            box = Image.createImage("/graphics/box.png");
            botAnimDown = Image.createImage("/graphics/bot_anim_down_strip12.png");
            botAnimUp = Image.createImage("/graphics/bot_anim_up_strip12.png");
            botAnimLeft = Image.createImage("/graphics/bot_anim_left_strip12.png");
            botAnimRight = Image.createImage("/graphics/bot_anim_right_strip12.png");
            // Each bot strip has twelve frames; the frame width is taken from the right-facing
            // strip only.
            botFrameWidth = botAnimRight.getWidth() / 12;
            laserBeamStrip = Image.createImage("/graphics/s_laser_beam_strip3.png");
            butMenu = Image.createImage("/graphics/but_menu.png");
            lampStrip = Image.createImage("/graphics/lamp_strip2.png");
            rails = Image.createImage("/graphics/rails.png");
            try {
                planeImage = Image.createImage("/graphics/planeSubsrciption.png");
                // The plane image is split into four frames; if it is missing, planeImage is null
                // and planeFrameWidth is 0, so users must check for null.
                planeFrameWidth = planeImage.getWidth() / 4;
            } catch (IOException ex) {
                planeImage = null;
                planeFrameWidth = 0;
            }
            selectedIconsStrip = Image.createImage("/graphics/icons_sel_strip7.png");
            ramIcon = Image.createImage("/graphics/ram_icon.png");
            tile1 = Image.createImage("/graphics/tile1.png");
            // Centres a tile horizontally: a real width of 240 and a tile width of 30 give 120 -
            // 15 = 105.
            boardX = (ScreenContainer.getInstance().getRealWidth() >> 1) - (tile1.getWidth() >> 1);
            tile2 = Image.createImage("/graphics/tile2.png");
            tile3 = Image.createImage("/graphics/tile3.png");
            wall = Image.createImage("/graphics/wall.png");
            levelCell = Image.createImage("/graphics/level_cell.png");
            lazerEmitterStrip2 = Image.createImage("/graphics/laz_em_strip2.png");
            lazerEmitterStrip1 = Image.createImage("/graphics/laz_em_strip1.png");
            // Subtraction binds tighter than the shift, so this is half of (screen height minus
            // menu height) plus 30% of the menu height; height 320 and menu 200 give 60 + 60 =
            // 120.
            railsY = (ScreenContainer.getInstance().getHeight() - mainMenu.getHeight() >> 1) + (int) (mainMenu.getHeight() * 0.3D);
            // Places the bottom row above the menu button and the selection icon with a 5-pixel
            // gap; 320 - 30 - 25 - 5 gives 260.
            bottomY = ScreenContainer.getInstance().getRealHeight() - butMenu.getHeight() - selIcon.getHeight() - 5;
            arrowInactive = Image.createImage("/graphics/arow_no_activ.png");
            arrowActive = Image.createImage("/graphics/arow_activ.png");
            arrowInactiveSprite = new Sprite(arrowInactive);
            // Both arrow sprites are drawn mirrored horizontally.
            arrowInactiveSprite.setTransform(Sprite.TRANS_MIRROR);
            arrowActiveSprite = new Sprite(arrowActive);
            arrowActiveSprite.setTransform(Sprite.TRANS_MIRROR);

            // MIDI sounds are used when the MIDI resources are bundled
            InputStream is = arrowActive.getClass().getResourceAsStream("/midi/lose.mid");
            // Only the presence of this one resource decides the format; the stream is opened just
            // to test for it and then closed.
            if (is != null) {
                midiAvailable = true;
                is.close();
            }
            useMidi = midiAvailable;
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * A failed load prints the error, returns null and caches nothing, so a later call with the
     * same path tries again.
     */
    public static Image createImage(String path) {
        if (imageCache.containsKey(path)) {
            return (Image) imageCache.get(path);
        }
        try {
            Image image = Image.createImage(path);
            imageCache.put(path, image);
            return image;
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Walks the player down its states: stop moves STARTED to PREFETCHED, deallocate moves that to
     * REALIZED, and close ends it. Because each check re-reads the state, a started player passes
     * through all three steps. Errors are swallowed, and the field is not cleared, so it may keep
     * a closed player.
     */
    public static void stopMusic() {
        try {
            if (musicPlayer == null) {
                return;
            }
            try {
                if (musicPlayer.getState() == Player.STARTED) {
                    musicPlayer.stop();
                }
                if (musicPlayer.getState() == Player.PREFETCHED) {
                    musicPlayer.deallocate();
                }
                if ((musicPlayer.getState() == Player.REALIZED) || (musicPlayer.getState() == Player.UNREALIZED)) {
                    musicPlayer.close();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same state walk as stopMusic, applied to the effect player.
     */
    public static void stopEffect() {
        try {
            if (effectPlayer == null) {
                return;
            }
            try {
                if (effectPlayer.getState() == Player.STARTED) {
                    effectPlayer.stop();
                }
                if (effectPlayer.getState() == Player.PREFETCHED) {
                    effectPlayer.deallocate();
                }
                if ((effectPlayer.getState() == Player.REALIZED) || (effectPlayer.getState() == Player.UNREALIZED)) {
                    effectPlayer.close();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Does nothing while sound is off. A missing music file returns silently after the old music
     * has already been stopped, and every exception is ignored.
     */
    public static void playMusic() {
        if (!SaveManager.isSoundOn()) {
            return;
        }
        try {
            if (musicPlayer != null) {
                stopMusic();
            }
            InputStream is;
            if (!useMidi) {
                is = imageCache.getClass().getResourceAsStream("/amr/Cosmos.amr");
                if (is == null) {
                    return;
                }
                musicPlayer = Manager.createPlayer(is, "audio/amr");
            } else {
                is = imageCache.getClass().getResourceAsStream("/midi/robot.mid");
                if (is == null) {
                    return;
                }
                musicPlayer = Manager.createPlayer(is, "audio/midi");
            }
            // A loop count of -1 repeats the track until it is stopped.
            musicPlayer.setLoopCount(-1);
            musicPlayer.start();
        } catch (IOException e) {
        } catch (MediaException e) {
        } catch (Exception e) {
        }
    }

    /**
     * Synchronized so that concurrent effect requests replace effectPlayer one at a time.
     */
    public static synchronized void playEffect(int effectId, BoardListener listener) {
        if (!SaveManager.isSoundOn()) {
            return;
        }
        stopEffect();
        // Cleared so that an early return or a failure below never stops or closes the previous,
        // already finished player a second time.
        effectPlayer = null;

        try {
            String path = null;
            // Effects 2 to 6 and 9 exist only as AMR, 16 only as MIDI, and 8 in both. Any other
            // id, or a format with no file, leaves path null and nothing plays; for example, id 3
            // with MIDI in use is silent.
            switch (effectId) {
                case 2:
                    if (!useMidi) {
                        path = "/amr/activate_but.amr";
                    }
                    break;
                case 3:
                    if (!useMidi) {
                        path = "/amr/bot_move.amr";
                    }
                    break;
                case 4:
                    if (!useMidi) {
                        path = "/amr/bot_move_box.amr";
                    }
                    break;
                case 5:
                    if (!useMidi) {
                        path = "/amr/bot_turn.amr";
                    }
                    break;
                case 6:
                    if (!useMidi) {
                        path = "/amr/laser_collis.amr";
                    }
                    break;
                case 8:
                    if (useMidi) {
                        path = "/midi/lose.mid";
                    } else {
                        path = "/amr/lose.amr";
                    }
                    break;
                case 9:
                    if (!useMidi) {
                        path = "/amr/main_menu_door_op.amr";
                    }
                    break;
                case 16:
                    if (useMidi) {
                        path = "/midi/next.mid";
                    }
                    break;
            }

            if (path == null) {
                return;
            }

            InputStream is = imageCache.getClass().getResourceAsStream(path);
            if (is == null) {
                return;
            }

            // The player type follows the same flag that chose the path, so the content type
            // matches the file.
            if (useMidi) {
                effectPlayer = Manager.createPlayer(is, "audio/midi");
            } else {
                effectPlayer = Manager.createPlayer(is, "audio/amr");
            }

            // The listener is given both the new player and the caller's BoardListener.
            effectPlayer.addPlayerListener(new EndOfMediaListener(effectPlayer, listener));

            // A loop count of 1 plays the effect once.
            effectPlayer.setLoopCount(1);
            effectPlayer.start();
        } catch (IOException e) {
            // If creating or starting the player failed after it was assigned, it is stopped and
            // closed but stays in the field.
            try {
                if (effectPlayer != null) {
                    effectPlayer.stop();
                    effectPlayer.close();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } catch (MediaException e) {
            try {
                if (effectPlayer != null) {
                    effectPlayer.stop();
                    effectPlayer.close();
                }
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
