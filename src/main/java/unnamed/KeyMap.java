package unnamed;

public abstract class KeyMap {

  // maps a device key code to the control character the screens read
  public abstract char mapKey(int keyCode);

}
