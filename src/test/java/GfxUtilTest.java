import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** GfxUtil's calls, drawn by the MIDlet's host. */
public class GfxUtilTest {
  static final int A = 0xFF0000, B = 0x00FF00, C = 0x0000FF, D = 0xFFFF00, E = 0x00FFFF, F = 0xFF00FF;
  static final int W = 0xFFFFFF;

  @BeforeClass
  public static void startHost() throws Exception {
    // These tests need GameCanvas.smallFont and a running level, which only starting the MIDlet
    // sets.
    GameTest.start();
  }

  static int pixel(Image image, int x, int y) {
    int[] rgb = new int[1];
    image.getRGB(rgb, 0, 1, x, y, 1, 1);
    // getRGB gives ARGB, so the alpha byte is masked off.
    return rgb[0] & 0xFFFFFF;
  }

  /** Pixels (2, 2), (3, 2), (2, 3) and (3, 3) of `image`, with (1, 2) and (4, 3) beside them. */
  static int[] square(Image image) {
    // (1, 2) and (4, 3) staying white shows nothing is drawn outside the 2 by 2 square.
    return new int[] { pixel(image, 2, 2), pixel(image, 3, 2), pixel(image, 2, 3), pixel(image, 3, 3),
        pixel(image, 1, 2), pixel(image, 4, 3) };
  }

  @Test
  public void drawTransformedTurnsAndFlipsTheRegion() {
    // A B C
    // D E F, of which the region at (1, 0), 2 by 2, is B C over E F.
    Image img = Image.createRGBImage(new int[] { A, B, C, D, E, F }, 3, 2, false);
    Image image = Image.createImage(8, 8);
    GfxUtil.drawTransformed(image.getGraphics(), img, 1, 0, 2, 2, 2, 2, 0, 0);
    assertArrayEquals(new int[] { B, C, E, F, W, W }, square(image));
    image = Image.createImage(8, 8);
    // Turned 90 degrees counter-clockwise the right column comes to the top.
    GfxUtil.drawTransformed(image.getGraphics(), img, 1, 0, 2, 2, 2, 2, 0, 1);
    assertArrayEquals(new int[] { C, F, B, E, W, W }, square(image));
    image = Image.createImage(8, 8);
    // Transform 4 mirrors left to right, so B C becomes C B.
    GfxUtil.drawTransformed(image.getGraphics(), img, 1, 0, 2, 2, 2, 2, 0, 4);
    assertArrayEquals(new int[] { C, B, F, E, W, W }, square(image));
  }

  @Test
  public void wrapTextBreaksAtSpacesOnly() {
    // This is the width of two words with their trailing spaces.
    int two = GameCanvas.smallFont.stringWidth("ab cd ");
    assertArrayEquals(new String[] { "ab cd ", "ef " }, GfxUtil.wrapText("ab cd ef", two));
    // A word wider than the line stands alone, after an empty line when it comes first.
    assertArrayEquals(new String[] { "", "abcdefgh ", "ab " }, GfxUtil.wrapText("abcdefgh ab", two));
    assertEquals(0, GfxUtil.wrapText("", two).length);
  }

  @Test
  public void drawOutlinedStringOutlinesTheFill() {
    Image image = Image.createImage(40, 20);
    GfxUtil.drawOutlinedString(image.getGraphics(), "I", 20, 4, Graphics.TOP | Graphics.HCENTER, A, C);
    int[] rgb = new int[40 * 20];
    image.getRGB(rgb, 0, 40, 0, 0, 40, 20);
    int fill = 0;
    int outline = 0;
    for (int i = 0; i < rgb.length; i++) {
      fill += (rgb[i] & 0xFFFFFF) == A ? 1 : 0;
      outline += (rgb[i] & 0xFFFFFF) == C ? 1 : 0;
    }
    // The fill is drawn last, over the outline's four copies, which show around it.
    assertTrue(fill > 0 && outline > 0);
  }

  @Test
  public void viewportTestsAreStrictAtTheEdges() {
    Level level = GameScreen.getLevel();
    level.cameraX = 100;
    level.cameraY = 50;
    // With the camera at (100, 50) on the 176x176 screen, inside is strictly between 100 and 276
    // across, and between 50 and 226 down.
    assertTrue(GfxUtil.isInsideScreen(101, 51));
    assertFalse(GfxUtil.isInsideScreen(100, 100));
    assertFalse(GfxUtil.isInsideScreen(276, 100));
    assertTrue(GfxUtil.isInsideScreen(275, 225));
    // Near widens each side by a screen, 176, still strictly: -76 = 100 - 176 is out.
    assertTrue(GfxUtil.isNearScreen(-75, -125));
    assertFalse(GfxUtil.isNearScreen(-76, 100));
    assertTrue(GfxUtil.isNearScreen(451, 401));
    assertFalse(GfxUtil.isNearScreen(100, 402));
  }

  @Test
  public void drawFrameDrawsItsRegionCentredAndRestoresTheClip() {
    // Frame 1 is the region at (54, 0), 50 by 20: green, beside red from x 0 to 53.
    Image img = Image.createImage(104, 20);
    Graphics g = img.getGraphics();
    g.setColor(B);
    g.fillRect(0, 0, 104, 20);
    g.setColor(A);
    g.fillRect(0, 0, 54, 20);
    Image image = Image.createImage(60, 30);
    g = image.getGraphics();
    g.setClip(1, 1, 58, 28);
    // Frame 1, centred across on x 30, spans x 5 to 54; y 5 is its top, so it covers rows 5 to 24.
    GfxUtil.drawFrame(g, img, 1, 30, 5);
    assertEquals(B, pixel(image, 5, 5));
    assertEquals(B, pixel(image, 54, 24));
    assertEquals(W, pixel(image, 4, 5));
    assertEquals(W, pixel(image, 55, 5));
    assertEquals(W, pixel(image, 30, 25));
    // 58 is the clip set above, so drawFrame restored it.
    assertEquals(58, g.getClipWidth());
  }

  @Test
  public void boxesThatOnlyTouchDoNotIntersect() {
    // The edges only touch here: 0 + 10 equals the other box's 10.
    assertFalse(GfxUtil.intersects(0, 0, 10, 10, 10, 0, 10, 10));
    assertFalse(GfxUtil.intersects(0, 0, 10, 10, 0, 10, 10, 10));
    assertTrue(GfxUtil.intersects(0, 0, 10, 10, 9, 9, 10, 10));
  }
}
