import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One stage's data and presentation: loads the right map + tile/npc tables, owns the
 * player and the active enemies, and runs the draw + camera pipeline.
 */
public final class Level {
  // Index of the map file read by loadLevel.
  static byte levelIndex = 0;
  // Camera position in pixels (world coords of the top-left of the viewport).
  short cameraX;
  short cameraY;
  short mapCols;
  short mapRows;
  // Tile map stored row-major as tileMap[row][col]
  short[][] tileMap;
  private short[][] objectMap; // Level-authored objects
  final short screenW = (short) GameCanvas.getStage().width;
  final short screenH = (short) GameCanvas.getStage().height; // canvas width/height
  private Image bgImage;  // Background
  private Image hudImage; // Hud
  public Hero hero;   // Player-controlled character (drives camera)
  public PlayerSprite[] enemies; // Active enemies currently on the map
  public Enemy player;
  public Enemy[] npcs;
  public int counter;

  /**
   * Loads the tables and the map for the current `levelIndex` when `n` is 1, then creates
   * the hero, the enemies (object types 2-4), the other objects and the background images.
   */
  final void loadLevel(int n) {
    // Any argument other than 1 leaves the level unloaded.
    if( n == 1 ) {
      counter = 0;
    } else {
      return;
    }
    // Order matters: tileFlags is built from drawPos, so drawPos must be loaded before it.
    ImageLoader.drawPos = ImageLoader.loadDrawPos("/data/nDrawPos.bin");
    ImageLoader.npcParts = ImageLoader.loadNpcParts("/data/npc.bin");
    ImageLoader.loadTables();
    ImageLoader.frameCounts = ImageLoader.loadFrameCounts();
    ImageLoader.tileFlags = ImageLoader.loadTileFlags(ImageLoader.drawPos); // derived from draw_pos
    short[][][] mapData = ImageLoader.loadMap("/data/" + levelIndex + ".map");
    tileMap = mapData[0];
    objectMap = mapData[2];
    ImageLoader.prepare();

    mapRows = (short) tileMap.length;
    // Assumes at least one row; an empty map would throw here.
    mapCols = (short) tileMap[0].length;

    // Hero always spawns at fixed pixel (48, 96)
    hero = new Hero(48, 96);

    // Enemies
    short[][] objs = ImageLoader.filterObjects(objectMap, new int[] { 0x02, 0x03, 0x04});
    // Array is sized to the filtered list, so slots stay null for any type the switch does not
    // handle.
    enemies = new PlayerSprite[objs.length];
    for (int i = 0; i < objs.length; i++) {
      switch (objs[i][0]) {
        case 0x02:
        case 0x03:
          enemies[i] = new PlayerSprite(objs[i][0], objs[i][1], objs[i][2], 0x1D, 0x1D, 0x32, 0x32, 0x5);
          break;
        case 0x04:
          enemies[i] = new PlayerSprite(objs[i][0], objs[i][1], objs[i][2], 0x1D, 0x1D, 0x14, 0x64, 0x0);
          break;
        default:
          System.out.println("erro:"+objs[i][0]);
          break;
      }
    }

    short[][] npcParams = ImageLoader.filterObjects(objectMap, new int[] { 0x01, 0x06, 0x07,
        0x08, 0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0F, 0x10, 0x11 });
    npcs = new Enemy[npcParams.length];
    for (int i = 0; i < npcs.length; i++) {
      switch (npcParams[i][0]) {
        case 0x01:
          npcs[i] = new Enemy(npcParams[i][0], npcParams[i][1], npcParams[i][2], 0x00, true);
          // If several type 1 objects exist, player ends up as the last one.
          player = npcs[i];
          break;
        case 0x06:
          npcs[i] = new Enemy(npcParams[i][0], npcParams[i][1], npcParams[i][2], 0x00, true);
          break;
        default:
          npcs[i] = new Enemy(npcParams[i][0], npcParams[i][1], npcParams[i][2], 0x05, true);
          break;
      }
    }
    // Background and HUD images depend on width: 176 set by default, 240 set for wider screens
    String backFile = "/back176.png";
    String hudFile  = "/br176.png";
    // Any width above 176 picks the 240 set.
    if (screenW > 176) {
      backFile = "/back240.png";
      hudFile  = "/br240.png";
    }
    bgImage = ImageLoader.loadImage(backFile);
    hudImage = ImageLoader.loadImage(hudFile);
  }

  /**
   * Draws one frame: background, tiles, objects, enemies, then the hero.
   */
  final void render(Graphics g) {
    // Resets the clip to the full canvas so a clip left by a previous draw cannot hide this frame.
    g.setClip(0, 0, GameCanvas.getStage().width, GameCanvas.getStage().height);
    drawBackground(g); //Background
    drawTiles(g);
    drawNpcs(g);
    drawEnemies(g); // Active enemies on this level
    // Draw order sets layering: each step paints over the previous ones.
    hero.draw(g); // Player last so on top.
  }

  /**
   * Per-frame update: hero, camera scroll, enemy and object ticks. Once the hero is
   * removed, passes 6 to the stage's keyToAction.
   */
  final void update() {
    hero.update();
    // Center camera on hero, clipped to map bounds.
    scrollCamera((short) hero.x, (short) hero.y, hero.facingLeft);

    updateEnemies();
    updateNpcs();
    // The stage action is triggered after the enemy and object ticks of the same frame.
    if (hero.removed) {
      GameCanvas.getStage().keyToAction(6);
    }
  }

  final void updateHero() {
    hero.handleKey();
  }

  /**
   * Draws tiles whose cell intersects the current viewport. Tiles with value < 0 are
   * skipped (empty in the map).
   */
  private void drawTiles(Graphics g) {
    int startRow = cameraY / 32;
    int startCol = cameraX / 32;
    int rowCount = GameCanvas.getStage().height / 32 + 1;
    int colCount = GameCanvas.getStage().width / 32 + 1;
    // Rows are clamped so the inclusive loop stops at the last map row; the loop below uses <=, so
    // rowCount + 1 rows are drawn.
    if (startRow + rowCount >= tileMap.length) {
      rowCount = tileMap.length - 1 - startRow;
    }
    if (startCol + colCount >= tileMap[0].length) {
      colCount = tileMap[0].length - 1 - startCol;
    }
    for (int row = startRow; row <= startRow + rowCount; ++row) {
      for (int col = startCol; col <= startCol + colCount; ++col) {
        // Negative tile values mark empty cells.
        if (tileMap[row][col] < 0) continue;
        // Transform from the optional sixth column, zero when it is absent.
        short tid = tileMap[row][col];
        short tfm = (ImageLoader.drawPos[tid].length >= 6)
            ? ImageLoader.drawPos[tid][5] : 0;
        GfxUtil.drawTransformed(g,
            ImageLoader.images[ImageLoader.drawPos[tid][0]],
            ImageLoader.drawPos[tid][1], ImageLoader.drawPos[tid][2],
            ImageLoader.drawPos[tid][3], ImageLoader.drawPos[tid][4],
            col * 32 - cameraX, row * 32 - cameraY, 0, tfm);
      }
    }
  }

  /**
   * Camera chases the hero, stepping at most 10 px per frame on X and 30 px on Y, and
   * snaps once it is within that step. Clamps to map bounds.
   */
  private void scrollCamera(short targetX, short targetY, boolean facingLeft) {
    // Target sits at half screen width from the camera's left edge when facing right, and at the
    // same distance from the right edge when facing left.
    int facingOffset = screenW>>1;
    if (!facingLeft) {
      // More than 10 px off moves by exactly 10; within 10 px the camera snaps onto the target.
      if (this.cameraX + facingOffset - targetX > 10) {
        cameraX -= 10;
      } else if (this.cameraX + facingOffset - targetX < -10) {
        cameraX += 10;
      } else {
        cameraX = (short) (targetX - facingOffset);
      }
    } else if (this.cameraX + screenW - facingOffset - targetX > 10) {
      cameraX -= 10;
    } else if (this.cameraX + screenW - facingOffset - targetX < -10) {
      cameraX += 10;
    } else {
      cameraX = (short) (targetX - screenW + facingOffset);
    }
    // Vertical: keep the target 30 px below the centre of the screen.
    if (this.cameraY + (screenH >>> 1) + 30 - targetY > 30) {
      cameraY -= 30;
    } else if (this.cameraY + (screenH >>> 1) + 30 - targetY < -30) {
      cameraY += 30;
    } else {
      cameraY = (short) (targetY - (screenH >>> 1) - 30);
    }
    // Never let the camera run off the edge of the map.
    cameraX = (short) Math.max(0, this.cameraX);
    // Clamps the right edge to mapCols * 32; applied after the left clamp, so a map narrower than
    // the screen ends up with a negative camera.
    cameraX = (short) (Math.min(mapCols * 32, cameraX + screenW) - screenW);
    cameraY = (short) Math.max(0, this.cameraY);
    // Bottom clamp runs last and can push the camera negative if the map is shorter than the
    // screen.
    cameraY = (short) Math.min(cameraY, mapRows * 32 - screenH);
  }

  /**
   * Draws every enemy still alive. Slots nulled by {@link #updateEnemies} are skipped.
   */
  private final void drawEnemies(Graphics g) {
    int len = enemies.length;
    for (int idx = 0; idx < len; ++idx) {
      if (enemies[idx] == null) continue;
      enemies[idx].draw(g);
    }
  }

  /**
   * Updates every living enemy; an enemy whose removed flag is set is nulled here instead
   * of updated, so {@link #drawEnemies} skips it.
   */
  private final void updateEnemies() {
    int len = enemies.length;
    for (int idx = 0; idx < len; ++idx) {
      if (enemies[idx] == null) continue;
      // A removed enemy is nulled one frame after it sets the flag, so it is drawn once more.
      if (enemies[idx].removed) {
        enemies[idx] = null;
        continue;
      }
      enemies[idx].update();
    }
  }

  /**
   * Draws every remaining object.
   */
  private final void drawNpcs(Graphics g) {
    for (int i = 0 ; i < npcs.length; i++) {
      if (npcs[i] == null) continue;
      npcs[i].draw(g);
    }
  }

  /**
   * Ticks each active object, evicting any whose {@code update} sets the
   * removed flag. The slot is nulled so it won't draw next frame.
   */
  private final void updateNpcs() {
    for (int i = 0; i < npcs.length; i++) {
      if (npcs[i] == null) continue;
      npcs[i].update();
      // Unlike enemies, an object is nulled in the same tick whose update removed it.
      if (npcs[i].removed) {
        npcs[i] = null;
      }
    }
  }

  private final void drawBackground(Graphics g) {
    // The image is centred on the screen.
    g.drawImage(this.bgImage, screenW >> 1, screenH >> 1, Graphics.HCENTER | Graphics.VCENTER);
  }

  /**
   * Draws the HUD image and a red bar filled in proportion to `health` out of 200.
   */
  protected final void drawHud(Graphics g, int health) {
    g.drawImage(this.hudImage, 0, 0, 0);
    // Rows are {unused, x, y, full width, height}, indexed by GameScreen.sizeClass.
    byte[][] hudRects = new byte[][] { { 1, 0x1D, 0x04, 0x31, 0x07 }, { 0, 0x28, 0x05, 0x42, 0x0A } };
    g.setColor(0xFF0000);
    // A value of 200 fills the whole width; e.g. 100 on row 0 gives 100 * 49 / 200 = 24 px.
    g.fillRect(hudRects[ GameScreen.sizeClass][1], hudRects[ GameScreen.sizeClass][2], health * hudRects[GameScreen.sizeClass][3] / 200,
        hudRects[GameScreen.sizeClass][4]);
  }

}
