/*
 * Menu screen that animates a door opening and rails sliding in, then shows pages of menu items
 * grouped into ItemLists keyed by list id, plus a scrolling panel for about and help text. render
 * draws from shared fields, while a worker thread started by start, selectList, selectPrevList,
 * showAbout or showHelp runs run: door intro, rail slide, a sideways page slide from nextList or
 * prevList into currentList, and text auto-scroll. Both use this object's monitor. Keys move the
 * selection or scroll the text, and chosen items go to the ScreenController as (listId, itemId)
 * commands.
 */
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class ListScreen extends TiledRenderer implements BoardListener, Runnable {
   /**
    * Set once the door intro finishes; before that only text-scroll keys can get through
    * onKeyDown.
    */
   private boolean active;
   /**
    * True while the worker animates; it is cleared at the end of run only when no text scroll was
    * requested, so it stays true after text has been shown.
    */
   private boolean running;
   private int topY;
   /**
    * Y of the upper door; it falls from doorClosedY to doorOpenY, and the lower door is placed the
    * same distance from the bottom.
    */
   private int introY;
   /**
    * RGB value used for the selection rectangle.
    */
   public static int selectionColor = 255;
   public static int margin = GameResources.menuMargin;
   public static Sprite doorSprite;
   private ScreenController navigator;
   /**
    * Horizontal shift applied to all pages during a slide; run puts it back to 0 once a slide
    * ends.
    */
   private int scrollOffset;
   /**
    * One ItemList per list id, in the order ids were first used by addItemTo or addItem.
    */
   private Vector items;
   /**
    * Page drawn centred; nextList waits off the right edge and prevList off the left edge until
    * run slides it in.
    */
   private ItemList currentList;
   private ItemList nextList;
   private ItemList prevList;
   public static int rowHeight = GameResources.menuRowHeight;
   /**
    * Extra vertical space added to rowHeight between rows, used by both drawItems and the
    * selection box.
    */
   private int rowGap;
   /**
    * Y of the first text line; it decreases as the text scrolls up.
    */
   private int textY;
   private boolean fadeOut;
   /**
    * Arrow highlight flags, set on LEFT or RIGHT over a selector row and cleared on key up.
    */
   private boolean leftPressed;
   private boolean rightPressed;
   /**
    * Space between a selector value and its arrows; e.g. a 200-pixel menu image gives (int)(200 *
    * 0.1) = 20.
    */
   private int iconGap;
   /**
    * Door step per frame; pageStep is the page-slide step per frame.
    */
   private int scrollStep;
   private int pageStep;
   /**
    * Top y of the text panel and the highest value textY may take.
    */
   private int textLimit;
   private boolean scrolling;
   /**
    * Lowest y that text may occupy; setText sets it to the screen height.
    */
   private int textBottom;
   /**
    * Images named by "img" lines, created lazily by setText and read by render.
    */
   private Hashtable images;
   /**
    * Total height of the current text, computed by setText, used to know when scrolling is done.
    */
   private int textHeight;
   private BitmapFont font;
   private String text;
   private int textX;
   /**
    * Asks run to auto-scroll the text; a key press clears it to hand scrolling to the user.
    */
   private boolean scrollRequested;
   /**
    * Asks run to slide the rails back out before the text appears.
    */
   private boolean resetRequested;
   /**
    * Rails move by 10 from minOffset toward targetOffset; offsetDone records that they arrived.
    */
   private int targetOffset;
   private int minOffset;
   private boolean offsetDone;
   private int offset;

   public ListScreen() {
      this.fadeOut = this.leftPressed = this.rightPressed = false;
      this.active = this.running = false;
      this.topY = GameResources.nameImageY;
      this.introY = GameResources.doorClosedY;
      this.scrollStep = 10;
      this.pageStep = 20;
      this.navigator = null;
      this.scrollOffset = 0;
      this.items = new Vector(5);
      this.rowGap = 0;
      // 10 percent of the menu image width, truncated.
      this.iconGap = (int)(GameResources.mainMenu.getWidth() * 0.1);
      this.textLimit = GameResources.scrollTextTop;
      this.images = null;
      this.font = GameResources.autoBotFont;
      this.scrolling = false;
      this.textX = 15;
      this.scrollRequested = false;
      this.resetRequested = false;
      this.minOffset = GameResources.railsStartY;
      this.offset = this.minOffset;
      this.offsetDone = false;
      this.targetOffset = GameResources.railsY;
      // The lower door is the menuDoor image rotated 180 degrees, so both doors mirror each other.
      doorSprite = new Sprite(GameResources.menuDoor);
      doorSprite.setTransform(Sprite.TRANS_ROT180);
   }

   /**
    * Draws the menu background at x, then each row; row i sits at y + margin + (rowHeight +
    * rowGap) * i, the same formula render uses for the selection box.
    */
   private void drawItems(Vector items, int x) {
      // >> binds looser than -, so this is (screenHeight - menuHeight) / 2; e.g. 320 and 200 give
      // 60.
      int y = ScreenContainer.getInstance().getHeight() - GameResources.mainMenu.getHeight() >> 1;
      super.surface.drawImage(GameResources.mainMenu, x, y, 20);

      for(int i = 0; i < items.size(); ++i) {
         MenuItem it = (MenuItem)items.elementAt(i);
         String txt = labelFor(it.itemId);
         // labelFor gives null for id 19, so that row gets only its selector, no label.
         if (txt != null) {
            int textX = x + (GameResources.mainMenu.getWidth() - GameResources.menuFont.getStringWidth(txt) >> 1);
            GameResources.menuFont.drawString(super.surface, textX, y + margin + (rowHeight + this.rowGap) * i, txt);
         }

         // Id 19 rows are CountSelector: a centred levelCell with arrows either side and the value
         // printed in the middle.
         if (it.itemId == 19) {
            int buttonY = y + margin + (rowHeight + this.rowGap) * i + (rowHeight - GameResources.levelCell.getHeight()) / 2;
            int buttonX = x + (GameResources.mainMenu.getWidth() - GameResources.levelCell.getWidth() >> 1);
            super.surface.drawImage(GameResources.levelCell, buttonX, buttonY, 20);
            int arrowY = buttonY + (rowHeight - GameResources.arrowActive.getHeight() >> 1);
            // The right arrow is a plain image placed iconGap past the cell's right edge,
            // highlighted while RIGHT is held.
            super.surface.drawImage(this.rightPressed ? GameResources.arrowActive : GameResources.arrowInactive, buttonX + GameResources.levelCell.getWidth() + this.iconGap, arrowY, 20);
            Sprite arrow = this.leftPressed ? GameResources.arrowActiveSprite : GameResources.arrowInactiveSprite;
            // The left arrow is painted through a Sprite, placed iconGap plus the arrow width,
            // plus one more pixel, left of the cell.
            arrow.setPosition(buttonX - this.iconGap - GameResources.arrowActive.getWidth() - 1, arrowY);
            arrow.paint(super.surface.graphics);
            // value is zero-based; e.g. value 0 shows as 1.
            String number = String.valueOf(((CountSelector)it).value + 1);
            int w = GameResources.menuFont.getStringWidth(number);
            int tx = x + (GameResources.mainMenu.getWidth() - w) / 2;
            int ty = buttonY - 2 + (rowHeight - GameResources.menuFont.getLineHeight()) / 2;
            GameResources.menuFont.drawString(super.surface, tx, ty, number);
         } else if (it.itemId == 21) {
            String label = ((LevelItem)it).label;
            int w = GameResources.menuFont.getStringWidth(label);
            int tx = x + (GameResources.mainMenu.getWidth() - w >> 1);
            GameResources.menuFont.drawString(super.surface, tx, y + margin + (rowHeight + this.rowGap) * i, label);
            int buttonY = y + margin + (rowHeight + this.rowGap) * i + (rowHeight - GameResources.levelCell.getHeight()) / 2;
            int arrowY = buttonY + (rowHeight - GameResources.arrowActive.getHeight() >> 1);
            super.surface.drawImage(this.rightPressed ? GameResources.arrowActive : GameResources.arrowInactive, tx + w + this.iconGap, arrowY, 20);
            Sprite arrow = this.leftPressed ? GameResources.arrowActiveSprite : GameResources.arrowInactiveSprite;
            arrow.setPosition(tx - this.iconGap - GameResources.arrowActive.getWidth() - 1, arrowY);
            arrow.paint(super.surface.graphics);
         }
      }

   }

   public final synchronized void render() {
      // Background first, so everything after draws over it.
      tile(super.surface);
      // Top rails at offset from the top, bottom rails the same distance from the bottom, so both
      // move inward as offset grows.
      super.surface.drawImage(GameResources.rails, 0, this.offset, 20);
      super.surface.drawImage(GameResources.rails, 0, this.height - this.offset - GameResources.rails.getHeight(), 20);
      int y = ScreenContainer.getInstance().getHeight() - GameResources.mainMenu.getHeight() >> 1;
      int x = ScreenContainer.getInstance().getWidth() - GameResources.mainMenu.getWidth() >> 1;
      // A dirty list is never drawn; showAbout and showHelp queue an empty dirty list so the page
      // slides away with nothing behind it.
      if (this.currentList != null && !this.currentList.dirty) {
         this.drawItems(this.currentList.items, x + this.scrollOffset);
      }

      if (this.prevList != null && !this.prevList.dirty) {
         // x * 2 - width is about minus the menu width, placing the previous page just off the
         // left edge; e.g. width 240, menu 200: x = 20 and 40 - 240 = -200.
         this.drawItems(this.prevList.items, x * 2 + this.scrollOffset - super.width);
      }

      if (this.nextList != null && !this.nextList.dirty) {
         // The next page starts just off the right edge and moves left with scrollOffset.
         this.drawItems(this.nextList.items, super.width + this.scrollOffset);
      }

      // The selection box appears only when idle after the intro, not during a slide.
      if (this.active && !this.running && this.currentList != null && !this.currentList.dirty) {
         int rowMargin = this.currentList.selectedIndex * (rowHeight + this.rowGap);
         super.surface.setColor(selectionColor);
         super.surface.drawRect(x + GameResources.selectionInset, y + rowMargin + margin, GameResources.mainMenu.getWidth() - 2 * GameResources.selectionInset - 1, rowHeight + 1);
      }

      if (this.scrolling) {
         int startIndex = 0;
         int lineY = this.textY;
         int panelWidth = super.width;
         int clippedHeight = super.height;
         // Text is clipped to textBottom only when it is taller than that area.
         if (this.textHeight > this.textBottom) {
            super.surface.clipRect(0, 0, panelWidth, this.textBottom);
         }

         // Walks newline-separated lines and stops once lineY passes textBottom; the text arrives
         // already wrapped by KeyMapper.wrapText.
         while(lineY <= this.textBottom && startIndex < this.text.length()) {
            int lineEnd = this.text.indexOf("\n", startIndex);
            if (lineEnd == -1) {
               lineEnd = this.text.length();
            }

            String line = this.text.substring(startIndex, lineEnd);
            // A "<cent>" prefix is dropped (6 characters) and the rest is centred across the
            // panel.
            if (line.startsWith("<cent>")) {
               line = line.substring(6);
               int textWidth = this.font.getStringWidth(line);
               int nextY = lineY + this.font.getLineHeight();
               // A line is drawn only if its bottom lies in (0, textBottom], so lines scrolled
               // above the top are skipped but still advance lineY.
               if (nextY <= this.textBottom && nextY > 0) {
                  this.font.drawString(super.surface, panelWidth - textWidth >> 1, lineY, line);
               }

               lineY += this.font.getLineHeight();
            } else if (line.startsWith("img")) {
               String imgKey = line.substring(3);
               Image img = (Image)this.images.get(imgKey);
               if (img != null) {
                  super.surface.drawImage(img, 5, lineY, 20);
                  lineY += img.getHeight();
               }
            } else {
               int nextY = lineY + this.font.getLineHeight();
               if (nextY <= this.textBottom && nextY > 0) {
                  this.font.drawString(super.surface, this.textX, lineY, line);
               }

               lineY += this.font.getLineHeight();
            }

            startIndex = lineEnd + 1;
         }

         if (this.textHeight > this.textBottom) {
            super.surface.clipRect(0, 0, panelWidth, clippedHeight);
         }
      }

      // Name image and doors are drawn last, so they cover the pages and the text.
      super.surface.drawImage(GameResources.nameImage, 0, this.topY, 20);
      // render is already synchronized, so this re-enters the same monitor.
      synchronized(this) {
         super.surface.drawImage(GameResources.menuDoor, 0, this.introY, 20);
         doorSprite.setPosition(0, ScreenContainer.getInstance().getHeight() - doorSprite.getHeight() - this.introY);
         doorSprite.paint(super.surface.graphics);
      }

   }

   public final void run() {
      // Set before taking the lock, so onKeyDown sees it while this thread waits for the monitor.
      this.running = true;
      synchronized(this) {
         // Door intro: introY drops by scrollStep each frame and snaps to doorOpenY once below
         // doorOpenY + step; e.g. 100 down to 0 with step 10 runs 90, 80, ... 10, then 0 snaps and
         // sets active.
         if (!this.active) {
            do {
               this.introY -= this.scrollStep;
               if (this.introY < GameResources.doorOpenY + this.scrollStep) {
                  this.active = true;
                  ScreenContainer.repaintCanvas();
                  this.introY = GameResources.doorOpenY;
                  ScreenContainer.repaintCanvas();
                  break;
               }

               PuzzleScreen.sleepFrame(this);
            } while(!this.active);
         }

         // Rails slide in once, until reset or a text request slides them back.
         if (!this.offsetDone) {
            this.scrollToEnd();
         }

         int cx;
         // The next page moves left by pageStep per frame until one more step would pass the
         // centred x cx, then becomes current with scrollOffset 0; e.g. width 240, menu 200: cx
         // 20, scrollOffset stops at -200, then the page snaps to x 20.
         if (this.nextList != null) {
            this.scrollOffset = 0;

            for(cx = ScreenContainer.getInstance().getWidth() - GameResources.mainMenu.getWidth() >> 1; super.width + this.scrollOffset - this.pageStep > cx; PuzzleScreen.sleepFrame(this)) {
               this.scrollOffset -= this.pageStep;
            }

            // Clearing nextList stops render from drawing the page twice.
            this.currentList = this.nextList;
            this.nextList = null;
            this.scrollOffset = 0;
         } else if (this.prevList != null) {
            this.scrollOffset = 0;

            // Same slide mirrored for the previous page, moving right until the step would pass
            // the right edge.
            for(cx = ScreenContainer.getInstance().getWidth() - GameResources.mainMenu.getWidth() >> 1; this.scrollOffset + cx + this.pageStep < super.width; PuzzleScreen.sleepFrame(this)) {
               this.scrollOffset += this.pageStep;
            }

            this.currentList = this.prevList;
            this.prevList = null;
            this.scrollOffset = 0;
         }

         // Rails slide back out by 10 per frame to minOffset before text scrolling starts.
         if (this.resetRequested) {
            this.resetRequested = false;
            if (this.offsetDone) {
               while(this.offset > this.minOffset) {
                  this.offset -= 10;
                  PuzzleScreen.sleepFrame(this);
               }

               this.offsetDone = false;
            }
         }

         // textY starts at textLimit and rises one pixel per frame until the text bottom, textY +
         // textHeight, goes above height - textLimit + nameImage height; then the controller gets
         // (3, 7).
         if (this.scrollRequested) {
            this.scrolling = true;
            this.textY = this.textLimit;

            // auto-scroll until the text end is reached or a key stops it
            while(this.scrollRequested) {
               --this.textY;
               PuzzleScreen.sleepFrame(this);
               if (this.textY + this.textHeight >= super.height - this.textLimit + GameResources.nameImage.getHeight()) {
                  continue;
               }

               this.scrolling = false;
               if (this.navigator != null) {
                  this.navigator.handleCommand(3, 7);
               }
               break;
            }

            this.scrollRequested = false;
         } else {
            // After text, running stays true so keys keep reaching the scroll branch of onKeyDown.
            this.running = false;
         }

         ScreenContainer.repaintCanvas();
      }
   }

   protected final synchronized void onKeyDown(int keyCode) {
      // Keys count only while text is shown, or when the menu is idle with a drawable current
      // list.
      if (this.running && this.scrolling || this.active && !this.running && this.currentList != null && !this.currentList.dirty) {
         int gameAction = ScreenContainer.getInstance().getGameAction(keyCode);
         int oldIndex;
         MenuItem item;
         if (gameAction == Canvas.UP) {
            if (this.scrolling) {
               if (this.scrollRequested) {
                  this.scrollRequested = false;
               }

               // UP moves the text up one line and ends auto-scroll; it is clamped so the text
               // bottom never goes above the same limit run stops at.
               this.textY -= this.font.getLineHeight();
               if (this.textY + this.textHeight < super.height - this.textLimit + GameResources.nameImage.getHeight()) {
                  this.textY = super.height - this.textLimit + GameResources.nameImage.getHeight() - this.textHeight;
               }

               ScreenContainer.repaintCanvas();
            } else if (this.currentList.selectedIndex > 0) {
               // Post-decrement keeps the old index; unselectable rows are skipped upward, and if
               // none above is selectable the old index comes back; e.g. [X, B, C] with only C
               // selectable stays on C.
               oldIndex = this.currentList.selectedIndex--;

               for(item = (MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex); !item.selectable; item = (MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex)) {
                  --this.currentList.selectedIndex;
                  if (this.currentList.selectedIndex == -1) {
                     this.currentList.selectedIndex = oldIndex;
                     return;
                  }
               }

               ScreenContainer.repaintCanvas();
            }
         } else if (gameAction == Canvas.DOWN) {
            if (this.scrolling) {
               if (this.scrollRequested) {
                  this.scrollRequested = false;
               }

               // DOWN moves the text back one line, never lower than its start at textLimit.
               this.textY += this.font.getLineHeight();
               if (this.textY > this.textLimit) {
                  this.textY = this.textLimit;
               }

               ScreenContainer.repaintCanvas();
            } else if (this.currentList.selectedIndex < this.currentList.items.size() - 1) {
               // Mirror of UP: skips unselectable rows downward and restores the old index on
               // reaching the end.
               oldIndex = this.currentList.selectedIndex++;

               for(item = (MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex); !item.selectable; item = (MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex)) {
                  ++this.currentList.selectedIndex;
                  if (this.currentList.selectedIndex == this.currentList.items.size()) {
                     this.currentList.selectedIndex = oldIndex;
                     return;
                  }
               }

               ScreenContainer.repaintCanvas();
            }
         } else if (gameAction != Canvas.FIRE && keyCode != Canvas.KEY_NUM5) {
            if (gameAction == Canvas.LEFT || gameAction == Canvas.RIGHT) {
               if (this.currentList == null) {
                  return;
               }

               item = (MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex);
               if (item.itemId == 19 || item.itemId == 21) {
                  if (gameAction == Canvas.LEFT) {
                     this.leftPressed = true;
                  } else {
                     this.rightPressed = true;
                  }

                  ScreenContainer.repaintCanvas();
                  item.onKey(keyCode);
               }
            }
         } else if (this.scrolling) {
            // FIRE while text is shown ends it at once and sends (3, 7), as the end of auto-scroll
            // does.
            this.scrolling = false;
            this.scrollRequested = false;
            if (this.navigator != null) {
               this.navigator.handleCommand(3, 7);
            }
         } else if (this.navigator != null) {
            // FIRE on the menu sends the current list id and the selected item's id.
            this.navigator.handleCommand(this.currentList.listId, ((MenuItem)this.currentList.items.elementAt(this.currentList.selectedIndex)).itemId);
         }

         // The superclass also sees every handled key.
         super.onKeyDown(keyCode);
      }
   }

   /**
    * Repeats go only to the superclass, so holding a key does not keep moving the selection.
    */
   protected final void onKeyRepeat(int keyCode) {
      if (this.active) {
         super.onKeyDown(keyCode);
      }
   }

   protected final void onKeyUp(int keyCode) {
      if (this.active) {
         // Key release drops both arrow highlights and repaints.
         this.rightPressed = false;
         this.leftPressed = false;
         ScreenContainer.repaintCanvas();
         super.onKeyUp(keyCode);
      }
   }

   /**
    * On first start, queues the list at index 0 as nextList so run slides it in after the door
    * opens, plays music or effect 9 depending on midiAvailable, and starts the worker.
    */
   public final void start() {
      if (!this.active) {
         this.nextList = (ItemList)this.items.elementAt(0);
         if (GameResources.midiAvailable) {
            GameResources.playMusic();
         } else {
            GameResources.playEffect(9, this);
         }

         (new Thread(this)).start();
      }

      super.start();
   }

   public final void setNavigator(ScreenController navigator) {
      this.navigator = navigator;
   }

   /**
    * Maps an item id to its label from the current localized strings; ids without a label give "",
    * id 19 gives null, and ids 17 and 18 add the string chosen by the current sound or vibration
    * setting.
    */
   public static String labelFor(int itemId) {
      switch(itemId) {
      case 0:
         return Localization.currentStrings[18];
      case 1:
      case 6:
      case 11:
      case 12:
      case 14:
      case 15:
      case 21:
      default:
         return "";
      case 2:
         return Localization.currentStrings[3];
      case 3:
         return Localization.currentStrings[5];
      case 4:
         return Localization.currentStrings[4];
      case 5:
         return Localization.currentStrings[6];
      case 7:
         return Localization.currentStrings[9];
      case 8:
         return Localization.currentStrings[7];
      case 9:
         return Localization.currentStrings[16];
      case 10:
         return Localization.currentStrings[2];
      case 13:
         return Localization.currentStrings[8];
      case 16:
         return Localization.currentStrings[17];
      case 17:
         return SaveManager.isSoundOn() ? Localization.currentStrings[10] + ": " + Localization.currentStrings[12] : Localization.currentStrings[10] + ": " + Localization.currentStrings[13];
      case 18:
         return SaveManager.isVibrationOn() ? Localization.currentStrings[11] + ": " + Localization.currentStrings[12] : Localization.currentStrings[11] + ": " + Localization.currentStrings[13];
      case 19:
         return null;
      case 20:
         return Localization.currentStrings[27];
      case 22:
         return Localization.currentStrings[Localization.extrasId];
      case 23:
         return Localization.currentStrings[Localization.moreGamesId];
      case 24:
         return Localization.currentStrings[Localization.buyId];
      }
   }

   // Always targets list 10 and inserts at the top, whatever the arguments say.
   public final void addItem(MenuItem item, int count, int offset) {
      // An item already in list 10 by containsId is not added again; an inserted item takes the
      // selection only if the list had none (-1) and it is selectable.
      for(int i = 0; i < this.items.size(); ++i) {
         ItemList list = (ItemList)this.items.elementAt(i);
         if (list != null && list.listId == 10) {
            if (!list.containsId(item)) {
               int index = 0;
               if (index >= list.items.size()) {
                  index = list.items.size() - 1;
               }

               list.items.insertElementAt(item, index);
               if (list.selectedIndex == -1 && item.selectable) {
                  list.selectedIndex = index;
               }
            }

            return;
         }
      }

      // No list 10 yet: create it holding just this item.
      ItemList list = new ItemList();
      list.listId = 10;
      list.addItem(item);
      this.items.addElement(list);
   }

   public final void addItemTo(MenuItem item, int listId) {
      // Appends the item to the list with listId, creating and appending the list on first use;
      // duplicates by containsId are dropped.
      int i = 0;

      while(true) {
         if (i >= this.items.size()) {
            ItemList list = new ItemList();
            list.listId = listId;
            list.addItem(item);
            this.items.addElement(list);
            return;
         }

         ItemList list = (ItemList)this.items.elementAt(i);
         if (list != null && list.listId == listId) {
            if (!list.containsId(item)) {
               list.addItem(item);
            }

            return;
         }

         ++i;
      }
   }

   public final synchronized void selectList(int listId) {
      // Takes the first list with this id as nextList, then starts a worker so run slides it in.
      for(int i = 0; i < this.items.size(); ++i) {
         ItemList list = (ItemList)this.items.elementAt(i);
         if (list.listId == listId) {
            this.nextList = (ItemList)this.items.elementAt(i);
            break;
         }
      }

      (new Thread(this)).start();
   }

   public final synchronized void selectPrevList(int listId) {
      // Same as selectList, but the list slides in from the left as prevList.
      for(int i = 0; i < this.items.size(); ++i) {
         ItemList list = (ItemList)this.items.elementAt(i);
         if (list.listId == listId) {
            this.prevList = (ItemList)this.items.elementAt(i);
            break;
         }
      }

      (new Thread(this)).start();
   }

   public final synchronized void showAbout() {
      // Wraps localized string 0 to the width right of textX, queues an empty dirty list so the
      // current page slides away, and asks run to retract the rails and auto-scroll.
      this.setText(KeyMapper.wrapText(Localization.currentStrings[0], this.font, super.width - this.textX));
      this.nextList = new ItemList();
      this.nextList.dirty = true;
      this.scrollRequested = true;
      this.resetRequested = true;
      (new Thread(this)).start();
   }

   public final synchronized void showHelp() {
      // Same as showAbout, using localized string 1.
      this.setText(KeyMapper.wrapText(Localization.currentStrings[1], this.font, super.width - this.textX));
      this.nextList = new ItemList();
      this.nextList.dirty = true;
      this.scrollRequested = true;
      this.resetRequested = true;
      (new Thread(this)).start();
   }

   private void setText(String text) {
      Image img;
      // Precomputes textHeight: one font line per text line, the image height for each loadable
      // "img" line; e.g. three 12-pixel lines and a 40-pixel image give 36 + 40 + 10 = 86.
      this.textHeight = 0;
      this.text = text;

      int lineEnd;
      for(int startIndex = 0; startIndex < text.length(); startIndex = lineEnd + 1) {
         lineEnd = text.indexOf("\n", startIndex);
         if (lineEnd == -1) {
            lineEnd = text.length();
         }

         String line = text.substring(startIndex, lineEnd);
         if (line.startsWith("img")) {
            String imgKey = line.substring(3);
            if ((img = GameResources.createImage(imgKey)) != null) {
               if (this.images == null) {
                  this.images = new Hashtable(2);
               }

               this.images.put(imgKey, img);
               this.textHeight += img.getHeight();
            }
         } else {
            this.textHeight += this.font.getLineHeight();
         }
      }

      // 10 pixels of padding below the last line.
      this.textHeight += 10;
      this.textBottom = super.height;
   }

   private synchronized void scrollToEnd() {
      if (!this.offsetDone) {
         // Moves 10 per frame, then snaps to the target; e.g. 0 to 25 runs 10, 20, then 25.
         while(this.offset + 10 < this.targetOffset) {
            this.offset += 10;
            PuzzleScreen.sleepFrame(this);
         }

         this.offset = this.targetOffset;
         PuzzleScreen.sleepFrame(this);
         this.offsetDone = true;
      }

   }

   public final void reset() {
      // Back to the pre-intro state so the next start replays the door and rail animations with no
      // page shown.
      this.active = false;
      this.running = false;
      this.introY = GameResources.doorClosedY;
      this.offset = this.minOffset;
      this.scrollOffset = 0;
      this.offsetDone = false;
      this.currentList = this.nextList = this.prevList = null;
   }

   public final void openMenu() {
      // Callback from the end of a sound: resumes menu music.
      GameResources.playMusic();
   }

   public final void stop() {
      GameResources.stopMusic();
   }
}
