/**
 * A world object (types 1 and 6 to 17, each its own sheet) that plays its animation; those of
 * sheet 9 are the platforms that characters stand on.
 */
public final class Enemy extends Character {
  private final boolean loop;  // whether the animation starts over once it ends

  Enemy(int type, int x, int y, int health, boolean loop) {
    // Passes 0 where PlayerSprite passes its patrol range.
    super(type, x, y, health, 0);
    this.loop = loop;
  }

  void update() {
    advanceFrame(loop);
  }
}
