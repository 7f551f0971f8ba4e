/*
 * Draws text from one sprite sheet whose glyphs sit side by side across its top lineHeight rows.
 * Loading turns each glyph's width into a running total in charOffsets, so glyph i spans sheet
 * columns charOffsets[i-1] to charOffsets[i], starting at 0 for the first. drawString,
 * getCharWidth and getStringWidth find a character by its position in charMap and take its width
 * as the difference of neighbouring totals, so measured and drawn widths agree; characters missing
 * from charMap add no width.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Set when a font's sheet fails to decode; shared by all instances and never cleared in this
     * class.
     */
    private static boolean loadFailed = false;
    /**
     * Scratch buffer shared by all instances, emptied before and after each load.
     */
    private static StringBuffer buffer = new StringBuffer(100);
    private Image sheet;
    private short[] charOffsets;
    private String charMap;
    private int lineHeight;

    /**
     * Any exception while loading is discarded, and fields not yet assigned keep their default
     * values.
     */
    public BitmapFont(String resourcePath) {
        try {
            load(resourcePath);
        } catch (Throwable ignored) {
        }
    }

    // Format: glyph count, then (char, width byte) per glyph, line height, and the remaining bytes as the sheet image.
    private void load(String resourcePath) throws IOException {
        buffer.setLength(0);
        InputStream resourceStream = this.getClass().getResourceAsStream(resourcePath);
        // The available byte count is treated as the whole resource size; header bytes are
        // subtracted as they are read, so what remains is the image data.
        int remaining = resourceStream.available();
        DataInputStream data = new DataInputStream(resourceStream);
        int glyphCount = data.readInt();
        remaining -= 4;
        this.charOffsets = new short[glyphCount];
        int i = 0;
        while (i < glyphCount) {
            buffer.append(data.readChar());
            remaining -= 2;
            this.charOffsets[i] = (short) data.readByte();
            --remaining;
            if (i > 0) {
                // Running total: widths 5, 3 and 4 become 5, 8 and 12.
                this.charOffsets[i] += this.charOffsets[i - 1];
            }
            ++i;
        }
        this.lineHeight = data.readInt();
        remaining -= 4;
        byte[] raw = new byte[remaining];
        i = 0;
        while (i < remaining) {
            raw[i] = (byte) data.read();
            ++i;
        }
        try {
            this.sheet = Image.createImage(raw, 0, remaining);
        } catch (Throwable ignored) {
        }
        if (this.sheet == null && !loadFailed) {
            loadFailed = true;
        }
        data.close();
        this.charMap = buffer.toString();
        buffer.setLength(0);
        Runtime.getRuntime().gc();
        Thread.yield();
    }

    public final void drawString(Painter gfx, int x, int y, String text) {
        int textLength = text.length();
        int originX = gfx.getClipX();
        int originY = gfx.getClipY();
        int clipW = gfx.getClipWidth();
        int clipH = gfx.getClipHeight();
        int i = 0;
        while (i < textLength) {
            int index;
            char ch = text.charAt(i);
            if ((index = this.charIndex(ch)) != -1) {
                int charWidth = this.charOffsets[index];
                int drawX = x;
                if (index > 0) {
                    charWidth -= this.charOffsets[index - 1];
                    // The whole sheet is shifted left by the glyph's start so that the glyph lands
                    // at x. With totals 5, 8 and 12, the third glyph is 4 wide and the sheet is
                    // drawn at x - 8, anchored top-left.
                    drawX -= this.charOffsets[index - 1];
                }
                gfx.clipRect(x, y, charWidth, this.lineHeight);
                gfx.drawImage(this.sheet, drawX, y, 20);
                x += charWidth;
                // Restores the clip saved before the loop, so the next glyph's cell is not
                // narrowed by this one.
                gfx.setClip(originX, originY, clipW, clipH);
            }
            ++i;
        }
    }

    private int charIndex(char ch) {
        return this.charMap.indexOf(ch);
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    public final int getCharWidth(char ch) {
        int index;
        if ((index = this.charIndex(ch)) != -1) {
            int width = this.charOffsets[index];
            if (index > 0) {
                width -= this.charOffsets[index - 1];
            }
            return width;
        }
        return 0;
    }

    public final int getStringWidth(String text) {
        int total = 0;
        int length = text.length();
        int i = 0;
        while (i < length) {
            char ch = text.charAt(i);
            int index;
            if ((index = this.charIndex(ch)) != -1) {
                int width = this.charOffsets[index];
                if (index > 0) {
                    width -= this.charOffsets[index - 1];
                }
                total += width;
            }
            ++i;
        }
        return total;
    }
}
