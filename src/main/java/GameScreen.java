import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet the host starts: makes the stage current, loads level 0 and runs the game loop
 * while the application is active.
 */
public final class GameScreen extends MIDlet {
  // 0 on a 176-wide screen, 1 on a wider one; picks the row of Level.drawHud's table.
  static int sizeClass;
  static Level level;  // the running level

  /** Returns the running level. */
  static Level getLevel() {
    return level;
  }

  protected void startApp() {
    GameCanvas stage = GameCanvas.getStage();
    // A resume after pauseApp keeps the stage and the level it has.
    if (stage == null) {
      stage = new GameCanvas();
      sizeClass = stage.width > 176 ? 1 : 0;
      stage.keyToAction(6);  // loads level 0
    }
    Display.getDisplay(this).setCurrent(stage);
    // Each start makes a fresh thread, because pauseApp ends the previous one by clearing loop.
    stage.loop = new Thread(stage);
    stage.loop.start();
  }

  protected void pauseApp() {
    // The loop thread sees this within a frame and ends, and startApp starts another.
    GameCanvas.getStage().loop = null;
  }

  protected void destroyApp(boolean unconditional) {
    GameCanvas.getStage().loop = null;
  }
}
