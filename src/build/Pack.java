// Build step, not part of the game: packs every file of a folder into the resource.1, resource.2, ...
// files that unnamed.ResourceManager reads. Each pack holds an index of writeUTF(name), writeChar(offset),
// writeChar(size), closed by the name *EOF*, then the data in index order; offsets count from the start
// of the pack, so a pack stays under 64 KiB.
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Pack {

  public static void main(String[] args) throws IOException {
    File[] files = new File(args[0]).listFiles();
    Arrays.sort(files);
    File out = new File(args[1]);
    out.mkdirs();
    List<File> pack = new ArrayList<>();
    int packNo = 1;
    for (File f : files) {
      // A file too big for a pack of its own can never be placed, so fail before the loop tries.
      if (packSize(Arrays.asList(f)) > 0xFFFF)
        throw new IOException(f + " does not fit in a pack of 64 KiB");
      pack.add(f);
      // When f overflows the pack, the pack without f is written and f opens the next one. A
      // written pack is never empty, since f alone was checked to fit.
      if (packSize(pack) > 0xFFFF) {
        pack.remove(pack.size() - 1);
        write(pack, new File(out, "resource." + packNo++));
        pack.clear();
        pack.add(f);
      }
    }
    write(pack, new File(out, "resource." + packNo++));
    new File(out, "resource." + packNo).delete();
  }

  static int indexSize(List<File> pack) throws IOException {
    int size = 2 + "*EOF*".length();
    // Each entry is writeUTF's 2-byte length, the name bytes, then two 2-byte chars: "a.png" takes
    // 2 + 5 + 4 = 11.
    for (File f : pack) size += 2 + f.getName().getBytes("UTF-8").length + 4;
    return size;
  }

  static int packSize(List<File> pack) throws IOException {
    int size = indexSize(pack);
    for (File f : pack) size += (int) f.length();
    return size;
  }

  static void write(List<File> pack, File target) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream index = new DataOutputStream(bytes);
    // Data follows the index, so the first offset is the index size.
    int offset = indexSize(pack);
    for (File f : pack) {
      index.writeUTF(f.getName());
      index.writeChar(offset);
      index.writeChar((int) f.length());
      offset += (int) f.length();
    }
    index.writeUTF("*EOF*");
    for (File f : pack) index.write(Files.readAllBytes(f.toPath()));
    Files.write(target.toPath(), bytes.toByteArray());
  }
}
