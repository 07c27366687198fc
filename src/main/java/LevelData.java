/*
 * Reads a binary level file into block states and animations. The stream holds, in this order: a
 * collision table, a list of states that each have face records, and animations whose frames each
 * carry inbox and outbox keyframes. Every count comes first as an int, and strings are read with
 * readUTF. Two LevelData are equal when their states and animation frames match.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class LevelData {
  private LevelData(StateDef[] states, Animation[] levels, int[][] colMap) {
    this.blocks = states;
    this.levels = levels;
  }

  public static LevelData load(String filename) throws IOException {
    // The lookup goes through String's class, so pass a path that starts with '/' to resolve it
    // from the resource root.
    return readFrom(filename.getClass().getResourceAsStream(filename));
  }

  private static LevelData readFrom(InputStream in) throws IOException {
    // An existing DataInputStream is reused rather than wrapped again.
    DataInputStream input =
        in instanceof DataInputStream ? (DataInputStream) in : new DataInputStream(in);
    try {
      // The collision table is an int row count followed by five ints per row.
      int[][] colMap = new int[input.readInt()][5];
      for (int i = 0; i < colMap.length; i++) {
        colMap[i] =
            new int[] {
              input.readInt(), input.readInt(), input.readInt(), input.readInt(), input.readInt(),
            };
      }

      StateDef[] states = new StateDef[input.readInt()];
      for (int i = 0; i < states.length; i++) {
        int[][] faces = new int[input.readInt()][4];
        for (int j = 0; j < faces.length; j++) {
          // Each face is three ints plus one signed byte widened to int.
          faces[j] = new int[] {input.readInt(), input.readInt(), input.readInt(), input.readByte()};
        }
        // Every state receives the same collision table.
        states[i] = new StateDef(colMap, faces);
      }

      Animation[] levels = new Animation[input.readInt()];
      for (int i = 0; i < levels.length; i++) {
        String name = input.readUTF();
        String metadata = input.readUTF();
        // Each frame record is three ints, a long and a UTF string, followed by the inbox and
        // outbox keyframe lists.
        Sequence[] frames = new Sequence[input.readInt()];
        for (int j = 0; j < frames.length; j++) {
          frames[j] =
              new Sequence(
                  input.readInt(),
                  input.readInt(),
                  input.readInt(),
                  input.readLong(),
                  input.readUTF(),
                  states);
          int collCount = input.readInt();
          for (int n = 0; n < collCount; n++) {
            frames[j].addInbox(
                new Keyframe(
                    input.readInt() + frames[j].level,
                    input.readInt() + frames[j].count,
                    input.readInt(),
                    input.readInt(),
                    input.readUTF()));
          }

          int atkeCount = input.readInt();
          for (int m = 0; m < atkeCount; m++) {
            frames[j].addOutbox(
                new Keyframe(
                    input.readInt() + frames[j].level,
                    input.readInt() + frames[j].count,
                    input.readInt(),
                    input.readInt(),
                    input.readUTF()));
          }
        }

        levels[i] = new Animation(frames, name, metadata, -1, 0, states, null);
      }
      LevelData levelData = new LevelData(states, levels, colMap);
      return levelData;
    } finally {
      // The stream is closed even when a read throws; a failing close is ignored, so the read's
      // result or exception is what the caller sees.
      if (input != null) {
        try {
          input.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Compares states one by one with equals and animations with sameFrames, after the lengths
   * match; the collision table is not compared.
   */
  public final boolean equals(Object o) {
    if (o instanceof LevelData) {
      LevelData levelData = (LevelData) o;
      if (blocks.length != levelData.blocks.length || levels.length != levelData.levels.length) {
        return false;
      }
      for (int i = 0; i < blocks.length; i++) {
        if (!blocks[i].equals(levelData.blocks[i])) {
          return false;
        }
      }
      for (int j = 0; j < levels.length; j++) {
        if (!levels[j].sameFrames(levelData.levels[j])) {
          return false;
        }
      }
      return true;
    }
    return false;
  }

  public final StateDef[] blocks;
  public final Animation[] levels;
}
