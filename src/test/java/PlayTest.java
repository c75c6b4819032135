/*
 * start leaves the shared game on the options screen. Each test begins a song with Game.play and
 * watches the loop judge notes, change life, end the song or fail the game. It then returns to the
 * options with a soft key or FIRE.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Play through the running loop; each test starts and ends on the options screen.
 */
public class PlayTest {
   private static SDO_5 game;

   @BeforeClass
   public static void start() throws Exception {
      game = Game.title();
      Game.tap(game, Canvas.FIRE);
      Game.waitFor("state", 3);
   }

   @Test
   public void gameLoadsTheChosenChartAndStartsTheSong() throws Exception {
      Game.play(game);
      // With firstChart off the chart has 32 notes; after LEFT turns it on, 36, with 6000 in
      // noteData[1].
      assertEquals(32, ((Integer) Game.get("noteTotal")).intValue());
      assertEquals(Player.STARTED, game.player.getState());
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitFor("state", 3);
      Game.tap(game, Canvas.LEFT);
      Game.waitFor("firstChart", Boolean.TRUE);
      Game.play(game);
      assertEquals(36, ((Integer) Game.get("noteTotal")).intValue());
      assertEquals(6000, ((int[]) Game.get("noteData"))[1]);
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitFor("state", 3);
      // LEFT again turns firstChart off, so the other tests get the 32-note chart.
      Game.tap(game, Canvas.LEFT);
      Game.waitFor("firstChart", Boolean.FALSE);
   }

   @Test
   public void heldLaneKeyScoresAndAMissedNoteCostsLife() throws Exception {
      Game.play(game);
      Game.waitFor("noteCount", 1);
      assertEquals(4, ((int[]) Game.get("activeNotes"))[0]);
      // The first note is in lane 4, judged by RIGHT; the key is held rather than tapped so it is
      // down when the note enters a window.
      int right = game.getKeyCode(Canvas.RIGHT);
      game.keyPressed(right);
      Game.waitFor("lastJudge", 3);
      game.keyReleased(right);
      assertEquals(20, ((Integer) Game.get("score")).intValue());
      assertEquals(1, ((Integer) Game.get("combo")).intValue());
      assertEquals(148, ((Integer) Game.get("life")).intValue());
      Game.waitUntil(() -> Game.pixel(9, 91) == 0xff7800);
      Game.waitUntil(() -> Game.pixel(161, 17) == 0xffffff);
      // The next note goes unhit: the miss takes 20 points, here to 0, ends the combo and costs 5
      // life, 148 to 143.
      Game.waitFor("lastJudge", 4);
      assertEquals(0, ((Integer) Game.get("score")).intValue());
      assertEquals(0, ((Integer) Game.get("combo")).intValue());
      assertEquals(143, ((Integer) Game.get("life")).intValue());
      Game.waitUntil(() -> Game.pixel(103, 91) >> 16 == 220);
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitFor("state", 3);
   }

   @Test
   public void quitStopsTheSongAndGoesBackToTheOptions() throws Exception {
      Game.play(game);
      Player song = game.player;
      Game.tap(game, Game.RIGHT_SOFT);
      Game.waitFor("state", 3);
      Game.waitFor("menuCursor", 1);
      assertNotEquals(Player.STARTED, song.getState());
   }

   @Test
   public void songEndShowsTheEndingThenTheResults() throws Exception {
      Game.play(game);
      // The test sends the end-of-media event itself at phaseTimer 25; the loop runs the timer on
      // past 25 through the ending to state 6.
      Game.waitFor("phaseTimer", 25);
      game.playerUpdate(game.player, PlayerListener.END_OF_MEDIA, null);
      Game.waitUntil(() -> ((Integer) Game.get("phaseTimer")).intValue() > 25);
      Game.waitUntil(() -> Game.pixel(103, 91) >> 16 == 200);
      Game.waitFor("state", 6);
      Game.waitUntil(() -> Game.pixel(0, 0) == 0x281414);
      Game.tap(game, Canvas.FIRE);
      Game.waitFor("state", 3);
   }

   @Test
   public void lifeUnderTwentyFailsTheGame() throws Exception {
      Game.play(game);
      Player song = game.player;
      // Life 15 is under 20, so the loop fails the game on its own: the song stops, state 6
      // follows, and the left soft key leaves it.
      Game.set("life", Integer.valueOf(15));
      Game.waitUntil(() -> ((Integer) Game.get("phaseTimer")).intValue() > 25);
      Game.waitUntil(() -> Game.pixel(12, 101) == 0x8b0000);
      Game.waitUntil(() -> Game.pixel(103, 91) >> 16 == 90);
      assertNotEquals(Player.STARTED, song.getState());
      Game.waitFor("state", 6);
      Game.tap(game, Game.LEFT_SOFT);
      Game.waitFor("state", 3);
   }
}
