/*
 * Test helper: start launches GameMIDlet headless and polls until SDO_5 is the current screen, and
 * tap feeds key events that the running loop picks up. waitUntil and waitFor poll until a check
 * holds and then assert it, and get, set and pixel reach SDO_5's static fields by name through
 * reflection.
 */
import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts GameMIDlet in MicroEmulator with no window, drives its keys and reads SDO_5's state.
 */
class Game {
   static final int LEFT_SOFT = -6;
   static final int RIGHT_SOFT = -7;

   static SDO_5 start() throws Exception {
      Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "GameMIDlet"});
      // Up to 100 polls 50 ms apart; if SDO_5 never shows, the result is null.
      for (int i = 0; i < 100 && !(current() instanceof SDO_5); ++i) {
         Thread.sleep(50);
      }

      return (SDO_5) current();
   }

   static Displayable current() {
      return MIDletBridge.getCurrentMIDlet() == null ? null : Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
   }

   /** Starts the game and waits for the title screen. */
   static SDO_5 title() throws Exception {
      SDO_5 game = start();
      waitFor("state", 2);
      return game;
   }

   /** From the options screen, starts a game and waits for its song to start. */
   static void play(SDO_5 game) throws Exception {
      tap(game, Canvas.DOWN);
      waitFor("menuCursor", 2);
      tap(game, Canvas.FIRE);
      waitFor("state", 5);
      waitUntil(() -> game.musicPlaying);
   }

   /** A short press and release, as a player taps a key: action is a Canvas game action or a soft key code. */
   static void tap(SDO_5 game, int action) {
      // Negative values pass as soft key codes; others are game actions mapped to a key code.
      int code = action < 0 ? action : game.getKeyCode(action);
      game.keyPressed(code);
      // Released at once, the key still reaches one updateGame through the pressed bits.
      game.keyReleased(code);
   }

   interface Check {
      boolean holds() throws Exception;
   }

   private static boolean poll(Check check) throws Exception {
      // Up to 500 checks 20 ms apart, about 10 s, then one last check.
      for (int i = 0; i < 500 && !check.holds(); ++i) {
         Thread.sleep(20);
      }

      return check.holds();
   }

   static void waitUntil(Check check) throws Exception {
      assertTrue(poll(check));
   }

   static void waitFor(String name, Object value) throws Exception {
      // A timeout here is silent; assertEquals then names the field and both values.
      poll(() -> value.equals(get(name)));
      assertEquals(name, value, get(name));
   }

   /** Ends the running loop, so that a test can call updateGame and drawFrame itself. */
   static void stopLoop(SDO_5 game) throws Exception {
      game.running = false;
      // Lets the loop finish its current frame and sleep before tests step it by hand.
      Thread.sleep(300);
   }

   static Object get(String name) throws Exception {
      return field(name).get(null);
   }

   static void set(String name, Object value) throws Exception {
      field(name).set(null, value);
   }

   private static Field field(String name) throws Exception {
      Field field = SDO_5.class.getDeclaredField(name);
      field.setAccessible(true);
      return field;
   }

   /** The colour at x, y of what drawFrame last drew. */
   static int pixel(int x, int y) throws Exception {
      int[] rgb = new int[1];
      ((Image) get("backBuffer")).getRGB(rgb, 0, 1, x, y, 1, 1);
      // Masks off alpha so results compare with 0xRRGGBB values.
      return rgb[0] & 0xffffff;
   }
}
