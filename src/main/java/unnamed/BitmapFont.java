package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The game's bitmap font. An .nfont resource holds: byte lineHeight, byte lineSpacing, byte colour count,
// the ARGB colours as ints, then one entry a glyph to its end: char, byte advance, signed byte x offset,
// byte image width, and lineHeight rows of image width colour indices.
public final class BitmapFont {

  public int lineHeight;
  public int lineSpacing;
  private Image[] glyphs = new Image[256];
  private int[] advances = new int[256];
  private int[] offsets = new int[256];

  public static final BitmapFont fromBytes(byte[] data) {
    BitmapFont font = new BitmapFont();
    try {
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
      font.lineHeight = in.read();
      font.lineSpacing = in.read();
      int[] colors = new int[in.read()];
      for (int i = 0; i < colors.length; ++i)
        colors[i] = in.readInt();
      while (in.available() > 0) {
        char c = in.readChar();
        font.advances[c] = in.read();
        font.offsets[c] = in.readByte();
        int width = in.read();
        int[] argb = new int[width * font.lineHeight];
        for (int i = 0; i < argb.length; ++i)
          argb[i] = colors[in.read()];
        font.glyphs[c] = Image.createRGBImage(argb, width, font.lineHeight, true);
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return font;
  }

  private int charWidth(char c) {
    return c < 256 ? this.advances[c] : 0;
  }

  private int measureWidth(char[] text, int start, int end) {
    int width = 0;
    for (int i = start; i < end; ++i)
      width += charWidth(text[i]);
    return width;
  }

  public final int measureWidth(char[] text) {
    return measureWidth(text, 0, text.length);
  }

  public final void drawText(Graphics g, String text, int x, int y, int anchor) {
    drawText(g, text.toCharArray(), x, y, anchor);
  }

  public final void drawText(Graphics g, char[] text, int x, int y, int anchor) {
    drawChars(g, text, 0, text.length, x, y, anchor);
  }

  private void drawChars(Graphics g, char[] text, int start, int end, int x, int y, int anchor) {
    if ((anchor & Graphics.HCENTER) != 0)
      x -= measureWidth(text, start, end) >> 1;
    else if ((anchor & Graphics.RIGHT) != 0)
      x -= measureWidth(text, start, end);
    if ((anchor & Graphics.VCENTER) != 0)
      y -= this.lineHeight >> 1;
    for (int i = start; i < end; ++i) {
      char c = text[i];
      if (c < 256 && this.glyphs[c] != null)
        g.drawImage(this.glyphs[c], x + this.offsets[c], y, Graphics.TOP | Graphics.LEFT);
      x += charWidth(c);
    }
  }

  // splits the text into lines of at most the given width, at spaces and at '\n': {start, end} a line
  public final short[][] wrapText(char[] text, int width) {
    Vector lines = new Vector();
    int start = 0;
    int lastSpace = -1;
    for (int i = 0; i <= text.length; ++i) {
      if (i == text.length || text[i] == '\n') {
        lines.addElement(new short[]{(short) start, (short) i});
        start = i + 1;
        lastSpace = -1;
        continue;
      }
      if (measureWidth(text, start, i + 1) > width && lastSpace > start) {
        lines.addElement(new short[]{(short) start, (short) lastSpace});
        start = lastSpace + 1;
      }
      if (text[i] == ' ')
        lastSpace = i;
    }
    short[][] result = new short[lines.size()][];
    lines.copyInto(result);
    return result;
  }

  // draws lineCount lines from firstLine on, each placed by the anchor in a box of the given width
  public final void drawWrapped(Graphics g, char[] text, short[][] lines, int x, int y, int width, int anchor,
                                int firstLine, int lineCount) {
    if ((anchor & Graphics.HCENTER) != 0)
      x += width >> 1;
    else if ((anchor & Graphics.RIGHT) != 0)
      x += width;
    for (int i = firstLine; i < lines.length && i < firstLine + lineCount; ++i)
      drawChars(g, text, lines[i][0], lines[i][1], x, y + (i - firstLine) * (this.lineHeight + this.lineSpacing), anchor);
  }

  // draws the lines centred on x and y, as many as the height holds
  public final void drawBlock(Graphics g, char[] text, int x, int y, int width, int height, int anchor,
                              short[][] lines) {
    int count = Math.min(lines.length, height / (this.lineHeight + this.lineSpacing));
    drawWrapped(g, text, lines, x - (width >> 1), y - (count * (this.lineHeight + this.lineSpacing) >> 1), width,
            anchor, 0, count);
  }

}
