/*
 * With the loop stopped, start steps updateGame by hand from the title into state 5. Each test
 * then calls resetGame and writes notes straight into activeNotes, three ints each with the lane
 * at 0 and y at 2. It checks judging, score, life, chart loading and people images.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Image;
import javax.microedition.media.PlayerListener;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules play rests on, stepped one updateGame at a time with the loop ended.
 */
public class RulesTest {
   private static SDO_5 game;

   @BeforeClass
   public static void start() throws Exception {
      game = Game.title();
      Game.stopLoop(game);
      // The keys Game.play taps, FIRE, DOWN, FIRE, then two frames with none.
      step(16);
      step(2);
      step(16);
      step(0);
      step(0);
      assertEquals(5, ((Integer) Game.get("state")).intValue());
   }

   private static void step(int keys) {
      game.keys = keys;
      game.updateGame();
   }

   private static int get(String name) throws Exception {
      return ((Integer) Game.get(name)).intValue();
   }

   /** Puts one note of the lane at y, judges it with the keys held and returns the judge, 0 for none. */
   private static int judge(int lane, int y, int keys) throws Exception {
      int[] notes = (int[]) Game.get("activeNotes");
      notes[0] = lane;
      notes[2] = y;
      Game.set("noteCount", Integer.valueOf(1));
      // Clearing lastJudge makes 0 mean nothing was judged.
      Game.set("lastJudge", Integer.valueOf(0));
      game.keys = keys;
      game.judgeNotes();
      return get("lastJudge");
   }

   @Test
   public void judgeWindowsAndLaneKeys() throws Exception {
      game.resetGame();
      // Windows by y: 49 and 41 give 3, 40 and 32 give 2, 31 and 5 give 1, 50 gives nothing and 4
      // a miss. Lanes 1 to 4 take the keys LEFT, DOWN, UP, RIGHT.
      assertEquals(0, judge(1, 50, 4));
      assertEquals(3, judge(1, 49, 4));
      assertEquals(3, judge(2, 41, 2));
      assertEquals(2, judge(2, 40, 2));
      assertEquals(2, judge(3, 32, 1));
      assertEquals(1, judge(3, 31, 1));
      assertEquals(1, judge(4, 5, 8));
      assertEquals(0, get("missCount"));
      // Every other key, FIRE too, leaves a lane-1 note unjudged and in place.
      assertEquals(0, judge(1, 20, 2 | 1 | 8 | 16));
      assertEquals(1, get("noteCount"));
      assertEquals(4, judge(4, 4, 8));
      assertEquals(0, get("noteCount"));
      // Judges 3, 2 and 1 give 20, 40 and 50 points and a miss takes 20: 40+80+100-20 = 200.
      assertEquals(2 * 20 + 2 * 40 + 2 * 50 - 20, get("score"));
      assertEquals(6, get("maxCombo"));
      assertEquals(0, get("combo"));
   }

   @Test
   public void aHitRemovesTheNoteItScored() throws Exception {
      game.resetGame();
      int[] notes = (int[]) Game.get("activeNotes");
      notes[0] = 1;
      notes[2] = 20;
      notes[3] = 2;
      notes[5] = 45;
      Game.set("noteCount", Integer.valueOf(2));
      // DOWN hits only the second note, lane 2 at y 45; the lane-1 note stays in slot 0.
      game.keys = 2;
      game.judgeNotes();
      assertEquals(3, get("lastJudge"));
      assertEquals(1, get("noteCount"));
      assertEquals(1, notes[0]);
      assertEquals(20, notes[2]);
   }

   private static int lifeAfter(int life, int y, int keys) throws Exception {
      Game.set("life", Integer.valueOf(life));
      judge(1, y, keys);
      return get("life");
   }

   @Test
   public void scoreStopsAtZeroAndLifeKeepsItsLimits() throws Exception {
      game.resetGame();
      Game.set("score", Integer.valueOf(10));
      // From 10 a miss leaves score 0, not below, and life 145 of the 150 resetGame gives.
      judge(1, 4, 0);
      assertEquals(0, get("score"));
      assertEquals(145, get("life"));
      // At 140 a judge 1 hit adds 2 and judge 2 adds 1, but at 141 nothing is added; at 10 a judge
      // 3 hit takes 2, and at 8 life stops falling.
      assertEquals(141, lifeAfter(141, 20, 4));
      assertEquals(142, lifeAfter(140, 20, 4));
      assertEquals(141, lifeAfter(140, 35, 4));
      assertEquals(8, lifeAfter(10, 45, 4));
      judge(1, 45, 4);
      judge(1, 4, 0);
      assertEquals(8, get("life"));
   }

   @Test
   public void chartReaderKeepsThePreviousChartWhenOneIsMissing() throws Exception {
      game.loadNotes(0);
      int[] chart = (int[]) Game.get("noteData");
      // 36 notes in pairs, so indexes 70 and 71 hold the last.
      assertEquals(36, get("noteTotal"));
      assertEquals(1, chart[0]);
      assertEquals(6000, chart[1]);
      assertEquals(2, chart[70]);
      assertEquals(25600, chart[71]);
      // Chart 2 leaves noteTotal and the same array in place.
      game.loadNotes(2);
      assertEquals(36, get("noteTotal"));
      assertSame(chart, Game.get("noteData"));
   }

   /** Steps to the next people change from set and index and returns the number of the image loaded into slot. */
   private static int people(int set, int index, int slot) throws Exception {
      Game.set("phaseTimer", Integer.valueOf(25));
      Game.set("animFrame", Integer.valueOf(14));
      Game.set("peopleSet", Integer.valueOf(set));
      Game.set("peopleIndex", Integer.valueOf(index));
      step(0);
      int[] rgb = new int[1];
      ((Image[]) Game.get("peopleImages"))[slot].getRGB(rgb, 0, 1, 0, 0, 1, 1);
      return 220 - (rgb[0] >> 8 & 0xff);
   }

   @Test
   public void peopleImagesAreNumberedBySetAndSlot() throws Exception {
      game.resetGame();
      // From set 16, index 4 moves to set 17; from set 17 it wraps to 0.
      assertEquals(16, people(2, 1, 1));
      assertEquals(2, people(17, 3, 2));
      assertEquals(89, people(16, 4, 4));
      assertEquals(17, get("peopleSet"));
      assertEquals(4, people(17, 4, 4));
      assertEquals(0, get("peopleSet"));
   }

   @Test
   public void maxComboCountsAStreakThatTheSongEnds() throws Exception {
      game.resetGame();
      // A miss, then three unbroken hits, so the streak is still running at the song end.
      judge(1, 4, 0);
      judge(1, 20, 4);
      judge(2, 20, 2);
      judge(3, 20, 1);
      Game.set("phaseTimer", Integer.valueOf(25));
      game.playerUpdate(game.player, PlayerListener.END_OF_MEDIA, null);
      for (int i = 0; i < 30 && get("state") == 5; ++i) {
         step(0);
      }

      assertEquals(6, get("state"));
      game.drawFrame(null);
      assertEquals(3, get("maxCombo"));
   }
}
