/*
 * Serves named binary resources packed into numbered files /resource.1, /resource.2 and so on,
 * read until one is missing. Each file opens with index entries of a UTF name, a char offset and a
 * char size, closed by "*EOF*". The singleton reads every index once into parallel arrays, then
 * fetches data by skipping offset bytes from the start of the owning file, or returns arrays kept
 * by preload.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public final class ResourceManager {

  private static ResourceManager instance;
  private int resourceCount = 0;
  private int count;
  public String[] keys;
  private short[] resourceIds;
  private char[] offsets;
  private char[] sizes;
  private byte[][] cache;

  public static final ResourceManager getInstance() {
    if (instance == null) {
      instance = new ResourceManager();
      instance.loadIndex();
    }
    return instance;
  }

  private void loadIndex() {
    count = 0;
    // There is fixed room for 200 entries across all files; offsets and sizes are 16-bit unsigned,
    // so each is at most 65535.
    keys = new String[200];
    resourceIds = new short[200];
    offsets = new char[200];
    sizes = new char[200];
    cache = new byte[200][];
    short resourceNo = 1;
    InputStream in = getClass().getResourceAsStream("/resource." + resourceNo);
    while (in != null) {
      resourceCount = resourceNo;
      DataInputStream dataInputStream = new DataInputStream(in);
      while (readEntry(resourceNo, dataInputStream))
        ;
      try {
        dataInputStream.close();
      } catch (IOException e) {
      }
      ++resourceNo;
      in = getClass().getResourceAsStream("/resource." + resourceNo);
    }
    int n;
    // Counts non-null keys, which includes the last file's "*EOF*" slot, and trims the id, offset
    // and size arrays to that length; keys and cache keep 200 slots.
    for (n = 0; n < keys.length && keys[n] != null; ++n)
      ;
    short[] ids = new short[n];
    char[] offs = new char[n];
    char[] szs = new char[n];
    int i = 0;
    while (i < ids.length) {
      szs[i] = sizes[i];
      offs[i] = offsets[i];
      ids[i] = resourceIds[i];
      ++i;
    }
    resourceIds = ids;
    sizes = szs;
    offsets = offs;
  }

  private boolean readEntry(short resId, DataInputStream dataInputStream) {
    try {
      resourceIds[count] = resId;
      keys[count] = dataInputStream.readUTF();
      // The "*EOF*" name is stored without advancing count, so the next file's first entry
      // overwrites it, and only the last file's marker stays past the end.
      if (keys[count].equals("*EOF*"))
        return false;
      offsets[count] = dataInputStream.readChar();
      sizes[count] = dataInputStream.readChar();
      ++count;
      return true;
    } catch (IOException e) {
      e.printStackTrace();
      return false;
    }
  }

  public final byte[] loadByName(String name) {
    int index;
    if ((index = findIndex(name)) == -1)
      return null;
    return loadByIndex(index);
  }

  public final void preload(String[] names) {
    int start = 0;
    int resId = 1;
    while (resId <= resourceCount) {
      DataInputStream din = new DataInputStream(getClass().getResourceAsStream("/resource." + resId));
      try {
        // Assumes a file's entries lie back to back in index order. For example, with entries 0-2
        // in file 1 and 3-4 in file 2, file 1 skips offsets[0] and reads 0-2, stops at entry 3,
        // and file 2 resumes from offsets[3].
        din.readFully(new byte[offsets[start]]);
        int i = start;
        while (i < count) {
          if (keys[i].equals("*EOF*")) {
            return;
          }
          if (resourceIds[i] > resId) {
            start = i;
            break;
          }
          byte[] buf = new byte[sizes[i]];
          int bytesRead = din.read(buf);
          // read may return fewer bytes than asked for, so reading continues until the entry is
          // filled.
          while (bytesRead < sizes[i]) {
            bytesRead += din.read(buf, bytesRead, sizes[i] - bytesRead);
          }
          if (matchesAny(names, keys[i])) {
            cache[i] = buf;
          }
          ++i;
        }
        ++resId;
      } catch (IOException e) {
        e.printStackTrace();
        return;
      } finally {
        try {
          din.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public final void unload(String name) {
    int index;
    if ((index = findIndex(name)) == -1)
      return;
    // Later loads of this name read from the file again.
    cache[index] = null;
  }

  private boolean matchesAny(String[] names, String key) {
    int i = 0;
    while (i < names.length) {
      if (names[i].equals(key)) {
        return true;
      }
      ++i;
    }
    return false;
  }

  public final int findIndex(String name) {
    int idx = -1;
    for (int i = 0; i < count; ++i) {
      if (keys[i] == null) {
        idx = -1;
        break;
      }
      if (!name.equals(keys[i])) continue;
      idx = i;
      break;
    }
    return idx;
  }

  public final byte[] loadByIndex(int resId) {
    // Cached arrays are handed out as they are; uncached data is read afresh on each call and not
    // kept. The argument is an entry index as returned by findIndex.
    if (cache[resId] != null)
      return cache[resId];
    DataInputStream in = new DataInputStream(getClass().getResourceAsStream("/resource." + resourceIds[resId]));
    byte[] data = new byte[sizes[resId]];
    try {
      in.readFully(new byte[offsets[resId]]);
      int totalRead = in.read(data);
      while (totalRead < sizes[resId]) {
        totalRead += in.read(data, totalRead, sizes[resId] - totalRead);
      }
      return data;
    } catch (IOException e) {
      e.printStackTrace();
      return null;
    } finally {
      try {
        in.close();
      } catch (IOException e) {
      }
    }
  }

  public final Image getImage(String name) {
    byte[] bytes = loadByName(name);
    // Expects the name to exist, because loadByName gives null otherwise.
    return Image.createImage(bytes, 0, bytes.length);
  }

  public final byte[] getBytes(String name) {
    return loadByName(name);
  }

}
