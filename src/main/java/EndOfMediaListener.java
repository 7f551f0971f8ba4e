/*
 * Player listener that reacts only to the end of playback: it stops the player it was built with,
 * then asks the optional BoardListener to open its menu.
 */
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

final class EndOfMediaListener implements PlayerListener {
   private final Player player;
   private final BoardListener listener;

   EndOfMediaListener(Player player, BoardListener listener) {
      this.player = player;
      this.listener = listener;
   }

   public final void playerUpdate(Player source, String event, Object data) {
      if (event.equals("endOfMedia")) {
         try {
            this.player.stop();
         } catch (MediaException error) {
            // one retry before giving up
            try {
               this.player.stop();
            } catch (MediaException retryError) {
               retryError.printStackTrace();
            }
         }

         // The menu call happens even when both stop attempts failed; a null listener only skips
         // it.
         if (this.listener != null) {
            this.listener.openMenu();
         }
      }

   }
}
