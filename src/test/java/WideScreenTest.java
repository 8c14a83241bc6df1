import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The MIDlet on the 240x320 device of device240/device.xml. */
public class WideScreenTest {
  @Test
  public void aWideScreenPicksTheWideSet() throws Exception {
    // Replaces GameTest.stage so that frame and count use this stage's size.
    GameTest.stage = GameTest.start("--device", "device240/device.xml");
    assertEquals(240, GameTest.stage.width);
    assertEquals(320, GameTest.stage.height);
    assertEquals(1, GameScreen.sizeClass);
    int[] frame = GameTest.frame();
    assertEquals(0x64AAF0, frame[300 * 240 + 200] & 0xFFFFFF);  // back240
    // 0x42 is 66 pixels, the wide bar at full health.
    assertEquals(0x42, GameTest.count(frame, 10, 0xFF0000));  // the health bar on row 1 of the HUD
  }
}
