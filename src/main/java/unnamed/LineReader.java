/*
 * splits a string at a separator, counting the pieces up front and handing them out one per call
 * from a moving position.
 */
package unnamed;

public final class LineReader {

  public int lineCount;
  private String text;
  private char separator;
  private int position = 0;

  public LineReader(String text, char separator) {
    this.text = text;
    this.separator = separator;
    this.lineCount = 1;
    // the last character is skipped, so "a,b," counts 2 lines, not 3.
    for (int i = 0; i < text.length() - 1; ++i)
      if (text.charAt(i) == separator)
        ++this.lineCount;
  }

  public final String nextLine() {
    int end = this.text.indexOf(this.separator, this.position);
    if (end == -1)
      end = this.text.length();
    // once position passes the end, the min clamps it, so later calls return an empty string.
    String line = this.text.substring(Math.min(this.position, end), end);
    this.position = end + 1;
    return line;
  }

}
