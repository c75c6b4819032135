/*
 * Drives the in-game menu of one running game, and each openMenu uses the left soft key and checks
 * the song stopped. Then index 0 with FIRE leads back to play, the right soft key leads back to
 * play, index 1 with the left soft key leads to the title, and index 2 with FIRE leads out of the
 * MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;

import org.junit.Test;

public class GameMenuTest {
   private static SDO_5 game;

   private static void play() throws Exception {
      Game.tap(game, Canvas.FIRE);
      Game.waitFor("state", 3);
      Game.play(game);
   }

   private static void openMenu() throws Exception {
      Player song = game.player;
      Game.tap(game, Game.LEFT_SOFT);
      Game.waitUntil(() -> game.subMenuOpen);
      assertNotEquals(Player.STARTED, song.getState());
   }

   @Test
   public void menuResumesGoesToTheTitleAndExits() throws Exception {
      game = Game.title();
      play();
      openMenu();
      // UP from index 0 wraps to 2, and DOWN from 2 wraps to 0.
      Game.tap(game, Canvas.UP);
      Game.waitFor("subMenuIndex", 2);
      Game.tap(game, Canvas.DOWN);
      Game.waitFor("subMenuIndex", 0);
      // Set to 99 so the check below shows choosing index 0 puts score back to 0.
      Game.set("score", Integer.valueOf(99));
      Game.tap(game, Canvas.FIRE);
      Game.waitUntil(() -> game.musicPlaying);
      assertEquals(0, ((Integer) Game.get("score")).intValue());
      assertEquals(Player.STARTED, game.player.getState());

      openMenu();
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitUntil(() -> game.musicPlaying);
      assertFalse(game.subMenuOpen);

      openMenu();
      Game.tap(game, Canvas.DOWN);
      Game.waitFor("subMenuIndex", 1);
      Game.tap(game, Game.LEFT_SOFT);
      Game.waitFor("state", 2);

      play();
      openMenu();
      Game.tap(game, Canvas.UP);
      Game.waitFor("subMenuIndex", 2);
      Game.tap(game, Canvas.FIRE);
      Game.waitUntil(() -> !game.running && !(Game.current() instanceof SDO_5));
   }
}
