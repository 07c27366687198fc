/*
 * Loads one level's tile set and two-layer tile map, then draws a screen-sized window of it. The
 * constructor picks the tile count and sheet width for levels 1 to 3, cuts the sheet into 24 px
 * images, and reads a ground layer and an overlay layer of tile codes. The images and layers are
 * static, so draw always uses those of the most recently built TileMap.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
  public TileMap(int level) {
    switch (level) {
      case 1:
        tileImages = new Image[72];
        tilesPerRow = 8;
        break;
      case 2:
        tileImages = new Image[42];
        tilesPerRow = 6;
        break;
      case 3:
        tileImages = new Image[40];
        tilesPerRow = 5;
        break;
    }
    loadImages(level);
    loadMap(level);
  }

  private void loadImages(int level) {
    int blockSize = 24;
    try {
      // Tiles are cut row-major: tile i comes from column i%tilesPerRow and row i/tilesPerRow,
      // e.g. level 2, i 13 gives (24, 48).
      Image tiles = Image.createImage("/images/bg" + level + ".png");
      for (int i = 0; i < tileImages.length; ++i) {
        tileImages[i] =
        		Image.createImage(
                tiles,
                (i % tilesPerRow) * blockSize,
                (i / tilesPerRow) * blockSize,
                blockSize,
                blockSize,
                0);
      }
    } catch (IOException e) {
      System.out.println("create map Image error!");
    }
  }

  private void loadMap(int level) {
    groundTiles = null;
    overlayTiles = null;
    // The map file is a width byte, a height byte read as unsigned, then width*height ground codes
    // and the same number of overlay codes, both row-major.
    InputStream in = getClass().getResourceAsStream("/maps/" + level + ".data");
    DataInputStream input = new DataInputStream(in);
    try {
      mapWidth = input.readByte();
      mapHeight = unsignedByte(input.readByte());
      groundTiles = new byte[mapHeight][mapWidth];
      overlayTiles = new byte[mapHeight][mapWidth];

      for (int row = 0; row < mapHeight; ++row) {
        for (int col = 0; col < mapWidth; ++col) {
          groundTiles[row][col] = input.readByte();
        }
      }

      for (int row = 0; row < mapHeight; ++row) {
        for (int col = 0; col < mapWidth; ++col) {
          overlayTiles[row][col] = input.readByte();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        input.close();
      } catch (IOException e) {
      }
    }
  }

  /**
   * Maps a signed byte to 0..255, e.g. -56 becomes 200.
   */
  private static int unsignedByte(byte b) {
    int i = b;
    if (b < 0) {
      i = 256 + i;
    }
    return i;
  }

  private static void drawTile(Graphics g, int x, int y, Image sprite) {
    // Anchor 20 is Graphics.TOP|LEFT, so x and y are the tile's top-left corner.
    g.drawImage(sprite, x, y, 20);
  }

  /*
   * 绘制地图。
   */
  public final void draw(Graphics g, int mapX, int mapY, int shiftX, int shiftY) {
    // Draws viewRows by viewCols tiles starting at map cell (mapY, mapX), shifted by a pixel
    // offset. Code 0 is empty, and code v draws tileImages[v-1]. The overlay is drawn after the
    // ground, so it appears on top.
    int viewRow = 0;
    for (int row = mapY; row < mapY + viewRows; ++row) {
      int viewCol = 0;
      // Columns past index 80 are not drawn.
      for (int col = mapX; col < mapX + viewCols && col <= 80; ++col) {
        if (groundTiles[row][col] != 0) {
          drawTile(
              g, 
              shiftX + 24 * viewCol, 
              shiftY + 24 * viewRow,
              tileImages[groundTiles[row][col] - 1]);
        }
        if (overlayTiles[row][col] != 0) {
          drawTile(
              g, 
              shiftX + 24 * viewCol, 
              shiftY + 24 * viewRow,
              tileImages[overlayTiles[row][col] - 1]);
        }
        ++viewCol;
      }
      ++viewRow;
    }
  }

  public static Image[] tileImages = null;

  public int tilesPerRow = 0;

  /**
   * 240/24+1 gives 11 columns and 208/24+1 gives 9 rows, one extra each to cover a part-scrolled
   * edge.
   */
  public static int viewCols = 240 / 24 + 1;
  public static int viewRows = 208/24 + 1;

  public static int mapWidth = 0;
  public static int mapHeight = 0;

  public static byte[][] groundTiles = null;
  public static byte[][] overlayTiles = null;
}
