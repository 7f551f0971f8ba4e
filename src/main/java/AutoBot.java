/*
 * MIDlet entry point. startApp restores app properties, soft keys and saved progress, then shows a
 * logo screen in the canvas container and starts this object's thread. That thread loads the game
 * resources and waits before showing the screen controller.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class AutoBot extends MIDlet implements Runnable {

    protected void startApp() {
        SaveManager.readAppProperties(this);
        KeyMapper.loadSoftKeys();
        SaveManager.load(this);
        // init must run before any getInstance call, because getInstance throws until the
        // container exists.
        ScreenContainer.init(Display.getDisplay(this));
        ScreenContainer.getInstance().pushScreen(new LogoScreen());
        ScreenContainer.getInstance().show();
        startTime = System.currentTimeMillis();
        (new Thread(this)).start();
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    /**
     * Loads resources and keeps the logo on screen for at least two seconds.
     */
    public void run() {

        GameResources.loadResources();

        // The wait is measured from startTime set in startApp, so time spent loading resources
        // counts toward the two seconds.
        while (System.currentTimeMillis() - startTime < 2000L) {
            try {
                Thread.sleep(100L);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }

        ScreenController.instance.show();


    }
    private long startTime;
}
