import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GfxUtil {
  static final short[][] frameData;

  /**
   * Tests overlap between axis-aligned boxes (x, y, w, h pairs). Used for
   * collision detection.
   */
  public static boolean intersects(int ax, int ay, int aw, int ah, int bx,
      int by, int bw, int bh) {
    // Touching edges do not count: boxes sharing only a border, e.g. a at x 0 width 10 and b at x
    // 10, return false.
    if (ax + aw > bx && ax < bx + bw && ay < by + bh && ay + ah > by) {
      return true;
    }
    return false;
  }

  /**
   * Draws small text in `color`, outlined one pixel wide in `outlineColor`.
   */
  protected static final void drawOutlinedString(Graphics g, String s, int x,
      int y, int anchor, int color, int outlineColor) {
    Font font = GameCanvas.smallFont;
    g.setFont(font);
    g.setColor(outlineColor);
    // Four copies offset one pixel up, left, down and right form the outline; the fill is drawn
    // last so it sits on top.
    g.drawString(s, x, y - 1, anchor);
    g.drawString(s, x - 1, y, anchor);
    g.drawString(s, x, y + 1, anchor);
    g.drawString(s, x + 1, y, anchor);
    g.setColor(color);
    g.drawString(s, x, y, anchor);
  }

  /**
   * Wraps a string at spaces into lines that fit the given pixel width using the small font.
   * Words are never split; each line keeps a trailing space after every word.
   */
  public static final String[] wrapText(String s, int maxWidth) {
    Font font = GameCanvas.smallFont;
    StringBuffer line = new StringBuffer();
    Vector words = new Vector();
    for (int i = 0; i < s.length(); ++i) {
      char c;
      if ((c = s.charAt(i)) == ' ') {
        words.addElement(line.toString());
        line.delete(0, line.length());
      } else {
        line.append(c);
        // The last word has no trailing space to end it, so it is flushed here; a trailing space
        // instead yields an empty final word.
        if (i == s.length() - 1) {
          words.addElement(line.toString());
          line.delete(0, line.length());
        }
      }
    }
    int lineW = 0;
    Vector result = new Vector();
    // Each word is measured with one space added, matching the space appended to it on the line.
    int spaceW = font.charWidth(' ');
    for (int i = 0; i < words.size(); ++i) {
      String word = (String) words.elementAt(i);
      int wordW = font.stringWidth(word) + spaceW;
      // A word wider than maxWidth still gets its own line; when it is the first word an empty
      // line is emitted ahead of it.
      if ((lineW += wordW) > maxWidth) {
        result.addElement(line.toString());
        lineW = wordW;
        line.delete(0, line.length());
      }
      line.append(word + " ");
      // The last line is flushed here, so an empty input string returns an empty array.
      if (i == words.size() - 1) {
        result.addElement(line.toString());
      }
    }
    String[] str = new String[result.size()];
    for (int i = 0; i < result.size(); ++i) {
      str[i] = (String) result.elementAt(i);
    }
    return str;
  }

  /**
   * Checks if a world point is currently inside the visible map viewport.
   */
  public static final boolean isInsideScreen(int x, int y) {
    // The test is strict on every side, so a point exactly on the camera's left or top edge counts
    // as outside.
    if (x < GameScreen.getLevel().cameraX + GameCanvas.getStage().width && x > GameScreen.getLevel().cameraX &&
        y < GameScreen.getLevel().cameraY + GameCanvas.getStage().height && y > GameScreen.getLevel().cameraY) {
      return true;
    }
    return false;
  }

  /**
   * Same as {@link #isInsideScreen(int, int)} but with a 1-screen margin on every side.
   */
  public static final boolean isNearScreen(int x, int y) {
    // Width << 1 is two widths: one for the screen itself plus one margin screen to the right.
    if (x < GameScreen.getLevel().cameraX + (GameCanvas.getStage().width << 1) &&
        x > GameScreen.getLevel().cameraX - GameCanvas.getStage().width &&
        y < GameScreen.getLevel().cameraY + (GameCanvas.getStage().height << 1) &&
        y > GameScreen.getLevel().cameraY - GameCanvas.getStage().height) {
      return true;
    }
    return false;
  }

  /**
   * Draws the frameData region `id` of `img` horizontally centred on x with its top at y,
   * clipped to the frame size; the previous clip is restored afterwards.
   */
  public static final void drawFrame(Graphics g, Image img, int id, int x,
      int y) {
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipW = g.getClipWidth();
    int clipH = g.getClipHeight();
    // frameData rows are {sheet, source x, source y, width, height}; index 0 is not read here.
    short frameW = frameData[id][3];
    // Centring halves the width with a shift, e.g. width 53 puts the left edge at x - 26.
    g.setClip(x - (frameW >> 1), y, frameW, frameData[id][4]);
    // The whole image is shifted so that the frame's source corner lands on the clip origin.
    g.drawImage(img, x - (frameW >> 1) - frameData[id][1], y - frameData[id][2], 0);
    g.setClip(clipX, clipY, clipW, clipH);
  }

  // Scratch clip rect used by drawTransformed
  static int savedClipX;
  static int savedClipY;
  static int savedClipW;
  static int savedClipH;
  static int interX;
  static int interY;
  static int interW;
  static int interH;

  /**
   * Draws the sub-image of `img` at source offset (offX, offY) with size (w, h) at (x, y).
   * `transform`: 0 = none, 1/2/3 = rotate 90/180/270, 4 = flip horizontal, 5 = flip vertical.
   * Nothing is drawn outside the current clip region, which is restored afterwards.
   */
  public static void drawTransformed(Graphics graphics,
      Image img, int offX, int offY, int w, int h, int x, int y, int anchor,
      int transform) {
    savedClipX = graphics.getClipX();
    savedClipY = graphics.getClipY();
    savedClipW = graphics.getClipWidth();
    savedClipH = graphics.getClipHeight();
    // Early exit when the target box lies completely outside the clip; nothing is drawn and the
    // clip is left untouched.
    if (x > savedClipX + savedClipW - 1 || y > savedClipY + savedClipH - 1
        || x + w < savedClipX || y + h < savedClipY) {
      return;
    }
    interX = Math.max(savedClipX, x);
    interY = Math.max(savedClipY, y);
    // The new clip is the overlap of the current clip and the target box, so drawing can never
    // spill past either.
    interW = Math.min(savedClipX + savedClipW - interX, x + w - interX);
    interH = Math.min(savedClipY + savedClipH - interY, y + h - interY);
    graphics.setClip(interX, interY, interW, interH);
    if (transform == 0) {
      graphics.drawImage(img, x - offX, y - offY, anchor);
    } else if (transform == 1) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      // For the rotated cases the offsets are measured from the edge that ends up at the top-left
      // after rotating, hence image width or height minus offset minus size.
      directGraphics.drawImage(img, x - offY, y - (img.getWidth() - offX - w),
          anchor, 90);
    } else if (transform == 2) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.drawImage(img, x - (img.getWidth() - offX - w), y -
          (img.getHeight() - offY - h), anchor, 180);
    } else if (transform == 3) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.drawImage(img, x - (img.getHeight() - offY - h), y - offX, anchor, 270);
    } else if (transform == 4) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.drawImage(img, x - (img.getWidth() - offX - w), y - offY,
          anchor, 8192);
    } else if (transform == 5) {
      DirectGraphics directGraphics = DirectUtils.getDirectGraphics(graphics);
      directGraphics.drawImage(img, x - offX, y -
          (img.getHeight() - offY - h), anchor, 16384);
    }
    // The saved clip is restored on every path that changed it.
    graphics.setClip(savedClipX, savedClipY, savedClipW, savedClipH);
  }

  // Draws every part (tile, x offset, y offset triples) of one frame centred on (cx, cy);
  // mirroring negates the x offsets and swaps transform 0 with 4.
  private static void drawParts(Graphics g, Image[] imgs, int cx, int cy,
      int sheet, int anim, int frame, short[][][][] parts, int mirror) {
    short[][] drawPos = ImageLoader.drawPos;
    int len = parts[sheet][anim][frame].length;
    for (int i = 0; i < len; i += 3) {
      int dx = parts[sheet][anim][frame][i + 1];
      short dy = parts[sheet][anim][frame][i + 2];
      short tile = parts[sheet][anim][frame][i];
      short transform;
      // drawPos rows with fewer than six entries have no transform column and draw untransformed.
      if (drawPos[tile].length < 6) {
        transform = 0;
      } else {
        transform = drawPos[tile][5];
      }
      if (mirror != 0) {
        dx = -dx;
        // Only transforms 0 and 4 are swapped; rotations keep their transform but still get the
        // mirrored x offset.
        if( transform == 0 ) {
          transform = 4;
        } else if( transform == 4 ) {
          transform = 0;
        }
      }
      drawTransformed(g,
          imgs[drawPos[tile][0]],
          drawPos[tile][1], drawPos[tile][2], drawPos[tile][3], drawPos[tile][4],
          cx + dx - (drawPos[tile][3] >> 1),
          cy + dy - (drawPos[tile][4] >> 1),
          0, transform);
    }
  }

  /**
   * World-space entry point for character sprites, indexes by (sheet, anim, frame) and
   * applies the camera offset before calling {@link #drawParts}.
   */
  protected static final void drawCharacterFrame(Graphics g, int sheet,
      int anim, int frame, int x, int y, boolean mirror) {
    // Sprites are drawn 16 px above the world y; updateHitbox applies the same shift.
    y -= 16;
    // Sheet 0 has its mirror sense inverted and sheet 9 is always mirrored, whatever the caller
    // passes.
    if (sheet == 0) {
      mirror = !mirror;
    } else if (sheet == 9) {
      mirror = true;
    }
    int m;
    if (mirror) {
      // The flag is inverted on the way down: mirror true becomes 0, so drawParts negates offsets
      // only when mirror is false.
      m = 0;
    } else {
      m = 1;
    }
    GfxUtil.drawParts(g, ImageLoader.images, x - GameScreen.getLevel().cameraX, y - GameScreen.getLevel().cameraY, sheet,
        anim, frame, ImageLoader.npcParts, m);
  }

  static {
    frameData = new short[][] {
        {0, 0, 0, 53, 19}, {0, 54, 0, 50, 20}, {0, 104, 0, 96, 25},
        {0, 69, 25, 77, 20}, {0, 0, 21, 68, 22}, {0, 0, 46, 136, 22},
        {0, 0, 69, 103, 25}
    };
  }
}
