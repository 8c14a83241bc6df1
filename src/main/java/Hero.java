import javax.microedition.lcdui.Canvas;

/**
 * The player's character (sheet 0): walks, jumps, climbs and attacks by the stage's held
 * keys, through Character's motion and tile rules, and loses health to enemies' hits.
 */
public final class Hero extends Character {
  private int walk;  // this tick's step in the facing direction
  private int climb;  // this tick's step on a ladder: negative up, positive down

  Hero(int x, int y) {
    super(0, x, y, 200, 0);
  }

  void onSpawn() {
    width = 20;
    headroom = 29;
  }

  /** A hit (state 6) costs a fifth of the 200 health; with none left the hero dies (5). */
  void onStateEntered() {
    if (state == 6) {
      // From 200 health, the fifth hit reaches 0 and kills.
      health -= 40;
      if (health <= 0) {
        setState(5);
      }
    }
  }

  /** Reads the held keys into this tick's walk and climb, and starts jumps and attacks. */
  void handleKey() {
    int keys = GameCanvas.getStage().keys;
    walk = 0;
    climb = 0;
    // While attacking, dying or hurt, keys are ignored and walk and climb stay 0.
    if (state == 4 || state == 5 || state == 6) {
      return;
    }
    if ((keys & (1 << Canvas.LEFT | 1 << Canvas.RIGHT)) != 0) {
      facingLeft = (keys & 1 << Canvas.LEFT) != 0;
      walk = 6;
    }
    boolean grounded = state == 0 || state == 1 || state == 10;
    if (grounded) {
      // Only grounded states switch between standing and walking; a jump or a climb keeps its
      // state.
      setState(walk == 0 ? 0 : 1);
    }
    // UP is tested for a ladder, 4 past the head or under the feet, before a jump, so at a ladder
    // UP never jumps.
    if ((keys & 1 << Canvas.UP) != 0 && (state == 7 || tileBit3Set(x, y - headroom - 4))) {
      climb = -4;
    } else if ((keys & 1 << Canvas.DOWN) != 0 && (state == 7 || tileBit3Set(x, y + 4))) {
      climb = 4;
    } else if ((keys & 1 << Canvas.UP) != 0 && grounded) {
      setState(3);
    } else if ((keys & 1 << Canvas.FIRE) != 0 && grounded) {
      setState(4);
    }
  }

  void update() {
    super.update();
    switch (state) {
    case 3:
      // Rises by the steps of SPEEDS, one a tick, then falls; move ends the rise at a ceiling.
      move(walk, -SPEEDS[stateTime]);
      // Rechecked because move can leave state 3 at a ceiling.
      if (state == 3 && ++stateTime == SPEEDS.length) {
        setState(9);
      }
      break;
    case 4:
      Level level = GameScreen.getLevel();
      for (int i = 0; i < level.enemies.length; i++) {
        Character.stompHit(this, level.enemies[i]);
      }
      if (advanceFrame(false)) {
        setState(0);
      }
      break;
    case 5:
      removed = advanceFrame(false);
      break;
    case 6:
      if (advanceFrame(false)) {
        setState(0);
      }
      break;
    case 7:
      move(0, climb);
      move(walk, 0);
      // Off the ladder's ends the feet leave its tiles.
      if (!tileBit3Set(x, y)) {
        setState(0);
      }
      break;
    default:
      int lastY = y;
      advanceFrame(true);
      // When not climbing, the hero falls 8 per tick.
      move(walk, climb != 0 ? climb : 8);
      // A fall held up by a platform lands once it stops.
      if (y == lastY) {
        landIfFalling();
      }
      break;
    }
  }
}
