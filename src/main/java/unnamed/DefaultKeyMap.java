package unnamed;

public final class DefaultKeyMap extends KeyMap {

  // maps device-specific negative key codes to control characters
  public final char mapKey(int keyCode) {
    char keyInput;
    switch (keyCode) {
      case -8:
        keyInput = '\t';
        break;
      case -7:
        keyInput = '\u0001';
        break;
      case -6:
        keyInput = '\u0000';
        break;
      case -5:
        keyInput = '\u0002';
        break;
      case -4:
        keyInput = '\u0004';
        break;
      case -3:
        keyInput = '\u0003';
        break;
      case -2:
        keyInput = '\u0006';
        break;
      case -1:
        keyInput = '\u0005';
        break;
      default:
        keyInput = MultiTapInput.NO_KEY;
    }
    return keyInput;
  }

}
