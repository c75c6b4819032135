/*
 * On the first startApp only, creates SDO_5, links it to this MIDlet so it can exit, shows it and
 * starts its loop thread.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {
   private SDO_5 canvas;

   protected void startApp() {
      if (this.canvas == null) {
         this.canvas = new SDO_5();
         this.canvas.midlet = this;
         Display.getDisplay(this).setCurrent(this.canvas);
         new Thread(this.canvas).start();
      }
   }

   protected void pauseApp() {
   }

   protected void destroyApp(boolean unconditional) {
   }
}
