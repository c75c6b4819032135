/*
 * Checks that picking title cursor 3, reached with one LEFT, stops the game loop and takes SDO_5
 * off the display.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class ExitTest {
   @Test
   public void exitEndsTheMIDlet() throws Exception {
      SDO_5 game = Game.title();
      Game.tap(game, Canvas.LEFT);
      Game.waitFor("menuCursor", 3);
      Game.tap(game, Canvas.FIRE);
      Game.waitUntil(() -> !game.running && !(Game.current() instanceof SDO_5));
   }
}
