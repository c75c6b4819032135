/*
 * Runs a four-lane arrow rhythm game as a state machine over static fields, with updateGame
 * advancing one tick and drawFrame painting the same state into a back buffer. Screens load their
 * images on entry and null them on exit, usually followed by System.gc(). The title leads through
 * options and a one-tick loader into play, and play ends in a results screen once life falls below
 * 20 or the base class sets reloadPending. During play a chart read by loadNotes feeds spawnNotes,
 * scrollNotes moves notes upward, judgeNotes scores them against held keys, and drawNotes paints
 * them.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;

/**
 * Reads keys, subMenuOpen, musicPlaying, reloadPending and player from GameCanvasBase and writes
 * several back; passing this to addPlayerListener requires the type to be a PlayerListener.
 */
public class SDO_5 extends GameCanvasBase {
   /**
    * Off-screen 176x220 image that every draw step paints into; drawFrame copies it to the real
    * Graphics at the start of each call.
    */
   private static Image backBuffer;
   private static Graphics backGraphics;
   /**
    * Read by both updateGame and drawFrame: 0 startup load, 1 logo, 2 title, 3 options, 5 play, 6
    * results, 7 help, 8 about, 10 game load; 4 and 9 do nothing.
    */
   private static int state = 0;

   // In-game submenu selection
   private static int subMenuIndex = 0;

   // People reload flag
   private static boolean peopleReload = false;

   // Logo and title screen images
   private static Image logoTop;
   private static Image logoBottom;
   private static Image titleImage;
   private static Image startImage;
   private static Image helpButton;
   private static Image aboutButton;
   private static Image exitButton;
   private static Image star1Image;
   private static Image star2Image;
   private static Image helpScreen;
   private static Image aboutScreen;
   private static Image optionImage;

   // Option menu items
   private static Image[] optionMenuItems = new Image[5];
   // Song images
   private static Image[] songImages = new Image[3];
   // Effect images
   private static Image[] shineImages = new Image[3];
   // Bar images
   private static Image[] barImages = new Image[4];
   // Arrow temporary
   private static Image[] arrowTemp = new Image[3];
   // Font images
   private static Image[] fontImages = new Image[7];
   // People frames
   private static Image[] peopleFrames = new Image[5];
   // People images
   private static Image[] peopleImages = new Image[5];

   // Numbers image
   private static Image numbersImage;
   // Game over image
   private static Image overImage;
   // Background image
   private static Image backgroundImage;
   // Submenu item images
   private static Image[] subMenuItems = new Image[6];
   // Menu image
   private static Image menuImage;
   // OK button
   private static Image okButton;
   // Back button
   private static Image backButton;

   // State timer
   private static int stateTimer;
   // Menu cursor
   private static int menuCursor;
   // MIDI file index
   private static int midiIndex = 0;
   // Option toggle; selects notes file 0 when set, 1 otherwise
   private static boolean firstChart = false;

   // Key sprites
   private static Sprite[] keySprites = new Sprite[2];
   // Note sprites
   private static Sprite[] noteSprites = new Sprite[9];

   // Start time
   private static long startTime;
   // Last scroll time
   private static long lastScrollTime;
   // Current time
   private static long currentTime;
   // Note offset
   private static long noteOffset = 5400L;
   // Scroll speed
   private static int scrollSpeed = 4;
   // Note index
   private static int noteIndex;
   // Note count
   private static int noteCount;

   // Active notes as triples: lane, colour, vertical position
   private static int[] activeNotes = new int[90];
   // Random generator
   private static Random random = new Random();

   // Animation frame
   private static int animFrame;
   // Phase timer
   private static int phaseTimer;
   // People index
   private static int peopleIndex;
   // People set
   private static int peopleSet;
   // Perfect count
   private static int perfectCount;
   // Good count
   private static int goodCount;
   // Bad count
   private static int badCount;
   // Miss count
   private static int missCount;
   // Combo count
   private static int combo;
   // Max combo
   private static int maxCombo;
   // Last lane
   private static int lastLane;
   // Shine frame
   private static int shineFrame;

   // Score
   private static int score;
   // Life
   private static int life;
   // Top offset
   private static int topOffset = 6;

   // Note chart as pairs: lane, time
   private static int[] noteData = new int[0];
   /**
    * Number of (lane, time) pairs in noteData, compared with noteIndex to stop spawning.
    */
   private static int noteTotal;
   /**
    * 0 shows no judgement; judgeNotes sets 1 perfect, 2 good, 3 bad and 4 miss, and drawFrame
    * draws fontImages[lastJudge - 1].
    */
   private static int lastJudge;

   /**
    * Starting in state 0 makes the first updateGame call load the logo and menu images.
    */
   public SDO_5() {
      this.state = 0;
      this.backBuffer = Image.createImage(176, 220);
      this.backGraphics = this.backBuffer.getGraphics();
   }

   /**
    * Advances one tick of the current state; keys are tested as bit masks on super.keys, with 1024
    * or 16 acting as confirm and 2048 as back in every menu here.
    */
   public final void updateGame() {
      switch(this.state) {
      case 0:
         // Menu buttons and submenu images load once here and stay for the whole run, as no method
         // in this class clears them.
         this.loadLogo();
         this.loadMenu();
         this.state = 1;
         break;
      case 1:
         ++this.stateTimer;
         // stateTimer counts ticks, so the logo stays for 21 calls; it is zeroed because the play
         // state reuses it as the judgement display timer.
         if (this.stateTimer > 20) {
            this.unloadLogo();
            this.stateTimer = 0;
            this.loadTitle();
            System.gc();
            this.state = 2;
         }
         break;
      case 2:
         // Bit 4 steps the cursor back and bit 8 forward through entries 0 to 3, wrapping at both
         // ends: 0 with bit 4 becomes 3.
         if ((super.keys & 4) != 0) {
            if (this.menuCursor > 0) {
               --this.menuCursor;
            } else {
               this.menuCursor = 3;
            }
         }

         if ((super.keys & 8) != 0) {
            if (this.menuCursor < 3) {
               ++this.menuCursor;
            } else {
               this.menuCursor = 0;
            }
         }

         if ((super.keys & 1024) != 0 || (super.keys & 16) != 0) {
            // 0 opens options, 1 help, 2 about and 3 ends the application; help and about leave
            // the title images loaded, so going back to state 2 needs no reload.
            if (this.menuCursor == 0) {
               this.unloadTitle();
               System.gc();
               this.loadOptions();
               // The options cursor starts on row 1, the chart toggle.
               this.menuCursor = 1;
               this.state = 3;
            } else if (this.menuCursor == 1) {
               this.state = 7;

               try {
                  this.helpScreen = Image.createImage("/help0.png");
               } catch (Exception e) {
                  System.out.println("Task_Help Error!" + e);
               }
            } else if (this.menuCursor == 2) {
               this.state = 8;

               try {
                  this.aboutScreen = Image.createImage("/about0.png");
               } catch (Exception e) {
                  System.out.println("Task_About Error!" + e);
               }
            } else if (this.menuCursor == 3) {
               super.notifyDestroyed();
            }
         }
         break;
      case 3:
         // Bits 1 and 2 cycle the cursor between rows 1 and 2, wrapping: 2 with bit 2 becomes 1.
         if ((super.keys & 1) != 0) {
            if (this.menuCursor > 1) {
               --this.menuCursor;
            } else {
               this.menuCursor = 2;
            }
         }

         if ((super.keys & 2) != 0) {
            if (this.menuCursor < 2) {
               ++this.menuCursor;
            } else {
               this.menuCursor = 1;
            }
         }

         // Bits 8 and 4 each flip the toggle on row 1, so both in the same tick leave it
         // unchanged.
         if ((super.keys & 8) != 0 && this.menuCursor == 1) {
            this.firstChart = !this.firstChart;
         }

         if ((super.keys & 4) != 0 && this.menuCursor == 1) {
            this.firstChart = !this.firstChart;
         }

         // Back releases the options images and reloads the title images that unloadTitle cleared.
         if ((super.keys & 2048) != 0) {
            this.unloadOptions();
            System.gc();
            this.loadTitle();
            this.state = 2;
            this.menuCursor = 0;
         }

         // Confirm on row 2 hands over to state 10, which loads and starts the game on the next
         // tick; confirm on row 1 does nothing.
         if (((super.keys & 1024) != 0 || (super.keys & 16) != 0) && this.menuCursor == 2) {
            this.unloadOptions();
            System.gc();
            this.state = 10;
            this.menuCursor = 0;
         }
         break;
      case 4:
      case 9:
      default:
         break;
      case 5:
         // While the submenu is open only its keys are handled: notes do not move, the clock is
         // not read and the people animation stays frozen.
         if (super.subMenuOpen) {
            this.updateSubMenu();
         } else {
            // musicPlaying false means the player was just created or rebuilt, so startTime is
            // taken here and every note time is measured from this tick.
            if (!super.musicPlaying) {
               try {
                  super.player.start();
               } catch (Exception e) {
                  System.out.println("Sound Play!" + e);
               }

               this.startTime = System.currentTimeMillis();
               super.musicPlaying = true;
            }

            // Back during play stops the song and returns to the options screen with the game
            // images released.
            if ((super.keys & 2048) != 0) {
               try {
                  super.player.stop();
                  super.player.deallocate();
               } catch (Exception e) {
                  System.out.println("Sound Stop!" + e);
               }

               this.unloadGame();
               this.loadOptions();
               this.menuCursor = 1;
               this.state = 3;
            }

            // Opening the submenu stops and deallocates the player; clearing musicPlaying makes
            // the block above start playback and retake startTime once the submenu closes.
            if ((super.keys & 1024) != 0) {
               try {
                  super.player.stop();
                  super.player.deallocate();
               } catch (Exception e) {
                  System.out.println("Sound Stop!" + e);
               }

               super.subMenuOpen = true;
               super.musicPlaying = false;
            }

            this.currentTime = System.currentTimeMillis();
            // phaseTimer splits play into phases: 0 to 24 count the opening frames, 25 is the main
            // phase where the people animation runs, and 26 to 50 count the closing frames before
            // results. Only the reload block further down moves it past 25.
            if (this.phaseTimer < 25) {
               ++this.phaseTimer;
            } else if (this.phaseTimer == 25) {
               // animFrame cycles 0 to 14, one step per tick; at 0, 5 and 10 the people animation
               // steps, so every five ticks.
               ++this.animFrame;
               if (this.animFrame == 15) {
                  this.animFrame = 0;
               }

               if (this.animFrame % 5 == 0) {
                  // Stepping peopleIndex refills the slot just left with the same position from
                  // the next set, number slot + (peopleSet + 1) * 5. Example: peopleSet 2,
                  // peopleIndex 3 to 4 loads p018 into slot 3. At peopleSet 17 the slots get set 0
                  // again, p000 to p003.
                  if (this.peopleIndex < 4) {
                     ++this.peopleIndex;

                     try {
                        this.peopleImages[this.peopleIndex - 1] = null;
                        if (this.peopleSet < 17) {
                           if (this.peopleIndex - 1 + (this.peopleSet + 1) * 5 < 10) {
                              // The p00 or p0 prefix pads the number to three digits: 7 gives
                              // p007, 23 gives p023.
                              this.peopleImages[this.peopleIndex - 1] = Image.createImage("/p00" + (this.peopleIndex - 1 + (this.peopleSet + 1) * 5) + ".png");
                           } else {
                              this.peopleImages[this.peopleIndex - 1] = Image.createImage("/p0" + (this.peopleIndex - 1 + (this.peopleSet + 1) * 5) + ".png");
                           }
                        } else if (this.peopleIndex - 1 < 10) {
                           this.peopleImages[this.peopleIndex - 1] = Image.createImage("/p00" + (this.peopleIndex - 1) + ".png");
                        } else {
                           this.peopleImages[this.peopleIndex - 1] = Image.createImage("/p0" + (this.peopleIndex - 1) + ".png");
                        }
                     } catch (Exception e) {
                        System.out.println("Load People Error" + e);
                     }
                  } else {
                     // After slot 4 the index wraps to 0 and peopleSet cycles through 0 to 17;
                     // slot 4 is refilled for the new set, number 4 + peopleSet * 5, so set 3
                     // gives p019.
                     this.peopleIndex = 0;
                     if (this.peopleSet < 17) {
                        ++this.peopleSet;
                     } else {
                        this.peopleSet = 0;
                     }

                     try {
                        this.peopleImages[4] = null;
                        if (4 + this.peopleSet * 5 < 10) {
                           this.peopleImages[4] = Image.createImage("/p00" + (4 + this.peopleSet * 5) + ".png");
                        } else {
                           this.peopleImages[4] = Image.createImage("/p0" + (4 + this.peopleSet * 5) + ".png");
                        }
                     } catch (Exception e) {
                        System.out.println("Load People Error2" + e);
                     }
                  }
               }
            } else if (this.phaseTimer < 50) {
               ++this.phaseTimer;
            } else {
               // At 50 the game images are swapped for the results screen, whose digit strip comes
               // from num1.png.
               this.unloadGame();
               System.gc();
               this.loadOver();
               this.state = 6;
            }

            // Notes spawn and scroll every tick but are judged only while life is at least 20;
            // below that they keep moving with no effect on the counters.
            this.spawnNotes();
            this.scrollNotes();
            if (this.life >= 20) {
               this.judgeNotes();
            }

            // A judgement stays up for eight ticks: stateTimer climbs 0 to 7 and the next tick
            // clears it. A new judgement inside that window does not restart the count.
            if (this.lastJudge > 0) {
               if (this.stateTimer < 7) {
                  ++this.stateTimer;
               } else {
                  this.lastJudge = 0;
                  this.stateTimer = 0;
               }
            }

            // Once life is below 20 judgeNotes no longer runs, so life cannot change again and
            // this flag is set on every later tick.
            if (this.life < 20) {
               this.peopleReload = true;
            }

            // Stops the song, swaps the five phase frames (p20x while life is above 20, p30x
            // otherwise) and bumps phaseTimer. While peopleReload stays set this runs each tick on
            // top of the step above, so from 25 phaseTimer goes 26, 28, 30 and reaches 50 after
            // about thirteen ticks.
            if (super.reloadPending || this.peopleReload) {
               try {
                  super.player.stop();
                  super.player.deallocate();
               } catch (Exception e) {
                  System.out.println("Sound Stop!" + e);
               }

               for(int i = 0; i < 5; ++i) {
                  this.peopleFrames[i] = null;
               }

               if (this.life > 20) {
                  try {
                     for(int i = 0; i < 5; ++i) {
                        this.peopleFrames[i] = Image.createImage("/p20" + i + ".png");
                     }
                  } catch (Exception e) {
                     System.out.println("Create People0 Error!" + e);
                  }
               } else {
                  try {
                     for(int i = 0; i < 5; ++i) {
                        this.peopleFrames[i] = Image.createImage("/p30" + i + ".png");
                     }
                  } catch (Exception e) {
                     System.out.println("Create People0 Error!" + e);
                  }
               }

               ++this.phaseTimer;
               super.reloadPending = false;
               this.peopleReload = false;
            }
         }
         break;
      case 6:
         if ((super.keys & 1024) != 0 || (super.keys & 16) != 0) {
            this.unloadOver();
            this.loadOptions();
            this.menuCursor = 1;
            System.gc();
            this.state = 3;
         }
         break;
      case 7:
         if ((super.keys & 2048) != 0 || (super.keys & 16) != 0) {
            this.helpScreen = null;
            System.gc();
            this.state = 2;
         }
         break;
      case 8:
         if ((super.keys & 2048) != 0 || (super.keys & 16) != 0) {
            this.aboutScreen = null;
            System.gc();
            this.state = 2;
         }
         break;
      case 10:
         // Runs for one tick: images, chart and song load, counters reset, and state 5 begins with
         // musicPlaying false so its first tick starts the player.
         this.loadGame();
         // firstChart set selects chart 0, otherwise chart 1. The MIDI file is chosen by midiIndex
         // alone.
         if (this.firstChart) {
            this.loadNotes(0);
         } else {
            this.loadNotes(1);
         }

         super.musicPlaying = false;
         this.loadSound();
         this.resetGame();
         System.gc();
         this.state = 5;
      }

   }

   /**
    * Copies the back buffer to g before repainting it, so the screen shows what the previous call
    * drew; anchor 20 is Graphics.TOP | Graphics.LEFT throughout.
    */
   public final void drawFrame(Graphics g) {
      try {
         if (g != null && this.backBuffer != null) {
            g.drawImage(this.backBuffer, 0, 0, 20);
         }
      } catch (Exception e) {
         System.out.println("draw_synch error " + e);
      }

      switch(this.state) {
      case 0:
      default:
         break;
      case 1:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.logoTop, 28, 60, 20);
         this.backGraphics.drawImage(this.logoBottom, 33, 126, 20);
         break;
      case 2:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.titleImage, 0, 0, 20);
         this.backGraphics.drawImage(this.star1Image, 40, 172, 20);
         this.backGraphics.drawImage(this.star2Image, 126, 172, 20);
         // The centre button shows the entry under the cursor, with the two star images on either
         // side.
         if (this.menuCursor == 0) {
            this.backGraphics.drawImage(this.startImage, 70, 170, 20);
         } else if (this.menuCursor == 1) {
            this.backGraphics.drawImage(this.helpButton, 70, 170, 20);
         } else if (this.menuCursor == 2) {
            this.backGraphics.drawImage(this.aboutButton, 70, 170, 20);
         } else if (this.menuCursor == 3) {
            this.backGraphics.drawImage(this.exitButton, 70, 170, 20);
         }

         this.backGraphics.drawImage(this.okButton, 4, 206, 20);
         break;
      case 3:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.optionImage, 0, 0, 20);
         if (this.menuCursor == 0) {
            this.backGraphics.drawImage(this.optionMenuItems[0], 20, 165, 20);
            this.backGraphics.drawImage(this.star1Image, 51, 163, 20);
            this.backGraphics.drawImage(this.star2Image, 150, 163, 20);
         } else if (this.menuCursor == 1) {
            this.backGraphics.drawImage(this.optionMenuItems[1], 21, 181, 20);
            this.backGraphics.drawImage(this.star1Image, 51, 180, 20);
            this.backGraphics.drawImage(this.star2Image, 104, 180, 20);
         } else if (this.menuCursor == 2) {
            this.backGraphics.drawImage(this.optionMenuItems[2], 120, 183, 20);
         }

         this.backGraphics.drawImage(this.songImages[0], 63, 163, 20);
         // optionMenuItems[3] shows while firstChart is clear, selecting chart 1, and [4] while it
         // is set, selecting chart 0.
         if (!this.firstChart) {
            this.backGraphics.drawImage(this.optionMenuItems[3], 68, 180, 20);
         } else {
            this.backGraphics.drawImage(this.optionMenuItems[4], 68, 180, 20);
         }

         this.backGraphics.drawImage(this.okButton, 4, 206, 20);
         this.backGraphics.drawImage(this.backButton, 150, 206, 20);
         break;
      case 4:
      case 9:
         break;
      case 5:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.backgroundImage, 0, 0, 20);
         this.backGraphics.drawImage(this.barImages[0], 2, 5 + this.topOffset, 20);
         // The bar marker moves 6 px per animFrame step, across 15 positions from x 2 to x 86.
         this.backGraphics.drawImage(this.barImages[3], 2 + this.animFrame * 6, 4 + this.topOffset, 20);
         // peopleFrames[phaseTimer / 5] picks frame 0 to 4 in the opening, so phaseTimer 13 shows
         // frame 2; the closing phase uses (phaseTimer - 25) / 5, mapping 26 to 49 onto 0 to 4.
         if (this.phaseTimer < 25) {
            this.backGraphics.drawImage(this.peopleFrames[this.phaseTimer / 5], 102, 90, 20);
            this.backGraphics.drawImage(this.fontImages[5], 11, 100, 20);
         } else if (this.phaseTimer == 25) {
            this.backGraphics.drawImage(this.peopleImages[this.peopleIndex], 102, 90, 20);
         } else if (this.phaseTimer < 50) {
            this.backGraphics.drawImage(this.peopleFrames[(this.phaseTimer - 25) / 5], 102, 90, 20);
            if (this.life < 20) {
               this.backGraphics.drawImage(this.fontImages[6], 11, 100, 20);
            }
         }

         // Each receptor switches to keySprites[1] while its key bit is set; lane x is 1 + (lane -
         // 1) * 24, giving 1, 25, 49 and 73, the columns drawNotes uses.
         if ((super.keys & 4) != 0) {
            this.drawArrow(this.keySprites[1], 1, 1, 18);
         } else {
            this.drawArrow(this.keySprites[0], 1, 1, 18);
         }

         if ((super.keys & 2) != 0) {
            this.drawArrow(this.keySprites[1], 2, 25, 18);
         } else {
            this.drawArrow(this.keySprites[0], 2, 25, 18);
         }

         if ((super.keys & 1) != 0) {
            this.drawArrow(this.keySprites[1], 3, 49, 18);
         } else {
            this.drawArrow(this.keySprites[0], 3, 49, 18);
         }

         if ((super.keys & 8) != 0) {
            this.drawArrow(this.keySprites[1], 4, 73, 18);
         } else {
            this.drawArrow(this.keySprites[0], 4, 73, 18);
         }

         // fontImages[0] to [3] are the four judgements, [4] the combo label drawCombo adds, and
         // [5] and [6] are drawn in the opening phase and the low-life closing phase.
         if (this.lastJudge > 0 && this.life > 20) {
            this.backGraphics.drawImage(this.fontImages[this.lastJudge - 1], 8, 90, 20);
         }

         // The shine advances one frame per drawFrame call rather than per tick, at x -15 + (lane
         // - 1) * 24 over the hit lane, and clears lastLane after frame 2.
         if (this.lastLane > 0 && this.life > 20) {
            this.backGraphics.drawImage(this.shineImages[this.shineFrame], -15 + (this.lastLane - 1) * 24, 5 + this.topOffset, 20);
            if (this.shineFrame < 2) {
               ++this.shineFrame;
            } else {
               this.lastLane = 0;
               this.shineFrame = 0;
            }
         }

         this.drawNotes();
         this.drawLifeBar();
         if (this.life > 20) {
            this.drawCombo();
         }

         this.drawScore();
         // The left soft-key image is ok while the submenu is open and menu during play.
         if (super.subMenuOpen) {
            this.drawSubMenu();
            this.backGraphics.drawImage(this.okButton, 4, 206, 20);
            this.backGraphics.drawImage(this.backButton, 150, 206, 20);
         } else {
            this.backGraphics.drawImage(this.menuImage, 4, 206, 20);
            this.backGraphics.drawImage(this.backButton, 150, 206, 20);
         }
         break;
      case 6:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.overImage, 0, 0, 20);
         this.drawStats();
         this.backGraphics.drawImage(this.okButton, 4, 206, 20);
         break;
      case 7:
         this.backGraphics.setColor(255, 255, 255);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.helpScreen, 0, 0, 20);
         this.backGraphics.drawImage(this.backButton, 150, 206, 20);
         break;
      case 8:
         this.backGraphics.setColor(0, 0, 0);
         this.backGraphics.fillRect(0, 0, 176, 220);
         this.backGraphics.drawImage(this.aboutScreen, 0, 0, 20);
         this.backGraphics.drawImage(this.backButton, 150, 206, 20);
      }

   }

   final void loadLogo() {
      try {
         this.logoTop = Image.createImage("/logo3.png");
         this.logoBottom = Image.createImage("/logo4.png");
      } catch (Exception e) {
         System.out.println("Task_Begin Error!" + e);
      }

   }

   final void unloadLogo() {
      this.logoTop = null;
      this.logoBottom = null;
   }

   /**
    * If any createImage throws, the images after it stay unloaded and only a message is printed;
    * the other load methods behave the same way.
    */
   final void loadTitle() {
      try {
         this.titleImage = Image.createImage("/title.png");
         this.startImage = Image.createImage("/start.png");
         this.helpButton = Image.createImage("/help.png");
         this.aboutButton = Image.createImage("/about.png");
         this.exitButton = Image.createImage("/exit.png");
         this.star1Image = Image.createImage("/star1.png");
         this.star2Image = Image.createImage("/star2.png");
      } catch (Exception e) {
         System.out.println("Task_Logo Error!" + e);
      }

   }

   /**
    * star1Image and star2Image are kept because the options screen draws them too.
    */
   final void unloadTitle() {
      this.titleImage = null;
      this.startImage = null;
      this.helpButton = null;
      this.aboutButton = null;
      this.exitButton = null;
   }

   final void loadOptions() {
      try {
         this.optionImage = Image.createImage("/option.png");

         for(int i = 0; i < 5; ++i) {
            this.optionMenuItems[i] = Image.createImage("/oMenu" + i + ".png");
         }

         this.songImages[0] = Image.createImage("/song0.png");
      } catch (Exception e) {
         System.out.println("Task_Title Error!" + e);
      }

   }

   final void unloadOptions() {
      this.optionImage = null;

      for(int i = 0; i < 5; ++i) {
         this.optionMenuItems[i] = null;
      }

      this.songImages[0] = null;
   }

   /**
    * Each arrow image is wrapped in a Sprite and its temporary slot cleared straight away.
    * noteSprites holds three colours of three frames at index colour * 3 + frame, from arrow1x,
    * arrow2x and arrow3x for colours 0, 1 and 2.
    */
   final void loadGame() {
      try {
         int i;
         for(i = 0; i < 3; ++i) {
            this.shineImages[i] = Image.createImage("/shine" + i + ".png");
         }

         for(i = 0; i < 4; ++i) {
            this.barImages[i] = Image.createImage("/bar" + i + ".png");
         }

         for(i = 0; i < 2; ++i) {
            this.arrowTemp[i] = Image.createImage("/arrow0" + i + ".png");
            this.keySprites[i] = new Sprite(this.arrowTemp[i]);
            this.arrowTemp[i] = null;
         }

         for(i = 0; i < 3; ++i) {
            this.arrowTemp[i] = Image.createImage("/arrow1" + i + ".png");
            this.noteSprites[i] = new Sprite(this.arrowTemp[i]);
            this.arrowTemp[i] = null;
         }

         for(i = 0; i < 3; ++i) {
            this.arrowTemp[i] = Image.createImage("/arrow2" + i + ".png");
            this.noteSprites[i + 3] = new Sprite(this.arrowTemp[i]);
            this.arrowTemp[i] = null;
         }

         for(i = 0; i < 3; ++i) {
            this.arrowTemp[i] = Image.createImage("/arrow3" + i + ".png");
            this.noteSprites[i + 6] = new Sprite(this.arrowTemp[i]);
            this.arrowTemp[i] = null;
         }

         for(i = 0; i < 7; ++i) {
            this.fontImages[i] = Image.createImage("/font" + i + ".png");
         }

         for(i = 0; i < 5; ++i) {
            // Opening phase frames p100 to p104 and the first people set p000 to p004.
            this.peopleFrames[i] = Image.createImage("/p10" + i + ".png");
            this.peopleImages[i] = Image.createImage("/p00" + i + ".png");
         }

         this.backgroundImage = Image.createImage("/bg.png");
         this.numbersImage = Image.createImage("/num.png");
      } catch (Exception e) {
         System.out.println("Task_GameLoad Error!" + e);
      }

   }

   /**
    * Clears every game image but leaves the player, the menu buttons and the chart data in place.
    */
   final void unloadGame() {
      int i;
      for(i = 0; i < 3; ++i) {
         this.shineImages[i] = null;
      }

      for(i = 0; i < 4; ++i) {
         this.barImages[i] = null;
      }

      for(i = 0; i < 2; ++i) {
         this.keySprites[i] = null;
      }

      for(i = 0; i < 9; ++i) {
         this.noteSprites[i] = null;
      }

      for(i = 0; i < 7; ++i) {
         this.fontImages[i] = null;
      }

      for(i = 0; i < 5; ++i) {
         this.peopleFrames[i] = null;
         this.peopleImages[i] = null;
      }

      this.backgroundImage = null;
      this.numbersImage = null;
   }

   /**
    * Prepares a fresh round with all counters, judgements and active notes at zero; startTime is
    * taken again when the play state starts the player.
    */
   final void resetGame() {
      this.animFrame = 0;
      this.phaseTimer = 0;
      this.stateTimer = 0;
      this.perfectCount = 0;
      this.goodCount = 0;
      this.badCount = 0;
      this.missCount = 0;
      this.combo = 0;
      this.maxCombo = 0;
      this.lastJudge = 0;
      this.lastLane = 0;
      this.shineFrame = 0;
      this.score = 0;
      // Life starts at 150, above the 140 limit on gains, so early hits add nothing and
      // drawLifeBar draws no segments until life drops to 140.
      this.life = 150;
      super.subMenuOpen = false;
      this.peopleReload = false;

      // Clears all 30 triple slots, not only the first noteCount, so no stale note survives into
      // the new round.
      for(int idx = 0; idx < 30; ++idx) {
         this.activeNotes[idx * 3] = 0;
         this.activeNotes[idx * 3 + 1] = 0;
         this.activeNotes[idx * 3 + 2] = 0;
      }

      this.noteCount = 0;
      this.noteIndex = 0;
   }

   /**
    * num1.png replaces the play-screen digit strip with the 7x11 cells drawStats slices.
    */
   final void loadOver() {
      try {
         this.numbersImage = Image.createImage("/num1.png");
         this.overImage = Image.createImage("/over.png");
      } catch (Exception e) {
         System.out.println("Load Over Error!" + e);
      }

   }

   final void unloadOver() {
      this.numbersImage = null;
      this.overImage = null;
   }

   /**
    * getResourceAsStream resolves a name without a leading slash against the class's package;
    * SDO_5 declares none, so midiIndex 0 reads 0.mid from the root. Any older player is closed
    * first, and the new one is prefetched ahead of the start() call in the play state.
    */
   final void loadSound() {
      try {
         InputStream mstream = this.getClass().getResourceAsStream(this.midiIndex + ".mid");
         if (super.player != null) {
            super.player.close();
         }

         super.player = Manager.createPlayer(mstream, "audio/midi");
         super.player.deallocate();
         super.player.addPlayerListener(this);
         super.player.prefetch();
         mstream.close();
      } catch (Exception e) {
         System.out.println("Sound Load Error!" + e);
      }

   }

   /**
    * lane selects the rotation about the reference pixel (0,0 by default). Rotating about the
    * top-left corner pushes the frame left and/or up, and the +22 on x or y moves it back. Lanes
    * outside 1-4 keep the sprite's previous transform and position.
    */
   final void drawArrow(Sprite sprite, int lane, int x, int posY) {
      switch(lane) {
      case 1:
         sprite.setRefPixelPosition(x, posY + this.topOffset);
         sprite.setTransform(Sprite.TRANS_NONE);
         break;
      case 2:
         sprite.setRefPixelPosition(x, posY + 22 + this.topOffset);
         sprite.setTransform(Sprite.TRANS_ROT270);
         break;
      case 3:
         sprite.setRefPixelPosition(x + 22, posY + this.topOffset);
         sprite.setTransform(Sprite.TRANS_ROT90);
         break;
      case 4:
         sprite.setRefPixelPosition(x + 22, posY + 22 + this.topOffset);
         sprite.setTransform(Sprite.TRANS_ROT180);
      }

      sprite.paint(this.backGraphics);
   }

   /**
    * noteOffset runs the chart clock 5400 ms ahead, so a note with time t appears at y 320 only t
    * - 5400 ms after playback starts. At most one note is added per call, so notes due in the same
    * tick enter on successive ticks. Colour is a random 0 to 2.
    */
   final void spawnNotes() {
      long elapsed = this.currentTime - this.startTime + this.noteOffset;
      if (this.noteIndex < this.noteTotal) {
         long noteTime = this.noteData[this.noteIndex * 2 + 1];
         if (elapsed >= noteTime) {
            this.activeNotes[this.noteCount * 3] = this.noteData[this.noteIndex * 2];
            this.activeNotes[this.noteCount * 3 + 1] = Math.abs(this.random.nextInt()) % 3;
            this.activeNotes[this.noteCount * 3 + 2] = 320;
            ++this.noteIndex;
            ++this.noteCount;
         }
      }

   }

   /**
    * Notes move up scrollSpeed px per call; if more than scrollSpeed * 25 = 100 ms passed since
    * the last call, gap / 25 px are added to catch up. Example: a 150 ms gap moves each note 4 + 6
    * = 10 px.
    */
   final void scrollNotes() {
      if (this.currentTime - this.lastScrollTime > this.scrollSpeed * 25) {
         for(int i = 0; i < this.noteCount; ++i) {
            this.activeNotes[i * 3 + 2] -= this.scrollSpeed + (int)(this.currentTime - this.lastScrollTime) / 25;
         }
      } else {
         for(int i = 0; i < this.noteCount; ++i) {
            this.activeNotes[i * 3 + 2] -= this.scrollSpeed;
         }
      }

      this.lastScrollTime = this.currentTime;
   }

   final void drawNotes() {
      for(int i = 0; i < this.noteCount; ++i) {
         // Sprite index is colour * 3 + animFrame % 3, so colour 1 at animFrame 7 uses
         // noteSprites[4]. The y passed already includes topOffset and drawArrow adds it again, so
         // notes draw 12 px below their stored position.
         this.drawArrow(this.noteSprites[this.activeNotes[i * 3 + 1] * 3 + this.animFrame % 3], this.activeNotes[i * 3], 1 + (this.activeNotes[i * 3] - 1) * 24, this.activeNotes[i * 3 + 2] + this.topOffset);
      }

   }

   /**
    * Drops the note in slot from by shifting later triples down one. Requires from below
    * noteCount.
    */
   final void removeNote(int from) {
      // Remaining notes keep their order; the slot just past the new noteCount keeps stale values
      // that nothing reads.
      for(int i = from + 1; i < this.noteCount; ++i) {
         this.activeNotes[(i - 1) * 3] = this.activeNotes[i * 3];
         this.activeNotes[(i - 1) * 3 + 1] = this.activeNotes[i * 3 + 1];
         this.activeNotes[(i - 1) * 3 + 2] = this.activeNotes[i * 3 + 2];
      }

      --this.noteCount;
   }

   /**
    * Grades each active note by its y: 5 to 31 perfect, 32 to 40 good, 41 to 49 bad, 4 or less a
    * miss, and above 49 it is not judged. Example: a note at y 36 is good if its key is held.
    */
   final void judgeNotes() {
      int grade = 0;
      int hit = 0;

      for(int idx = 0; idx < this.noteCount; ++idx) {
         if (this.activeNotes[idx * 3 + 2] <= 31 && this.activeNotes[idx * 3 + 2] > 4) {
            grade = 1;
         }

         if (this.activeNotes[idx * 3 + 2] <= 40 && this.activeNotes[idx * 3 + 2] > 31) {
            grade = 2;
         }

         if (this.activeNotes[idx * 3 + 2] <= 49 && this.activeNotes[idx * 3 + 2] > 40) {
            grade = 3;
         }

         if (this.activeNotes[idx * 3 + 2] <= 4) {
            grade = 4;
         }

         // A graded note counts as hit when its lane's key bit is set this tick: lane 1 bit 4,
         // lane 2 bit 2, lane 3 bit 1, lane 4 bit 8. Other lane values can only end as a miss.
         if (grade > 0 && grade < 4) {
            switch(this.activeNotes[idx * 3]) {
            case 1:
               if ((super.keys & 4) != 0) {
                  hit = 1;
                  this.lastLane = 1;
               }
               break;
            case 2:
               if ((super.keys & 2) != 0) {
                  hit = 1;
                  this.lastLane = 2;
               }
               break;
            case 3:
               if ((super.keys & 1) != 0) {
                  hit = 1;
                  this.lastLane = 3;
               }
               break;
            case 4:
               if ((super.keys & 8) != 0) {
                  hit = 1;
                  this.lastLane = 4;
               }
            }

            if (hit != 0) {
               if (grade == 1) {
                  ++this.perfectCount;
                  ++this.combo;
                  this.lastJudge = 1;
                  this.score += 50;
                  // Gains apply only while life is 140 or less, so life tops out at 142. Losses on
                  // a bad or a miss apply only while life is 10 or more.
                  if (this.life <= 140) {
                     this.life += 2;
                  }
               }

               if (grade == 2) {
                  ++this.goodCount;
                  ++this.combo;
                  this.lastJudge = 2;
                  this.score += 40;
                  if (this.life <= 140) {
                     ++this.life;
                  }
               }

               if (grade == 3) {
                  ++this.badCount;
                  // A bad still extends the combo; only a miss resets it.
                  ++this.combo;
                  this.lastJudge = 3;
                  this.score += 20;
                  if (this.life >= 10) {
                     this.life -= 2;
                  }
               }

               if (this.combo > this.maxCombo) {
                  this.maxCombo = this.combo;
               }

               // removeNote shifts the next note into slot idx and the loop's increment then moves
               // past it, so that note is judged on the next call.
               this.removeNote(idx);
            }
         }

         // Score is clamped at 0 so drawScore never sees a negative value.
         if (grade == 4) {
            ++this.missCount;
            this.combo = 0;
            this.lastJudge = 4;
            this.score -= 20;
            if (this.score < 0) {
               this.score = 0;
            }

            if (this.life >= 10) {
               this.life -= 5;
            }

            this.removeNote(idx);
         }

         // Cleared per note so one note's grade or hit never carries into the next.
         grade = 0;
         hit = 0;
      }

   }

   /**
    * Draws 15 - life / 10 segments of barImages[1] leftward from x 85 in 6 px steps: life 140
    * draws 1, life 75 draws 8, life 20 draws 13. Above 140 nothing is drawn; below 20 all 13 plus
    * barImages[2] at x 4.
    */
   final void drawLifeBar() {
      if (this.life <= 140 && this.life >= 20) {
         int count = 15 - this.life / 10;

         for(int i = 0; i < count; ++i) {
            this.backGraphics.drawImage(this.barImages[1], 85 - 6 * i, 7 + this.topOffset, 20);
         }
      }

      if (this.life < 20) {
         for(int i = 0; i < 13; ++i) {
            this.backGraphics.drawImage(this.barImages[1], 85 - 6 * i, 7 + this.topOffset, 20);
         }

         this.backGraphics.drawImage(this.barImages[2], 4, 7 + this.topOffset, 20);
      }

   }

   /**
    * Cuts digits from numbersImage by clipping a 15x17 window and sliding the strip left 15 px per
    * digit value. The value drawn is combo - 1, so combo 25 shows cells 2 and 4. One digit up to
    * combo 10, two up to 100 and three beyond, each group centred around x 45.
    */
   final void drawCombo() {
      if (this.combo > 1) {
         this.backGraphics.drawImage(this.fontImages[4], 8, 118, 20);
         if (this.combo <= 10) {
            this.backGraphics.setClip(37, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 37 - (this.combo - 1) * 15, 140, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
         } else if (this.combo <= 100) {
            this.backGraphics.setClip(30, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 30 - (this.combo - 1) / 10 * 15, 140, 20);
            this.backGraphics.setClip(45, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 45 - (this.combo - 1) % 10 * 15, 140, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
         } else {
            this.backGraphics.setClip(22, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 22 - (this.combo - 1) / 100 * 15, 140, 20);
            this.backGraphics.setClip(37, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 37 - (this.combo - 1) % 100 / 10 * 15, 140, 20);
            this.backGraphics.setClip(52, 140, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 52 - (this.combo - 1) % 100 % 10 * 15, 140, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
         }
      }

   }

   /**
    * Writes digits right to left from x 160, taking value % 10 and dividing by 10 until one digit
    * remains: score 345 puts 5 at 160, 4 at 145 and 3 at 130. setClip replaces the clip, so it is
    * restored to the full 176x220 after each digit.
    */
   final void drawScore() {
      int value = this.score;
      int digit = 0;
      if (value >= 10) {
         while(value >= 10) {
            this.backGraphics.setClip(160 - digit * 15, 10 + this.topOffset, 15, 17);
            this.backGraphics.drawImage(this.numbersImage, 160 - digit * 15 - value % 10 * 15, 10 + this.topOffset, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            value /= 10;
            ++digit;
         }

         this.backGraphics.setClip(160 - digit * 15, 10 + this.topOffset, 15, 17);
         this.backGraphics.drawImage(this.numbersImage, 160 - digit * 15 - value % 10 * 15, 10 + this.topOffset, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         // Single-digit scores, including 0, use the same cell at x 160.
         this.backGraphics.setClip(160, 10 + this.topOffset, 15, 17);
         this.backGraphics.drawImage(this.numbersImage, 160 - value * 15, 10 + this.topOffset, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

   }

   /**
    * Uses the drawScore layout with 7x11 cells 8 px apart, right-aligned at x 134, for perfect,
    * good, bad, miss, max combo and score on rows 22, 54, 86, 118, 158 and 177. The loops divide
    * local copies, so the counters themselves are left as they were.
    */
   final void drawStats() {
      int numDigits = 0;
      int mc = this.maxCombo;
      int pc = this.perfectCount;
      int gc = this.goodCount;
      int bc = this.badCount;
      int ms = this.missCount;
      int sc = this.score;

      // Perfect count
      if (pc >= 10) {
         while (pc >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 22, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - pc % 10 * 7, 22, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            pc /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 22, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - pc % 10 * 7, 22, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 22, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - pc * 7, 22, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

      // Good count
      numDigits = 0;
      if (gc >= 10) {
         while (gc >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 54, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - gc % 10 * 7, 54, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            gc /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 54, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - gc % 10 * 7, 54, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 54, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - gc * 7, 54, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

      // Bad count
      numDigits = 0;
      if (bc >= 10) {
         while (bc >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 86, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - bc % 10 * 7, 86, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            bc /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 86, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - bc % 10 * 7, 86, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 86, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - bc * 7, 86, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

      // Miss count
      numDigits = 0;
      if (ms >= 10) {
         while (ms >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 118, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - ms % 10 * 7, 118, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            ms /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 118, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - ms % 10 * 7, 118, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 118, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - ms * 7, 118, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

      // Max combo
      numDigits = 0;
      if (mc >= 10) {
         while (mc >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 158, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - mc % 10 * 7, 158, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            mc /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 158, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - mc % 10 * 7, 158, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 158, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - mc * 7, 158, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }

      // Total score
      numDigits = 0;
      if (sc >= 10) {
         while (sc >= 10) {
            this.backGraphics.setClip(134 - numDigits * 8, 177, 7, 11);
            this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - sc % 10 * 7, 177, 20);
            this.backGraphics.setClip(0, 0, 176, 220);
            sc /= 10;
            ++numDigits;
         }
         this.backGraphics.setClip(134 - numDigits * 8, 177, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - numDigits * 8 - sc % 10 * 7, 177, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      } else {
         this.backGraphics.setClip(134, 177, 7, 11);
         this.backGraphics.drawImage(this.numbersImage, 134 - sc * 7, 177, 20);
         this.backGraphics.setClip(0, 0, 176, 220);
      }
   }

   final void loadMenu() {
      try {
         // menu.png, ok.png and back.png serve as soft-key images on the title, options, play,
         // results, help and about screens.
         this.menuImage = Image.createImage("/menu.png");
         this.okButton = Image.createImage("/ok.png");
         this.backButton = Image.createImage("/back.png");

         for(int i = 0; i < 6; ++i) {
            this.subMenuItems[i] = Image.createImage("/menu" + i + ".png");
         }
      } catch (Exception e) {
         System.out.println("load submenu error!" + e);
      }

   }

   /**
    * Bits 1 and 2 cycle entries 0 to 2. Back, or confirm on entry 0, restarts the round through
    * reloadGame rather than resuming it, since resetGame clears score, notes and life and the song
    * is rebuilt from its start.
    */
   final void updateSubMenu() {
      if ((super.keys & 1) != 0) {
         if (this.subMenuIndex > 0) {
            --this.subMenuIndex;
         } else {
            this.subMenuIndex = 2;
         }
      }

      if ((super.keys & 2) != 0) {
         if (this.subMenuIndex < 2) {
            ++this.subMenuIndex;
         } else {
            this.subMenuIndex = 0;
         }
      }

      if ((super.keys & 2048) != 0) {
         super.subMenuOpen = false;
         this.subMenuIndex = 0;
         this.reloadGame();
      }

      if ((super.keys & 1024) != 0 || (super.keys & 16) != 0) {
         if (this.subMenuIndex == 0) {
            super.subMenuOpen = false;
            this.subMenuIndex = 0;
            this.reloadGame();
         } else if (this.subMenuIndex == 1) {
            // Returning to the title leaves subMenuOpen set; resetGame clears it when the next
            // game is loaded.
            this.subMenuIndex = 0;
            this.unloadGame();
            this.loadTitle();
            this.state = 2;
         } else if (this.subMenuIndex == 2) {
            super.notifyDestroyed();
         }
      }

   }

   /**
    * Even-numbered images are the three entries and odd ones their highlighted versions, drawn
    * over the selected entry at the same position.
    */
   final void drawSubMenu() {
      this.backGraphics.drawImage(this.subMenuItems[0], 53, 80, 20);
      this.backGraphics.drawImage(this.subMenuItems[2], 45, 110, 20);
      this.backGraphics.drawImage(this.subMenuItems[4], 70, 140, 20);
      if (this.subMenuIndex == 0) {
         this.backGraphics.drawImage(this.subMenuItems[1], 53, 80, 20);
      } else if (this.subMenuIndex == 1) {
         this.backGraphics.drawImage(this.subMenuItems[3], 45, 110, 20);
      } else if (this.subMenuIndex == 2) {
         this.backGraphics.drawImage(this.subMenuItems[5], 70, 140, 20);
      }

   }

   /**
    * Puts back the opening frames and first people set that the closing phase or the people
    * animation may have replaced, then rebuilds the player and resets the round.
    */
   final void reloadGame() {
      try {
         for(int i = 0; i < 5; ++i) {
            this.peopleFrames[i] = Image.createImage("/p10" + i + ".png");
            this.peopleImages[i] = Image.createImage("/p00" + i + ".png");
         }
      } catch (Exception e) {
         System.out.println(e);
      }

      this.loadSound();
      this.resetGame();
   }

   /**
    * Reads a big-endian chart: a short count, then for each note a short lane and an int time in
    * ms on the spawnNotes clock. A count of 0 gives an empty chart. If a read fails midway,
    * noteTotal already holds the full count and unread pairs stay 0; if the file is missing, the
    * earlier chart is kept.
    */
   void loadNotes(int type) {
      try {
         DataInputStream dataInput = new DataInputStream(this.getClass().getResourceAsStream("/notes" + type + ".bin"));

         int total = dataInput.readShort();
         this.noteData = new int[total * 2];
         this.noteTotal = total;

         for(int idx = 0; idx < total; ++idx) {
            this.noteData[idx * 2] = dataInput.readShort();
            this.noteData[idx * 2 + 1] = dataInput.readInt();
         }

         dataInput.close();
      } catch (Exception e) {
         System.out.println("Load Notes Data Error! " + e);
      }

   }
}
