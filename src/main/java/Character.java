import javax.microedition.lcdui.Graphics;

/**
 * Base class for animated world objects: position, animation state, tile collision,
 * hitboxes and a simple patrol AI.
 */
public class Character
{
  int x;
  int y;  // world pos (px)
  int width;
  int headroom;  // collision box: width wide, this much up from the feet
  boolean facingLeft;  // direction flag
  boolean removed;  // set when the owner should drop this object
  int health;
  int sheet;  // animation set index into the ImageLoader tables
  public int pendingAction;  // platform snapping in move() only runs while this is negative
  public static final int[] SPEEDS = { 24, 20, 16, 12, 8, 4 };
  int hitCount = 0;  // attack delay counter used by stepAi
  public int state = -1;  // current state id; none until the constructor enters state 0
  int frame;  // frame within the current animation
  int anim;  // animation id from ImageLoader.animTable
  int homeX;
  int homeY;  // spawn position, centre of the patrol range
  int patrolRange;  // patrol half-width in pixels
  int chaseRange;  // chase range, twice patrolRange
  int hitX;
  int hitY;
  int hitW;
  int hitH;  // hitbox of the current frame, set by updateHitbox()
  int stateTime;  // reset on each state change
  private int tileSize; // Tile width and height used for collision snapping
  private int tileSizeY;
  /**
   * Sets the spawn and home position, health and patrol half-width; starts in state 0.
   */
  Character(int sheet, int x, int y, int health, int patrolRange) {
    this.tileSize = 32;
    this.tileSizeY = 32;
    this.sheet = sheet;
    this.x = x;
    this.y = y;
    this.health = health;
    this.patrolRange = patrolRange;
    // Chase range is twice the patrol half-width, e.g. patrolRange 50 gives 100.
    this.chaseRange = patrolRange << 1;
    this.homeX = x;
    this.homeY = y;
    facingLeft = false;
    removed = false;
    // Runs before pendingAction is set to -1, so any state entry hook sees the field still at 0.
    setState(0);
    this.onSpawn();
    pendingAction = -1;
  }

  /**
   * Per-frame update. The base class only returns from state 10 to state 0.
   */
  void update() {
    if (state == 10) {
      setState(0);
    }
  }

  /** Hook called from the constructor and before this object is collision-tested. Default: no-op. */
  void onSpawn() {
  }

  /** Hook called after a state change, once the animation has been swapped and the
   * frame counter reset. Default: no-op. */
  void onStateEntered() {
  }

  void draw(Graphics graphics) {
    if (anim < 0) {
      return;
    }
    GfxUtil.drawCharacterFrame(graphics,
	      sheet, anim, frame, this.x, this.y, facingLeft);
  }

  /**
   * Transitions to `newState`: swaps the animation, runs the entry hook and resets
   * stateTime. No-op when the state is unchanged or when entering 6 from 5.
   */
  final void setState(int newState) {
    if (state == newState) {
      return;
    }
    switch (newState) {
        case 6:
          // A character already in state 5 cannot be put back into state 6.
          if (state == 5) {
            return;
          }
          break;
        default:
          break;
    }
    state = newState;
    setAnim(state);
    onStateEntered();
    // stateTime is reset after the entry hook, so the hook cannot keep a value it writes there.
    stateTime = 0;
  }

  /**
   * Steps to the next animation frame. When the animation is exhausted either resets to 0
   * (looping) or holds on the last frame, and returns true.
   */
  final boolean advanceFrame(boolean loop) {
    ++this.frame;
    if (this.frame >= ImageLoader.frameCounts[sheet][anim]) {
      if (loop) {
        this.frame = 0;
      } else {
        // Without looping the frame holds on the last one; true is returned on every call once it
        // is exhausted.
        this.frame = ImageLoader.frameCounts[sheet][anim]- 1;
      }
      return true;
    }
    return false;
  }

  /**
   * Resolves motion (dx, dy) against the tile flags at the foot, head and front edges,
   * snapping to the tile grid when blocked. dx moves in the facing direction.
   */
  void move(int dx, int dy) {
    if (dy > 0) {
      // Moving down: a tile with flag bit 3 centres x on its column and enters state 7.
      if (tileBit3Set(x,y+ dy)) {
        // Centres x on the tile: e.g. x 70 becomes 64 + 16 = 80.
        this.x = this.x / tileSize*tileSize + ( tileSize >> 1);
        if (state == 7) {
          this.y += dy;
          return;
        }
        // Snaps down to the tile row boundary plus headroom when entering state 7.
        this.y = (this.y + dy) / tileSizeY * tileSizeY + headroom;
        setState(7);
        return;
      }
      // Each foot corner is probed one pixel inside the box; standing on a sheet 9 object stops
      // the fall test.
      if (pendingAction < 0 && !snapToPlatform(x - (width >> 1) + 1, y + dy) && !snapToPlatform(x + (width >> 1) - 1, y + dy)) {
        if (tileBit1Set(x - (width >> 1) + 1, y + dy) && tileBit1Set(x + (width >> 1) - 1, y + dy)) {
          y += dy;
          if (state != 3) {
            setState(9);
          }
        } else {
          // Integer division floors to the tile row, e.g. y 100 becomes 96.
          y = (y + dy) / tileSizeY * tileSizeY;// Landed on a floor: lock y to tile pitch.
          this.landIfFalling();
        }
      }
    } else if (dy < 0) { // Moving up: flag bit 3 enters state 7, else probe both edges and snap below a blocking tile.
      if (tileBit3Set(x, y + dy - headroom)) {
        x = x / tileSize * tileSize + (tileSize >> 1);
        if (state == 7) {
           y += dy;
          return;
        }
        setState(7);
        return;
      }
      if (state != 7) {
        if (tileBit0Set(x - (width >> 1) + 1,y + dy- headroom ) && tileBit0Set(x + (width >> 1) - 1, y + dy - headroom)) {
          y += dy;
        } else {
          // Head blocked: puts the head just under the blocking tile's lower edge and enters state
          // 9.
          y = (y + dy - headroom) / tileSizeY * tileSizeY + tileSizeY + headroom;
          setState(9);
        }
      }
    }

    if (dx != 0) // Horizontal move goes in the facing direction.
    {
      if (facingLeft) {
        // Both the foot (2 px up) and the head must be passable; otherwise x is snapped one pixel
        // clear of the tile edge.
        if (tileBit2Set((x - (width >> 1)) - dx,y - 2) && tileBit2Set(x - (width >> 1) - dx, (y - headroom))) {
            x -= dx;
        } else {
            x = ((x - (width >> 1) - dx) / tileSize*tileSize )+ tileSize + (width >> 1) + 1;
            this.landIfFalling();
        }
      } else {
        if( tileBit2Set(x + (width >> 1) + dx, y - 2) && tileBit2Set(x + (width >> 1) + dx, y - headroom) ) {
            x += dx;
        } else {
            x = (x + (width >> 1) + dx) / tileSize*tileSize - (width >> 1) - 1;
            this.landIfFalling();
        }
      }
    }
  }

  private void setAnim(int newState) {
    frame = 0x0;
    anim = ImageLoader.animTable[this.sheet][newState];
  }

  /**
   * Patrol AI for `self` against `player`: leaves state 0 for patrol (1), turns back at the
   * edge of the patrol range, chases (8) a player inside it, attacks (4) on contact and,
   * when hit (6) with no health left, goes to state 5.
   */
  public static final void stepAi(Character player, Character self) {
    switch (self.state) {
    case 0:
      self.setState(1);
      return;
    case 1:
      // Inside the patrol range it looks for the player; outside it turns back toward home.
      if (self.x <= self.homeX + self.patrolRange && self.x >= self.homeX - self.patrolRange) {
        if (player.x < self.homeX + self.patrolRange && player.x > self.homeX - self.patrolRange && Math.abs(player.y - self.y) < 0x0A) {
          self.facingLeft = self.x > player.x;
          self.setState(8);
          return;
        }
        break;
      }
      self.facingLeft = self.x > self.homeX;
      return;
    case 4:
      // hitCount grows every tick in state 4, so after the third tick a hit lands whenever frame 1
      // touches.
      if (++self.hitCount >= 3 && Character.collidesWith(self, player) && self.frame == 1) {
        self.hitCount = 0;
        player.setState(6);
        return;
      }
      break;
    case 6:
      if (self.health <= 0) {
        self.setState(5);
      }
      break;
    case 8:
      if (player.x <= self.homeX + self.chaseRange && player.x >= self.homeX - self.chaseRange
          && Math.abs(player.y - self.y) <= 0x0A) {
        self.facingLeft = self.x - player.x > 0;
        if (Character.collidesWith(self, player)) {
          self.setState(4);
          return;
        }
        break;
      }
      self.setState(1);
      return;
    default:
      break;
    }
  }

  public static final boolean collidesWith(Character sprite, Character other) {
    sprite.updateHitbox();
    // other's box is its width centred on x and headroom up from the feet; onSpawn runs first so
    // it can set them.
    other.onSpawn();
    if (GfxUtil.intersects((sprite.hitX), (sprite.hitY), sprite.hitW, sprite.hitH, 
        other.x - (other.width>>1), other.y - other.headroom, other.width, other.headroom)) {
        return true;
    }
	   return false;
  }

  protected static boolean tileBit2Set(int x, int y) {
    try{
      short[][] map = GameScreen.getLevel().tileMap;
      short[] row = map[y / 32];
      short tileType;
      // Empty cells, unflagged tiles and lookups off the map all count as passable.
      if( (tileType = row[x / 32]) == -1 || ImageLoader.tileFlags[tileType] == -1 ) {
          return true;
      }
      if( (ImageLoader.tileFlags[tileType] >> 2 & 1) != 1 ) {
          return false;
      }
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  protected static boolean tileBit1Set(int x, int y) {
    try{
      short[][] map = GameScreen.getLevel().tileMap;
      short[] row = map[y / 32];
      short tileType;
      if( (tileType = row[x / 32]) == -1 || ImageLoader.tileFlags[tileType] == -1 ) {
          return true;
      }
      if( (ImageLoader.tileFlags[tileType] >> 1 & 1) != 1 ) {
          return false;
      }
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  protected static boolean tileBit0Set(int x, int y) {
    try{
      short[][] map = GameScreen.getLevel().tileMap;
      short[] row = map[y / 32];
      short tileType;
      if( (tileType = row[x / 32]) == -1 || ImageLoader.tileFlags[tileType] == -1 ) {
          return true;
      }
      if( (ImageLoader.tileFlags[tileType] >> 0 & 1) != 1 ) {
          return false;
      }
      return true;
    } catch (Exception e) {
      return true;
    }
  }

  protected static boolean tileBit3Set(int x, int y) {
    try{
      short[][] map = GameScreen.getLevel().tileMap;
      short[] row = map[y / 32];
      short tileType;
      // Unlike the other probes, empty or off-map cells report false here.
      if( (tileType = row[x / 32]) == -1 || ImageLoader.tileFlags[tileType] == -1 ) {
          return false;
      }
      if( (ImageLoader.tileFlags[tileType] >> 3 & 1) != 1 ) {
          return false;
      }
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Switches states 3 and 9 to state 10; otherwise no-op. Used by move() after a
   * blocked move.
   */
  final void landIfFalling() {
    if (state == 3 || state == 9) {
      this.setState(10);
    }
  }

  final void updateHitbox() {
    this.hitW = ImageLoader.hitBoxes[this.sheet][this.anim][this.frame * 4 + 2];
    this.hitH = ImageLoader.hitBoxes[this.sheet][this.anim][this.frame * 4 + 3];
    // Sheet 0 faces the opposite way from the others, so its hitbox offset applies on the other
    // side.
    if (sheet == 0) {
      if (facingLeft == false) {
        hitX = x + ImageLoader.hitBoxes[sheet][anim][frame*4+0];
        hitY = y + ImageLoader.hitBoxes[sheet][anim][frame*4+1];
      } else {
        hitX = x - ImageLoader.hitBoxes[sheet][anim][frame*4+0]-hitW;
        hitY = y + ImageLoader.hitBoxes[sheet][anim][frame*4+1];
      }
    } else {
      if (facingLeft) {
        hitX = x + ImageLoader.hitBoxes[sheet][anim][frame*4+0];
        hitY = y + ImageLoader.hitBoxes[sheet][anim][frame*4+1];
      } else {
        hitX = x - ImageLoader.hitBoxes[sheet][anim][frame*4+0]-hitW;
        hitY = y + ImageLoader.hitBoxes[sheet][anim][frame*4+1];
      }
    }
    // Same 16 px upward shift as drawCharacterFrame.
    hitY -= 16;
  }

  protected static final void stompHit(Character player, Character other) {
    // Only frame 1 of the player's animation can deal a hit.
    if (player.frame != 1) {
      return;
    }
    if( other != null ) {
      if (Character.collidesWith(player, other)) {
        other.setState(6);
      }
    }
  }

  /**
   * Returns true when the given Character is null or the box of patrolRange around its home
   * position lies entirely outside the camera viewport.
   */
  protected static final boolean isOffScreen(Character c) {
    if( c == null ) {
      return true;
    }
    if( c.homeX - c.patrolRange > GameScreen.getLevel().cameraX +GameCanvas.getStage().width ||
        c.homeX + c.patrolRange < GameScreen.getLevel().cameraX ||
        c.homeY - c.patrolRange > GameScreen.getLevel().cameraY + GameCanvas.getStage().height || 
        c.homeY + c.patrolRange < GameScreen.getLevel().cameraY) {
      return true;
    }
    return false;
  }

  private final boolean snapToPlatform(int footX, int footY) {
    for (int i = 0; i < GameScreen.getLevel().npcs.length; i++) {
      if (GameScreen.getLevel().npcs[i] == null) continue;
      if (GameScreen.getLevel().npcs[i].sheet != 9) continue;
      GameScreen.getLevel().npcs[i].updateHitbox();
      Character npc = GameScreen.getLevel().npcs[i];
      if (footX <= npc.hitX + npc.hitW && footX >= npc.hitX &&
          footY <= npc.hitY + npc.hitH && footY >= npc.hitY) {
        // The probe accepts the whole hitbox, but the character is always placed 5 px below its
        // top.
        this.y = npc.hitY + 5;
        return true;
      }
    }
    return false;
  }
}
