import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The stage: the canvas that runs the game loop, paints the running level and its
 * HUD, and keeps the game actions of the keys held down.
 */
public final class GameCanvas extends Canvas implements Runnable {
  static Font smallFont;
  private static GameCanvas stage;
  int width;
  int height;  // canvas size
  int keys;  // bit n is set while a key of game action n is held
  Thread loop;  // the game loop's thread; it ends once this is no longer it

  GameCanvas() {
    width = getWidth();
    height = getHeight();
    smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    stage = this;
  }

  static GameCanvas getStage() {
    return stage;
  }

  /**
   * Action 6, passed once the hero is removed, starts level 0 afresh.
   */
  void keyToAction(int action) {
    if (action == 6) {
      Level next = new Level();
      next.loadLevel(1);
      // The level is assigned only after it has loaded, so GameScreen.level never refers to a
      // half-loaded one.
      GameScreen.level = next;
    }
  }

  public void run() {
    // This is checked each frame, so setting loop to null or to another thread ends this thread
    // within a tick.
    while (loop == Thread.currentThread()) {
      tick();
      try {
        // 50 ms per frame, plus the tick's own time.
        Thread.sleep(50);
      } catch (InterruptedException e) {
      }
    }
  }

  /** One frame: the hero reads the keys, the level updates, then the canvas is repainted. */
  void tick() {
    GameScreen.getLevel().updateHero();
    GameScreen.getLevel().update();
    repaint();
    // This blocks until paint has run, so the next tick never changes the level during a paint.
    serviceRepaints();
  }

  protected void paint(Graphics g) {
    Level level = GameScreen.getLevel();
    level.render(g);
    level.drawHud(g, level.hero.health);
  }

  protected void keyPressed(int keyCode) {
    keys |= 1 << getGameAction(keyCode);
  }

  protected void keyReleased(int keyCode) {
    keys &= ~(1 << getGameAction(keyCode));
  }
}
