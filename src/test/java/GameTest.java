import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/** Plays level 0 in the MIDlet as MicroEmulator's Headless host starts it, on its 176x176 screen. */
public class GameTest {
  static GameCanvas stage;
  static Level started;  // the level that startApp loaded
  Level level;
  Hero hero;

  /**
   * Starts the MIDlet in the host, the host's options first, then ends its game loop so that a
   * test runs the frames itself and never races it.
   */
  static GameCanvas start(String... options) throws Exception {
    String[] args = new String[options.length + 2];
    System.arraycopy(options, 0, args, 0, options.length);
    args[options.length] = "--usesystemclassloader";
    args[options.length + 1] = "GameScreen";
    Headless.main(args);
    // Polls until startApp has made the stage and started its loop.
    while (GameCanvas.getStage() == null || GameCanvas.getStage().loop == null) {
      Thread.sleep(10);
    }
    GameCanvas stage = GameCanvas.getStage();
    Thread loop = stage.loop;
    // Clearing loop ends run's while check, and join waits out the thread's last tick.
    stage.loop = null;
    loop.join();
    return stage;
  }

  /** The frame the stage paints now, as RGB pixels. */
  static int[] frame() {
    // Paints into an off-screen image, so a frame needs neither the host's display nor a repaint.
    Image image = Image.createImage(stage.width, stage.height);
    stage.paint(image.getGraphics());
    int[] rgb = new int[stage.width * stage.height];
    image.getRGB(rgb, 0, stage.width, 0, 0, stage.width, stage.height);
    return rgb;
  }

  /** Counts the pixels of `color` in row `y` of a frame. */
  static int count(int[] frame, int y, int color) {
    int n = 0;
    for (int x = 0; x < stage.width; x++) {
      // getRGB gives ARGB, so the alpha byte is masked off.
      n += (frame[y * stage.width + x] & 0xFFFFFF) == color ? 1 : 0;
    }
    return n;
  }

  @BeforeClass
  public static void startHost() throws Exception {
    stage = start();
    started = GameScreen.getLevel();
  }

  @Before
  public void restart() {
    stage.keys = 0;
    // The host starts once per class, and each test gets a fresh level on the same stage.
    stage.keyToAction(6);
    level = GameScreen.getLevel();
    hero = level.hero;
  }

  /** Runs frames with the key of `action` held (0 for none) until `done`, at most 300. */
  void hold(int action, BooleanSupplier done) {
    hold(action, 300, done);
    assertTrue("frames ran out", done.getAsBoolean());
  }

  void hold(int action, int frames, BooleanSupplier done) {
    if (action != 0) {
      // The key is held across the frames and released after them, even when done comes early.
      stage.keyPressed(stage.getKeyCode(action));
    }
    for (int i = 0; i < frames && !done.getAsBoolean(); i++) {
      stage.tick();
    }
    if (action != 0) {
      stage.keyReleased(stage.getKeyCode(action));
    }
  }

  /** Walks right onto the ladder and climbs down it to the lower floor. */
  void climbDown() {
    hold(Canvas.RIGHT, () -> hero.state == 7);
    hold(Canvas.DOWN, () -> hero.state != 7);
  }

  @Test
  public void startLoadsLevel0AndPaintsIt() {
    assertEquals(48, started.hero.x);
    assertEquals(96, started.hero.y);
    assertEquals(3, started.enemies.length);
    assertEquals(4, started.npcs.length);
    assertEquals(1, started.player.sheet);
    assertEquals(0, GameScreen.sizeClass);
    int[] frame = frame();
    assertEquals(0x78BEFF, frame[150 * 176 + 150] & 0xFFFFFF);  // back176
    assertEquals(0x8B5A2B, frame[100 * 176 + 10] & 0xFFFFFF);  // the wall's tiles
    assertEquals(0x0000FF, frame[(96 - 10) * 176 + 48] & 0xFFFFFF);  // the hero
    // The full bar is 49 pixels wide and scales with health out of 200.
    assertEquals(49 * 200 / 200, count(frame, 6, 0xFF0000));  // a full health bar
    // A new character enters state 0 by setState, so its entry hook runs.
    final int[] entered = { -1 };
    new Character(0, 0, 0, 1, 0) {
      void onStateEntered() {
        entered[0] = state;
      }
    };
    assertEquals(0, entered[0]);
  }

  @Test
  public void walkingStopsAtAWallAndTheCameraFollows() {
    hold(Canvas.LEFT, 10, () -> false);
    assertEquals(32 + 10 + 1, hero.x);
    hold(Canvas.RIGHT, () -> hero.x > 250);
    // The camera keeps the hero at half the 176-wide screen, 88 from its left edge.
    assertEquals(hero.x - 88, level.cameraX);
  }

  @Test
  public void jumpRisesFallsAndLands() {
    hold(Canvas.UP, () -> hero.state == 3);
    hold(0, () -> hero.state == 9);
    assertEquals(96 - 84, hero.y);
    hold(0, () -> hero.state == 10);
    assertEquals(96, hero.y);
    // Under the block over columns 3 and 4 the head ends the rise at once.
    hold(Canvas.RIGHT, () -> hero.x >= 112);
    hold(Canvas.UP, () -> hero.state == 9);
    // The feet end at the block's underside plus the hero's headroom of 29.
    assertEquals(32 + 32 + 29, hero.y);
  }

  @Test
  public void climbingTheLadder() {
    climbDown();
    assertEquals(400, hero.x);
    assertEquals(352, hero.y);
    // 90 frames at 4 up each is 360, more than the 256 from 352 to 96, so the hero waits at the
    // top, still in state 7.
    hold(Canvas.UP, 90, () -> false);
    assertEquals(96, hero.y);
    assertEquals(7, hero.state);
  }

  @Test
  public void standingOnAPlatform() {
    hold(Canvas.RIGHT, () -> hero.x >= 270);
    hold(Canvas.UP, () -> hero.state == 3);
    hold(0, () -> hero.state == 0);
    assertEquals(64 - 16 + 5, hero.y);
  }

  @Test
  public void anAttackKillsAnEnemy() {
    climbDown();
    hold(Canvas.LEFT, () -> hero.x < 294);
    hold(Canvas.FIRE, () -> level.enemies[0].removed);
    assertEquals(5, level.enemies[0].state);
    stage.tick();
    // One more tick after removed clears the slot.
    assertNull(level.enemies[0]);
  }

  @Test
  public void anEnemyPatrolsChasesAndHurtsTheHero() {
    climbDown();
    PlayerSprite enemy = level.enemies[1];
    // Back at its range's left edge it has turned.
    hold(0, () -> enemy.x == 520 - 50 && !enemy.facingLeft);
    hold(Canvas.RIGHT, () -> hero.x > 480);
    hold(0, () -> enemy.state == 8);
    hold(0, () -> hero.state == 6);
    // One hit of 40 from 200.
    assertEquals(160, hero.health);
    // 160 * 49 / 200 = 39 pixels.
    assertEquals(160 * 49 / 200, count(frame(), 6, 0xFF0000));
  }

  @Test
  public void theHerosDeathRestartsLevel0() {
    climbDown();
    hold(Canvas.RIGHT, () -> hero.x > 480);
    hold(0, () -> GameScreen.getLevel() != level);
    assertTrue(hero.removed);
    assertNotSame(level, GameScreen.getLevel());
    assertEquals(48, GameScreen.getLevel().hero.x);
    assertEquals(200, GameScreen.getLevel().hero.health);
  }
}
