/**
 * An enemy (object types 2, 3 and 4, each its own sheet): patrols around its home, chases and
 * attacks the hero by Character.stepAi, and dies when the hero's hits use up its health.
 */
public final class PlayerSprite extends Character {
  private final int speed;  // step per tick while patrolling or chasing

  PlayerSprite(int type, int x, int y, int width, int headroom, int health, int patrolRange, int speed) {
    super(type, x, y, health, patrolRange);
    this.width = width;
    this.headroom = headroom;
    this.speed = speed;
  }

  /** A hit from the hero (state 6) costs 25 health. */
  void onStateEntered() {
    if (state == 6) {
      health -= 25;
    }
  }

  void update() {
    // Off screen it neither moves, animates nor reacts to the hero.
    if (Character.isOffScreen(this)) {
      return;
    }
    super.update();
    Character.stepAi(GameScreen.getLevel().hero, this);
    if (state == 4 || state == 6) {
      if (advanceFrame(false)) {
        setState(1);
      }
    } else if (state == 5) {
      removed = advanceFrame(false);
    } else {
      advanceFrame(true);
      // It steps by speed only in states 1 and 8, and it falls 8 every tick.
      move(state == 1 || state == 8 ? speed : 0, 8);
    }
  }
}
