/*
 * Text helpers for loading a resource as lines, replacing tokens and splitting strings, plus
 * in-place rewriting of PNG palette entries with the chunk CRC recomputed.
 */
package unnamed;

import java.util.Vector;

public final class StringUtil {

  public static String[] lines;
  private static int[] crcTable;

  public static final boolean loadLines(String resourceName) {
    lines = null;
    byte[] data = ResourceManager.getInstance().getBytes(resourceName);
    // Bytes are decoded with the platform default encoding; a trailing '\r' is stripped from each
    // line so CRLF files read the same.
    String raw = new String(data);
    LineReader reader = new LineReader(raw, '\n');
    lines = new String[reader.lineCount];
    int i = 0;
    while (i < lines.length) {
      lines[i] = reader.nextLine();
      if (lines[i].endsWith("\r"))
        lines[i] = lines[i].substring(0, lines[i].length() - 1);
      ++i;
    }
    return true;
  }

  public static final String replace(String s, String token, String replacement) {
    if (s.length() == 0)
      return s;
    int tokenlength;
    if ((tokenlength = token.length()) == 0)
      return s;
    StringBuffer replacedString = new StringBuffer();
    int find;
    if ((find = s.indexOf(token)) != -1) {
      // Each match is cut off s, so replacement text is never rescanned: replace("a-b-c", "-",
      // "+") appends "a+", then "b+", then the rest, "c".
      for (; find != -1; find = s.indexOf(token)) {
        if (find != 0)
          replacedString.append(s.substring(0, find)).append(replacement);
        else
          replacedString.append(replacement);
        s = s.substring(find + tokenlength);
      }
      replacedString.append(s);
      s = replacedString.toString();
    }
    return s;
  }

  public static final String[] split(String original, char separator) {
    Vector nodes = new Vector();
    int index = 0;
    int i;
    for (i = original.indexOf(separator); i >= 0; i = original.indexOf(separator, index)) {
      String value;
      // Empty fields become null, leading and trailing ones too: split("ab^^c", '^') gives {"ab",
      // null, "c"}, and "" gives {null}.
      if ((value = original.substring(index, i)).equals(""))
        value = null;
      nodes.addElement(value);
      index = i + 1;
    }
    String value;
    if ((value = original.substring(index, original.length())).equals(""))
      value = null;
    nodes.addElement(value);
    String[] sa = new String[nodes.size()];
    i = 0;
    while (i < sa.length) {
      sa[i] = (String) nodes.elementAt(i);
      ++i;
    }
    return sa;
  }

  public static final boolean patchPalette(byte[] png, short[][] newRgbTriplets) {
    // The chunk walk starts after the 8-byte PNG signature; p is the big-endian data length of the
    // chunk at end.
    int end = 8;
    while (end < png.length) {
      int p = ((png[end] & 0xff) << 24) + ((png[end + 1] & 0xff) << 16) + ((png[end + 2] & 0xff) << 8) + (png[end + 3] & 0xff);
      // PLTE chunk
      if (png[end + 4] == 80 && png[end + 5] == 76 && png[end + 6] == 84 && png[end + 7] == 69) {
        int pos = 8 + end;
        for (int i = 0; i < newRgbTriplets.length; ++i) {
          // Each row is {palette index, r, g, b}; index 2 writes bytes 6-8 of the palette data.
          int entry = pos + newRgbTriplets[i][0] * 3;
          png[entry] = (byte) (newRgbTriplets[i][1] & 0xff);
          png[entry + 1] = (byte) (newRgbTriplets[i][2] & 0xff);
          png[entry + 2] = (byte) (newRgbTriplets[i][3] & 0xff);
        }
        // The CRC covers the 4 type bytes plus the data and is written big-endian right after the
        // data.
        long crc = StringUtil.crc32(png, end + 4, 4 + p);
        png[end += 8 + p] = (byte) ((crc & 0xFF000000L) >> 24);
        png[end + 1] = (byte) ((crc & 0xFF0000L) >> 16);
        png[end + 2] = (byte) ((crc & 0xFF00L) >> 8);
        png[end + 3] = (byte) (crc & 0xFFL);
        return true;
      }
      // Skips the length, type, data and CRC fields to reach the next chunk; the method returns
      // false if no palette chunk appears.
      end += p + 4 + 8;
    }
    return false;
  }

  public static final long crc32(byte[] data, int offs, int len) {
    if (crcTable == null) {
      // Builds the standard reflected CRC-32 table once, on first use, and shares it.
      crcTable = new int[256];
      for (int n = 0; n < 256; ++n) {
        int r = n;
        int k = 8;
        while (--k >= 0) {
          if ((r & 1) != 0) {
            r = 0xedb88320 ^ r >>> 1;
            continue;
          }
          r >>>= 1;
        }
        crcTable[n] = r;
      }
    }
    // The CRC starts at all ones and is inverted at the end, as PNG requires; the long return
    // keeps the value unsigned.
    int crc = -1;
    int k = len;
    while (--k >= 0) {
      crc = crcTable[(crc ^ data[offs++]) & 255] ^ crc >>> 8;
    }
    crc = ~crc;
    return crc & 0xFFFFFFFFL;
  }
}
