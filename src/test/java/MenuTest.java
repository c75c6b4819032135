/*
 * All tests share the title screen reached in start; cursorTo steps the title cursor with RIGHT,
 * and the tests check cursor values, the states choices lead to and drawn pixels.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title menu and the screens it opens; each test starts and ends on the title screen.
 */
public class MenuTest {
   private static SDO_5 game;

   @BeforeClass
   public static void start() throws Exception {
      game = Game.title();
   }

   private static void cursorTo(int cursor) throws Exception {
      // RIGHT adds one, wrapping 3 to 0, so each tap waits for that next value; any target takes
      // at most three taps.
      while (((Integer) Game.get("menuCursor")).intValue() != cursor) {
         int next = (((Integer) Game.get("menuCursor")).intValue() + 1) % 4;
         Game.tap(game, Canvas.RIGHT);
         Game.waitFor("menuCursor", next);
      }
   }

   @Test
   public void titleCursorWrapsOverStartHelpAboutExit() throws Exception {
      cursorTo(0);
      Game.tap(game, Canvas.LEFT);
      Game.waitFor("menuCursor", 3);
      Game.waitUntil(() -> Game.pixel(71, 171) == 0xffff00);
      Game.tap(game, Canvas.RIGHT);
      Game.waitFor("menuCursor", 0);
      Game.waitUntil(() -> Game.pixel(71, 171) == 0xff0000);
   }

   /**
    * choose and back take game actions or soft key codes, as tap does; state 2 is the title.
    */
   private static void opensAndGoesBack(int cursor, int choose, int state, int colour, int back) throws Exception {
      cursorTo(cursor);
      Game.tap(game, choose);
      Game.waitFor("state", state);
      Game.waitUntil(() -> Game.pixel(0, 0) == colour);
      Game.tap(game, back);
      Game.waitFor("state", 2);
   }

   @Test
   public void helpOpensAndGoesBack() throws Exception {
      // Help goes in with FIRE and out with the right soft key; about goes in with the left soft
      // key and out with FIRE.
      opensAndGoesBack(1, Canvas.FIRE, 7, 0x008080, Game.RIGHT_SOFT);
   }

   @Test
   public void aboutOpensAndGoesBack() throws Exception {
      opensAndGoesBack(2, Game.LEFT_SOFT, 8, 0x800080, Canvas.FIRE);
   }

   @Test
   public void optionsMoveBetweenTheRowsAndFlipTheToggle() throws Exception {
      cursorTo(0);
      Game.tap(game, Canvas.FIRE);
      Game.waitFor("state", 3);
      // Options open with the cursor on row 1, and UP and DOWN each flip between rows 1 and 2.
      Game.waitFor("menuCursor", 1);
      Game.tap(game, Canvas.UP);
      Game.waitFor("menuCursor", 2);
      Game.tap(game, Canvas.UP);
      Game.waitFor("menuCursor", 1);
      Game.tap(game, Canvas.DOWN);
      Game.waitFor("menuCursor", 2);
      Game.tap(game, Canvas.DOWN);
      Game.waitFor("menuCursor", 1);
      Game.waitUntil(() -> Game.pixel(69, 181) == 0x646464);
      Game.tap(game, Canvas.LEFT);
      Game.waitFor("firstChart", Boolean.TRUE);
      Game.waitUntil(() -> Game.pixel(69, 181) == 0xfafafa);
      Game.tap(game, Canvas.RIGHT);
      Game.waitFor("firstChart", Boolean.FALSE);
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitFor("state", 2);
   }
}
