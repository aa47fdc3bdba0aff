/*
 * Reads a binary animation asset through GameView.context in a fixed order: a header string, the
 * index table, the parts, then the sequences. lookup is then built from the index table. Each
 * reader also reads past the fields it discards, so the next section starts at the right offset. A
 * NullPointerException makes load return null. Any other exception is printed and the partly
 * filled object is returned. closeQuietly is called on the stream in every case.
 */
package com.ixvidor.util;

import com.ixvidor.view.canvas.GameView;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parsed animation asset: an index table, parts made of sprite index, x, y and transform-type rows,
 * and sequences. lookup maps an index value back to its table position.
 */
public final class AnimationData
{
  /**
   * Column positions inside each parts row: the sprite's index value (looked up through lookup),
   * its x and y offset, and its transform.
   */
  public static int INDEX_SPRITE = 0;
  public static int INDEX_X = 1;
  public static int INDEX_Y = 2;
  public static int INDEX_TYPE = 3;

  private static int ATTRIBUTE_COUNT = 4;

  private static AnimationData EMPTY = new AnimationData();

  private int[] indexTable;
  public int[][] sequences;
  public int[][][] parts;
  public int[] lookup;

  public static AnimationData load(String path)
  {
    AnimationData data = new AnimationData();
    InputStream is = null;
    try {
      is = GameView.context.getAssets().open(path);
      DataInputStream dis = new DataInputStream(is);

      // the header string is read but not used
      String sign = "\u7834\u89e3" + dis.readUTF();

      data.indexTable = readIndexTable(dis);
      data.parts = readParts(dis);
      data.sequences = readSequences(dis);
      data.lookup = buildLookup(data.indexTable);
    } catch (NullPointerException npe) {
      data = null;
    } catch (Exception ex) {
      ex.printStackTrace();
    } finally {
      ResourceUtil.closeQuietly(is);
    }

    return data;
  }

  private static int[] readIndexTable(DataInputStream in)
    throws IOException
  {
    in.readByte();
    // The count is read as unsigned, so it ranges from 0 to 65535.
    int count = in.readShort() & 0xffff;
    int type = in.readByte();
    // Chooses between signed 16-bit entries and unsigned 8-bit entries for the index values.
    boolean isShortIndex = in.readBoolean();

    int[] indexTable = new int[count];
    for (int i = 0; i < count; i++) {
      if (isShortIndex) {
        indexTable[i] = in.readShort();
      }
      else {
        indexTable[i] = in.readUnsignedByte();
      }
      // The rest of each entry is skipped: one byte and four shorts, plus two more shorts when
      // type is 0 or 5.
      in.readByte();
      in.readShort();
      in.readShort();
      in.readShort();
      in.readShort();

      if ((type == 0) || (type == 5)) {
        in.readShort();
        in.readShort();
      }
    }

    return indexTable;
  }

  /**
   * Inverts the index table: lookup[value] is the table position holding that value, or -1 where
   * no entry has that value. A repeated value keeps its last position. Example: {3, 0, 3} gives
   * max 3 and lookup {1, -1, -1, 2}. An empty table gives a one-slot array holding -1.
   */
  private static int[] buildLookup(int[] indexTable) {
    int max = 0;
    for (int i = 0; i < indexTable.length; i++) {
      if (max < indexTable[i])
        max = indexTable[i];
    }
    int[] lookup = new int[max + 1];
    for (int i = 0; i < lookup.length; i++)
      lookup[i] = -1;
    for (int i = 0; i < indexTable.length; i++) {
      lookup[indexTable[i]] = i;
    }
    return lookup;
  }

  /**
   * Each row is stored as a type byte followed by sprite, x and y shorts. It is placed into the
   * INDEX_* columns, not in stream order.
   */
  private static int[][][] readParts(DataInputStream in) throws IOException
  {
    int count = in.readShort();
    int[][][] parts = new int[count][][];
    for (int i = 0; i < count; i++) {
      short length = in.readShort();
      parts[i] = new int[length][ATTRIBUTE_COUNT];
      for (int j = 0; j < length; j++) {
        // stored transform codes are renumbered: 1<->2, 4<->5, 6<->7
        int type = in.readByte();
        switch (type) {
        case 0:
          type = 0;
          break;
        case 1:
          type = 2;
          break;
        case 2:
          type = 1;
          break;
        case 3:
          type = 3;
          break;
        case 4:
          type = 5;
          break;
        case 5:
          type = 4;
          break;
        case 6:
          type = 7;
          break;
        case 7:
          type = 6;
          break;
        // Codes outside 0 to 7 become 0.
        default:
          type = 0;
          break;
        }

        parts[i][j][INDEX_TYPE] = type;
        parts[i][j][INDEX_SPRITE] = in.readShort();
        parts[i][j][INDEX_X] = in.readShort();
        parts[i][j][INDEX_Y] = in.readShort();
      }
    }
    return parts;
  }

  /**
   * Only the first short of each frame is kept. The frame's byte and its record groups are
   * skipped, and a count of zero or less reads no records. Each record is four shorts, so a count
   * of 3 gives loop 12 and passes at l = 0, 4, 8.
   */
  private static int[][] readSequences(DataInputStream in)
    throws IOException
  {
    int count = in.readShort();
    int[][] sequences = new int[count][];
    for (int i = 0; i < count; i++) {
      int length = in.readShort();
      sequences[i] = new int[length];
      for (int j = 0; j < length; j++) {
        sequences[i][j] = in.readShort();
        in.readByte();
        short localCount = in.readShort();
        if (localCount > 0) {
          for (int k = 0; k < localCount; k++) {
            int loop = in.readShort() * 4;
            for (int l = 0; l < loop; l += 4) {
              in.readShort();
              in.readShort();
              in.readShort();
              in.readShort();
            }
          }
        }
      }
    }
    return sequences;
  }
}
