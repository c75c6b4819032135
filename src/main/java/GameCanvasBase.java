/*
 * Drives the game: a thread running run() copies the key bits into keys each frame, calls the
 * subclass's updateGame, then repaints through drawFrame and sleeps out the rest of a 70 ms frame.
 * Key callbacks only set keysDown and keysPressed, under the canvas lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

/**
 * Runs the game loop about every 70 ms and turns key events into the keys bits SDO_5 reads.
 */
public abstract class GameCanvasBase extends Canvas implements Runnable, PlayerListener {
   /**
    * 1 UP, 2 DOWN, 4 LEFT, 8 RIGHT, 16 FIRE, 1024 left soft key, 2048 right soft key: the keys held
    * down, and those pressed since the last updateGame.
    */
   protected int keys;
   private int keysDown;
   /**
    * Kept until the next frame even after release, so a press and release between two frames still
    * reaches updateGame once.
    */
   private int keysPressed;

   protected boolean subMenuOpen;
   protected boolean musicPlaying;
   protected boolean reloadPending;
   protected Player player;

   MIDlet midlet;
   boolean running = true;

   public GameCanvasBase() {
      this.setFullScreenMode(true);
   }

   public abstract void updateGame();

   public abstract void drawFrame(Graphics g);

   protected void paint(Graphics g) {
      this.drawFrame(g);
   }

   public void run() {
      while(this.running) {
         long start = System.currentTimeMillis();
         // Read and clear under the lock keyPressed holds, so no press is lost in between.
         synchronized (this) {
            this.keys = this.keysDown | this.keysPressed;
            this.keysPressed = 0;
         }

         this.updateGame();
         this.repaint();
         this.serviceRepaints();
         // A frame that took 20 ms sleeps 50 ms; a frame over 70 ms does not sleep.
         long wait = 70L - (System.currentTimeMillis() - start);
         if (wait > 0L) {
            try {
               Thread.sleep(wait);
            } catch (Exception e) {
               System.out.println("Loop Error!" + e);
            }
         }
      }
   }

   private int keyBit(int keyCode) {
      // Soft keys are matched by raw code first; other keys with no game action give 0 and change
      // no bits.
      if (keyCode == -6) {
         return 1024;
      } else if (keyCode == -7) {
         return 2048;
      }

      switch(this.getGameAction(keyCode)) {
      case UP:
         return 1;
      case DOWN:
         return 2;
      case LEFT:
         return 4;
      case RIGHT:
         return 8;
      case FIRE:
         return 16;
      default:
         return 0;
      }
   }

   protected synchronized void keyPressed(int keyCode) {
      int bit = this.keyBit(keyCode);
      this.keysDown |= bit;
      this.keysPressed |= bit;
   }

   protected synchronized void keyReleased(int keyCode) {
      this.keysDown &= ~this.keyBit(keyCode);
   }

   public void playerUpdate(Player player, String event, Object eventData) {
      if (PlayerListener.END_OF_MEDIA.equals(event)) {
         this.reloadPending = true;
      }
   }

   /**
    * The loop ends after its current frame; midlet must be set first.
    */
   public void notifyDestroyed() {
      this.running = false;
      this.midlet.notifyDestroyed();
   }
}
