// Stand-in for the Nokia UI API's DirectGraphics, which no registry serves: only the member that
// GfxUtil calls, drawn through MIDP 2.0's Graphics.drawRegion.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectGraphics {
  private final Graphics g;

  DirectGraphics(Graphics g) {
    this.g = g;
  }

  /**
   * Draws the whole of `img` at (x, y) after `manipulation`: 90, 180 or 270 turns it that many
   * degrees counter-clockwise, 8192 flips it horizontally and 16384 vertically.
   */
  public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
    // A combined manipulation draws untransformed here, unlike Nokia's, which applies both.
    int transform = Sprite.TRANS_NONE;
    if (manipulation == 90) {
      transform = Sprite.TRANS_ROT270;
    } else if (manipulation == 180) {
      transform = Sprite.TRANS_ROT180;
    } else if (manipulation == 270) {
      transform = Sprite.TRANS_ROT90;
    } else if (manipulation == 8192) {
      transform = Sprite.TRANS_MIRROR;
    } else if (manipulation == 16384) {
      transform = Sprite.TRANS_MIRROR_ROT180;
    }
    g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), transform, x, y, anchor);
  }
}
