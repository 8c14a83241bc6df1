import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Loads the tile, sprite and map tables and the images. Every data file is read as shorts:
 * a table is a row count, then each row as its length and its values; a list of tables is a
 * table count, then the tables.
 */
public final class ImageLoader {
  static short[][] drawPos;  // per tile or sprite part: {image, srcX, srcY, w, h[, transform]}
  static short[][][][] npcParts;  // [sheet][anim][frame] -> {tile, dx, dy} triples
  static short[][] animTable;  // [sheet][state] -> anim
  static short[][][] hitBoxes;  // [sheet][anim][frame * 4 + {x, y, w, h}]
  static int[][] frameCounts;  // frames per [sheet][anim]
  static byte[] tileFlags;  // per drawPos row, bits 0-3: passable up, down, across, ladder; -1 none
  static Image[] images;  // indexed by drawPos's first column
  // Flags of the tiles cut from images 0, 1 and 2: solid, one-way ledge, ladder. The later
  // images hold decoration and sprites, which have none.
  private static final byte[] IMAGE_FLAGS = { 0, 5, 15 };

  static short[][] loadDrawPos(String path) {
    try {
      return readTable(open(path));
    } catch (Exception e) {
      System.out.println("erro:" + path);
      return null;
    }
  }

  /** Reads a sheet count, then each sheet's list of animations, each a table of frames. */
  static short[][][][] loadNpcParts(String path) {
    try {
      DataInputStream in = open(path);
      short[][][][] parts = new short[in.readShort()][][][];
      for (int i = 0; i < parts.length; i++) {
        parts[i] = readTables(in);
      }
      return parts;
    } catch (Exception e) {
      System.out.println("erro:" + path);
      return null;
    }
  }

  /** Reads animTable, then hitBoxes as a list of tables, from /data/tables.bin. */
  static void loadTables() {
    try {
      DataInputStream in = open("/data/tables.bin");
      animTable = readTable(in);
      hitBoxes = readTables(in);
    } catch (Exception e) {
      // A failure here can leave animTable read while hitBoxes keeps its earlier value.
      System.out.println("erro:tables");
    }
  }

  /** Counts the frames of each animation in npcParts. */
  static int[][] loadFrameCounts() {
    // npcParts must be loaded first; otherwise this throws NullPointerException.
    int[][] counts = new int[npcParts.length][];
    for (int i = 0; i < counts.length; i++) {
      counts[i] = new int[npcParts[i].length];
      for (int j = 0; j < counts[i].length; j++) {
        counts[i][j] = npcParts[i][j].length;
      }
    }
    return counts;
  }

  /** A tile's flags follow the image it is cut from. */
  static byte[] loadTileFlags(short[][] drawPos) {
    byte[] flags = new byte[drawPos.length];
    for (int i = 0; i < flags.length; i++) {
      // Images from index 3 on give -1, which as a byte has every bit set, bits 0-3 included.
      flags[i] = drawPos[i][0] < IMAGE_FLAGS.length ? IMAGE_FLAGS[drawPos[i][0]] : -1;
    }
    return flags;
  }

  /** Reads a map as a list of tables: [0] the tile rows, [1] unused, [2] objects {type, x, y}. */
  static short[][][] loadMap(String path) {
    try {
      return readTables(open(path));
    } catch (Exception e) {
      System.out.println("erro:" + path);
      return null;
    }
  }

  /** Returns the rows of `objects` whose type, in the first column, is one of `types`. */
  static short[][] filterObjects(short[][] objects, int[] types) {
    Vector found = new Vector();
    for (int i = 0; i < objects.length; i++) {
      // There is no break, so a type listed twice adds a matching row twice.
      for (int j = 0; j < types.length; j++) {
        if (objects[i][0] == types[j]) {
          found.addElement(objects[i]);
        }
      }
    }
    // Empty when nothing matches, never null.
    short[][] result = new short[found.size()][];
    found.copyInto(result);
    return result;
  }

  /** Loads /n.png for every image n that drawPos's first column names. */
  static void prepare() {
    int count = 0;
    for (int i = 0; i < drawPos.length; i++) {
      // Every index from 0 to the highest named loads, and a missing file leaves null.
      count = Math.max(count, drawPos[i][0] + 1);
    }
    images = new Image[count];
    for (int i = 0; i < count; i++) {
      images[i] = loadImage("/" + i + ".png");
    }
  }

  static Image loadImage(String path) {
    try {
      return Image.createImage(path);
    } catch (IOException e) {
      System.out.println("erro:" + path);
      return null;
    }
  }

  /**
   * A missing resource makes this wrap null; the first read then throws, which every caller
   * catches.
   */
  private static DataInputStream open(String path) {
    return new DataInputStream(ImageLoader.class.getResourceAsStream(path));
  }

  /**
   * Shorts are big-endian, as DataInputStream reads them. For example, the table 2, 1, 7, 2, 3, 4
   * gives the rows {7} and {3, 4}.
   */
  private static short[][] readTable(DataInputStream in) throws IOException {
    short[][] rows = new short[in.readShort()][];
    for (int i = 0; i < rows.length; i++) {
      rows[i] = new short[in.readShort()];
      for (int j = 0; j < rows[i].length; j++) {
        rows[i][j] = in.readShort();
      }
    }
    return rows;
  }

  private static short[][][] readTables(DataInputStream in) throws IOException {
    short[][][] tables = new short[in.readShort()][][];
    for (int i = 0; i < tables.length; i++) {
      tables[i] = readTable(in);
    }
    return tables;
  }
}
