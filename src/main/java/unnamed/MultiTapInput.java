/*
 * Turns key codes into characters for text entry. pressKey and pressSymbolKey tag each character
 * as normal or symbol and push it onto a fixed circular queue, which popChar drains, leaving the
 * kind and character in currentKind and currentChar. In number mode, digit keys instead cycle
 * letters straight into text. Digit keys give '0'-'9'; other codes go through GameConfig.mapKey
 * and are dropped when it returns NO_KEY.
 */
package unnamed;

public final class MultiTapInput {
  public static final char NO_KEY = (char) 0x8;

  private char[][] keyChars;
  private short readIndex;
  private short writeIndex;
  private byte[] kindQueue;
  private char[] charQueue;
  private static final byte KIND_NORMAL = 0;
  private static final byte KIND_SYMBOL = 1;
  public byte currentKind;
  public char currentChar;
  private boolean numberMode = false;
  private int cycleIndex = 0;
  private long lastPressTime;
  private int lastCycleKey = -1;
  public boolean enabled = true;
  public boolean predictive = true;
  public boolean ready = false;
  /**
   * setKeyTable resets this to null, so it must be assigned before any number-mode digits arrive.
   */
  public StringBuffer text;
  private static final String DIGITS = "0123456789";

  public MultiTapInput(String keyDef) {
    setKeyTable(keyDef);
  }

  // keyDef holds the characters of keys 0-9, separated by '^'
  public final void setKeyTable(String keyDef) {
    // An empty segment comes back null from split and gives that key an empty group; parts is read
    // at indices 0-9, so keyDef needs ten segments.
    char[][] chars = new char[10][];
    String[] parts = StringUtil.split(keyDef, '^');
    for (int i = 0; i < chars.length; i++) {
      String s;
      if ((s = parts[i]) != null) {
        chars[i] = new char[s.length()];
        for (int x = 0; x < chars[i].length; x++)
          chars[i][x] = s.charAt(x);
      } else
        chars[i] = new char[0];
    }
    // Replacing the table also empties the queue, which holds 60 entries, and leaves number mode.
    initQueues(chars, 60);
    numberMode = false;
    cycleIndex = 0;
    text = null;
  }

  private final void initQueues(char[][] table, int capacity) {
    this.keyChars = table;
    writeIndex = readIndex = 0;
    kindQueue = new byte[capacity];
    charQueue = new char[capacity];
    ready = false;
  }

  public final char popChar() {
    if (!ready)
      return NO_KEY;
    currentKind = kindQueue[readIndex];
    currentChar = charQueue[readIndex];
    advanceRead();
    return currentChar;
  }

  public final synchronized void pressKey(int keyCode) {
    if (!this.enabled)
      return;
    if (numberMode) {
      pressDigit(KIND_NORMAL, keyCode);
      return;
    }
    int digit = digitValue(keyCode);
    if (digit != -1) {
      enqueue(KIND_NORMAL, DIGITS.charAt(digit));
      return;
    }
    char mapped = GameConfig.mapKey(keyCode);
    if (mapped != NO_KEY)
      enqueue(KIND_NORMAL, mapped);
  }

  public final synchronized void pressSymbolKey(int keyCode) {
    // Symbol keys count only when predictive is on and the input is outside number mode.
    if (!predictive)
      return;
    if (numberMode)
      return;
    int digit = digitValue(keyCode);
    if (digit != -1) {
      enqueue(KIND_SYMBOL, DIGITS.charAt(digit));
      return;
    }
    char mapped = GameConfig.mapKey(keyCode);
    if (mapped != NO_KEY)
      enqueue(KIND_SYMBOL, mapped);
  }

  private final synchronized void pressDigit(byte kind, int keyCode) {
    int digit = digitValue(keyCode);
    if (digit != -1) {
      cycleKey(digit);
      return;
    }
    char mapped = GameConfig.mapKey(keyCode);
    if (mapped != NO_KEY)
      enqueue(KIND_NORMAL, mapped);
  }

  private int digitValue(int keyCode) {
    switch (keyCode) {
      case GameCanvas.KEY_NUM0:
        return 0;
      case GameCanvas.KEY_NUM1:
        return 1;
      case GameCanvas.KEY_NUM2:
        return 2;
      case GameCanvas.KEY_NUM3:
        return 3;
      case GameCanvas.KEY_NUM4:
        return 4;
      case GameCanvas.KEY_NUM5:
        return 5;
      case GameCanvas.KEY_NUM6:
        return 6;
      case GameCanvas.KEY_NUM7:
        return 7;
      case GameCanvas.KEY_NUM8:
        return 8;
      case GameCanvas.KEY_NUM9:
        return 9;
      default:
        return -1;
    }
  }

  private void cycleKey(int key) {
    long now = System.currentTimeMillis();
    if (key < 0 || key >= keyChars.length)
      return;
    char[] group;
    if ((group = keyChars[key]).length <= 0)
      return;
    // Pressing the same key within 1000 ms swaps the last character for the next one in its group:
    // with "abc", presses give 'a', 'b', 'c', then 'a' again because (2+1)%3 = 0. A pause, a
    // different key or a one-character group appends index 0 instead.
    if (key == lastCycleKey && lastPressTime + 1000L > now && group.length > 1) {
      deleteLast();
      cycleIndex = (cycleIndex + 1) % group.length;
    } else
      cycleIndex = 0;
    text.append(group[cycleIndex]);
    lastPressTime = now;
    lastCycleKey = key;
  }

  public final void deleteLast() {
    if (text.length() > 0)
      text.deleteCharAt(text.length() - 1);
  }

  private void enqueue(byte kind, char ch) {
    // Writes never wait for the reader; once 60 entries are pending, the next write lands on an
    // unread slot.
    kindQueue[writeIndex] = kind;
    charQueue[writeIndex] = ch;
    ++writeIndex;
    if (writeIndex == charQueue.length)
      writeIndex = 0;
    ready = true;
  }

  private void advanceRead() {
    ++readIndex;
    if (readIndex == charQueue.length)
      readIndex = 0;
    // The queue is empty once the reader catches up with the writer.
    ready = readIndex != writeIndex;
  }
}
