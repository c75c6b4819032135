/*
 * Checks the canvas is 176 by 220, then that the title, state 2, arrives more than a second after
 * stateTimer reads 2, and that its top-left pixel is then drawn.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
   @Test
   public void showsTheLogoThenTheTitle() throws Exception {
      SDO_5 game = Game.start();
      assertTrue(Game.current() instanceof SDO_5);
      assertEquals(176, game.getWidth());
      assertEquals(220, game.getHeight());
      Game.waitFor("stateTimer", 2);
      long start = System.currentTimeMillis();
      Game.waitUntil(() -> Game.pixel(30, 62) == 0xc82828);
      Game.waitFor("state", 2);
      assertTrue(System.currentTimeMillis() - start > 1000);
      Game.waitUntil(() -> Game.pixel(0, 0) == 0x1e3c78);
   }
}
