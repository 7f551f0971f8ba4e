/*
 * Thin wrapper that forwards drawing and clip calls to a Graphics given through setGraphics; every
 * method uses that field, so setGraphics must come first.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Painter {
   /**
    * Protected, so callers in the package can pass it straight to APIs that need a Graphics.
    */
   protected Graphics graphics;

   public final void setGraphics(Graphics g) {
      this.graphics = g;
   }

   /**
    * clipRect intersects with the current clip and so can only shrink it; setClip replaces it
    * outright.
    */
   public final void clipRect(int x, int y, int width, int height) {
      this.graphics.clipRect(x, y, width, height);
   }

   public final void drawRect(int x, int y, int width, int height) {
      this.graphics.drawRect(x, y, width, height);
   }

   public final void drawImage(Image img, int x, int y, int anchor) {
      this.graphics.drawImage(img, x, y, 20);
   }

   public final void fillRect(int x, int y, int width, int height) {
      this.graphics.fillRect(x, y, width, height);
   }

   public final int getClipHeight() {
      return this.graphics.getClipHeight();
   }

   public final int getClipWidth() {
      return this.graphics.getClipWidth();
   }

   public final int getClipX() {
      return this.graphics.getClipX();
   }

   public final int getClipY() {
      return this.graphics.getClipY();
   }

   public final int getTranslateX() {
      return this.graphics.getTranslateX();
   }

   public final int getTranslateY() {
      return this.graphics.getTranslateY();
   }

   public final void setClip(int x, int y, int width, int height) {
      this.graphics.setClip(x, y, width, height);
   }

   public final void setColor(int rgb) {
      this.graphics.setColor(rgb);
   }

   /**
    * Translations add up across calls; getTranslateX and getTranslateY report the total.
    */
   public final void translate(int x, int y) {
      this.graphics.translate(x, y);
   }
}
