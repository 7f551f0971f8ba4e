/*
 * Splash screen that plays a numbered PNG sequence from /graphics/frames/, one frame per second,
 * on a thread started by start. Playback ends when a frame fails to load or stop is called; a
 * natural end pops the screen, while FIRE opens the menu through ScreenController.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Screen implements Runnable {
   private int frameDelay;
   private Image frameImage;
   private int frameIndex;
   /**
    * Set by stop; checked before each frame and when deciding whether to pop.
    */
   private boolean stopped;

   public SplashScreen() {
      this.frameDelay = 1000;
      this.frameImage = null;
      this.stopped = false;
      this.frameIndex = 0;
   }

   public final synchronized void render() {
      if (this.frameImage != null) {
         super.surface.drawImage(this.frameImage, 0, 0, 20);
      }

   }

   public final void run() {
      while(!this.stopped) {
         Image frame;
         try {
            // Frames are numbered from 1, since the index grows before the first load.
            ++this.frameIndex;

            try {
               frame = Image.createImage("/graphics/frames/" + this.frameIndex + ".png");
            } catch (OutOfMemoryError error) {
               break;
            }
         } catch (IOException error) {
            break;
         }

         if (frame == null) {
            break;
         }

         synchronized(this) {
            this.frameImage = frame;
         }

         ScreenContainer.repaintCanvas();

         try {
            Thread.sleep(this.frameDelay);
         } catch (InterruptedException error) {
            error.printStackTrace();
         }
      }

      synchronized(this) {
         // Drops the last frame so render draws nothing.
         this.frameImage = null;
      }

      // Popped only when the sequence ran out; after stop the screen is left as it is.
      if (!this.stopped) {
         ScreenContainer.getInstance().popScreen();
      }

   }

   public final void start() {
      (new Thread(this)).start();
   }

   public final void stop() {
      this.stopped = true;
   }

   protected final void onKeyDown(int keycode) {
      if (ScreenContainer.getInstance().getGameAction(keycode) == Canvas.FIRE) {
         ScreenController.instance.show();
      }

   }
}
