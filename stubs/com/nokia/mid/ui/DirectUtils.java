// Stand-in for the Nokia UI API's DirectUtils, which no registry serves: only the member that
// GfxUtil calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

public class DirectUtils {
  /** Returns the DirectGraphics that draws through `g`. */
  public static DirectGraphics getDirectGraphics(Graphics g) {
    return new DirectGraphics(g);
  }
}
