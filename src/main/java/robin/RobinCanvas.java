/*
 * Runs one game screen as a state machine over the short state field: menu, level start, play,
 * pause, level clear, game over, top-five table and exit prompt. Key events change state and steer
 * the player stage, while tick() spawns soldiers from a 30-slot pool, moves arrows and balls,
 * tests hits and scores, and decides level clear, restart or game over. paint() draws whichever
 * screen the state selects from the same fields. Top scores persist in a record store as five
 * nibble-packed records.
 */
package robin;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Main game canvas: one menu/play state machine, driven by key events and by tick() once per
 * frame.
 */
class RobinCanvas extends GameLoopCanvas {
   /**
    * Index 0 holds the stage image until initScene() overwrites it with the ball sheet, and index
    * 1 holds the soldier sheet; index 2 stays unset.
    */
   Image levelImages[] = new Image[3];
   private Image backImage, coverImage;
   private RunScene stage;
   /**
    * Pool of 30 soldier slots; a slot whose state is 4 is free, skipped by tick() and paint() and
    * reusable by the spawner.
    */
   private FightScene soldiers[];
   private SoundPlayer sound;
   private static final long BONUS_LIFE_SCORE = 10000L;
   private static final short MAX_BALLS = 9;
   /**
    * Set when a ball hits a soldier, so the next updateBalls() retires that ball and ignores it
    * for further hits.
    */
   private boolean ballDone[] = new boolean[MAX_BALLS];
   private Point target;
   private Image arrowImages[];
   private short menuIndex = 0;
   private ClippedImage ballSprite, ballSpriteAlt;
   public int ballCount, arrowCount;
   /**
    * Ball slots below this index are retired; only firstActiveBall..ballCount-1 fall, draw and
    * hit.
    */
   private int firstActiveBall = 0;
   public long elapsedTicks;
   /**
    * Five scores in descending order, filled and rewritten by updateHighScores().
    */
   public long topScores[] = new long[5];
   /**
    * State to return to when the exit prompt is cancelled.
    */
   public short savedState;
   /**
    * Soldiers to spawn per level, indexed by level % 5, so level 5 repeats the first count.
    */
   private static final short[] LEVEL_SOLDIERS = {
      20, 40, 60, 80, 100
   };
   private static final short MOVE_STEP_A = 3;
   public static final short MOVE_STEP_B = 4;
   public static final short MAX_TICK_COUNT = 10;
   public static final short STATE_MENU = 6;
   private static final short SPAWN_TICKS = 30;
   private static final short STATE_INIT = 0;
   private static final short STATE_PLAY = 1;
   private static final short STATE_PAUSE = 2;
   private static final short STATE_LEVEL_CLEAR = 3;
   public static final short STATE_EXIT_DELAY = 50;
   private static final short STATE_TOP5 = 7;
   private static final short STATE_EXIT_PROMPT = 8;
   public static final short STATE_HIDDEN = 5;
   private static final short FRAME_SKIP_A = 2;
   private static final short FRAME_SKIP_B = 5;
   private static final short FRAME_SKIP_C = 4;
   private static final short ANCHOR_TOP_LEFT = 20;
   private static final short SOLDIER_ANIM_FRAMES = 6;
   private static final short BALL_Y_LIMIT = 208;
   private static final short BALL_Y_START = 176;
   private static final short DIALOG_WIDTH = 100;
   private static final short MAX_SPAWN_DELAY = 180;
   private static final short INITIAL_SCORE = 0;
   private static final short INITIAL_LEVEL = 0;
   /**
    * Grows only in steps of 100 from 0, which the bonus-life test relies on.
    */
   private long score;
   /**
    * newRecordIndex is the top-five row to blink; -1 means none and -6 marks a record-store
    * failure.
    */
   private short state, level, newRecordIndex;
   /**
    * spawnedThisLevel counts every spawn of the level, while spawnedCount drops again when a
    * soldier is freed, so it tracks the soldiers currently out.
    */
   private int spawnedThisLevel, spawnIndex, spawnBaseDelay = 100;
   private int arrowTick, ballTick;
   private boolean exitConfirmed = false;
   private Point arrowPositions[], ballPositions[];
   /**
    * Countdown to the next spawn; on the top-five screen it is reset to 0 and reused as the blink
    * counter.
    */
   private long nextSpawnTick;
   private short spawnedCount;
   private Random random;
   public Point cursor = new Point();

   public RobinCanvas(RobinMIDlet a,Displayable b) {
      
      // midlet is a static field, so the last canvas built sets it for every instance.
      RobinCanvas.midlet = a;
      this.newRecordIndex = -1;
      this.state = STATE_MENU;
      this.random = new Random(System.currentTimeMillis());
      try {
         // IOExceptions are caught inside initScene(); anything else thrown while loading lands
         // here, leaving the canvas partly built.
         initScene();
      } catch (Exception e2) {
         e2.printStackTrace();
      }
   }

   /**
    * Adds 3 to the ball's coordinates and accepts a soldier within 20 px on both axes; e.g. ball
    * (100,50) and soldier (120,40) give dx 23, which is outside.
    */
   public boolean isBallNearSoldier(int soldier, int ball) {
      int dx = this.ballPositions[ball].x + 3 - this.soldiers[soldier].position.x;
      int dy = this.ballPositions[ball].y + 3 - this.soldiers[soldier].position.y;
      if (dx >= -20 && dx <= 20 && dy >= -20 && dy <= 20) {
         return true;
      } else {
         return false;
      }
   }

   public void initScene() {
      try {
         backImage = Image.createImage("/data/back.png");
         coverImage = Image.createImage("/data/cover.png");
         stage = new RunScene();
         levelImages[0] = Image.createImage("/data/1.png");
         levelImages[1] = Image.createImage("/data/11.png");
         // The stage must take its frames before the next image load replaces levelImages[0].
         stage.loadFrames(levelImages);
         stage.reset();
         arrowImages = new Image[3];
         arrowPositions = new Point[3];

         {
            // All three arrows share one Image object, so nulling it in onExit() touches only
            // references.
            arrowImages[0] = Image.createImage("/data/j.png");
            arrowPositions[0] = new Point();
            for (int i = 1; i < 3; i++) {
               arrowImages[i] = arrowImages[0];
               arrowPositions[i] = new Point();
            }
         }
         ballPositions = new Point[MAX_BALLS];
         levelImages[0] = Image.createImage("/data/ball.png");
         // The ball sheet holds two 11x11 sprites side by side; the one at x 11 is drawn as the
         // health icon.
         ballSprite = ClippedImage.fromRegion(levelImages[0], (short) 0, (short) 0, (short) 11, (short) 11);
         ballSpriteAlt = ClippedImage.fromRegion(levelImages[0], (short) 11, (short) 0, (short) 11, (short) 11);

         {
            ballPositions[0] = new Point();
            for (int i = 1; i < MAX_BALLS; i++) {
               ballPositions[i] = new Point();
            }
         }
         soldiers = new FightScene[SOLDIER_ANIM_FRAMES * 5];

         {
            for (int i = 0; i < SOLDIER_ANIM_FRAMES * 5; i++) {
               // Every soldier slot loads frames from the same sheet.
               soldiers[i] = new FightScene();
               soldiers[i].loadFrames(levelImages[1]);
            }
         }
         target = new Point();
         sound = new SoundPlayer();
         // Resets the menu cursor to the first item.
         menuIndex = 0;
      } catch(IOException e) {
         System.out.println(e.toString() + "in create of maindisplay");
      }
   }

   /**
    * Draws both choices in white, then redraws the chosen one in yellow to mark it.
    */
   public void drawExitDialog(Graphics a) {
      a.setColor(102, 0, 102);
      a.fillRect(34, 84, 116, 59);
      a.setColor(255, 255, 255);
      a.drawRect(36, 86, 111, 54);
      a.setFont(Font.getFont(0, 1, 8));
      a.drawString("退出游戏吗？", 60, 91, ANCHOR_TOP_LEFT);
      a.drawString("确定", 41, 126, ANCHOR_TOP_LEFT);
      a.drawString("取消", 120, 126, ANCHOR_TOP_LEFT);
      a.setColor(255, 255, 0);
      if (this.exitConfirmed) {
         a.drawString("确定", 41, 126, ANCHOR_TOP_LEFT);
      } else {
         a.drawString("取消", 120, 126, ANCHOR_TOP_LEFT);
      }
   }

   /**
    * True when the arrow sits 4..15 px right of and 2..23 px below the soldier.
    */
   public boolean isArrowNearSoldier(int soldier, int arrow) {
      int dx = this.arrowPositions[arrow].x - this.soldiers[soldier].position.x;
      int dy = this.arrowPositions[arrow].y - this.soldiers[soldier].position.y;
      if (dx >= 4 && dx <= 15 && dy >= 2 && dy <= 23) {
         return true;
      } else {
         return false;
      }
   }

   /**
    * Counts as contact only when the soldier is 0..25 px right of the stage and within 15 px
    * vertically; always false while the stage is in state 4 or 5.
    */
   public boolean canSoldierAdvance(int a) {
      if (this.stage.state != 4 && this.stage.state != 5) {
         int b = this.soldiers[a].position.x - this.stage.position.x;
         int c = this.soldiers[a].position.y - this.stage.position.y;
         if (b >= 0 && b <= 25 && c >= -15 && c <= 15) {
            return true;
         }
         return false;
      }
      return false;
   }

   /**
    * tick() ignores STATE_PAUSE, so the game freezes until FIRE is released.
    */
   public void pause() {
      this.state = STATE_PAUSE;
   }

   public void openExitPrompt() {
      if (this.state == STATE_PLAY) {
         // Only reachable from play, so cancelling always returns to STATE_PLAY.
         this.savedState = this.state;
         this.state = STATE_EXIT_PROMPT;
      }
   }

   /**
    * Drops image references when the application shuts down.
    */
   public void onExit() {
      this.backImage = null;
      for (int a = 0; a < 3; a++) {
         this.arrowImages[a] = null;
      }
      this.arrowImages = null;
      this.ballSprite = null;
   }

   public void updateArrows() {
      int offScreen = 0;
      // arrowTick toggles between 0 and 1, so arrows move on every second call; the first call
      // only sets it to 1.
      if (this.arrowTick++ > 0) {

         {
            this.arrowTick = 0;
            for (int c = 0; c < this.arrowCount; c++) {
               // Launched arrows move 10 px left until x drops below -16, then stay there.
               if (this.arrowPositions[c].x < -16) {
                  offScreen++;
               } else {
                  arrowPositions[c].x -= 10;
               }
            }

            // The pool refills only after all three arrows have left the screen, so with fewer
            // than three launched this never fires.
            if (offScreen == 3) {
               this.arrowCount = 0;
            }
         }
      }
      // The next unlaunched projectile (index arrowCount) follows the stage, with an offset that
      // depends on the stage state.
      if (this.arrowCount < 3) {
         Point stagePos = this.stage.position;
         Point arrowPos = null;
         switch (this.stage.state) {
            case 0:
            case 6:
               arrowPos = this.arrowPositions[this.arrowCount];
               arrowPos.setPosition((short) (stagePos.x - 6), (short) (stagePos.y + 14));
               break;
            case 1:
            case 3:
               arrowPos = this.arrowPositions[this.arrowCount];
               arrowPos.setPosition((short) (stagePos.x - 4), (short) (stagePos.y + 15));
               break;
            case 2:
               arrowPos = this.arrowPositions[this.arrowCount];
               arrowPos.setPosition(stagePos.x, (short) (stagePos.y + 15));
               break;
            default:
               break;
         }
      }
   }

   /**
    * Moves on every second call. Balls fall 4 px per move until y reaches 208. Balls that hit or
    * landed are swapped into the first active slot and skipped for drawing and hit tests by raising
    * firstActiveBall past it, so balls dropped before them keep falling.
    */
   public void updateBalls() {
      // Same every-second-call toggle as arrowTick.
      if (ballTick++ > 0) {
         ballTick = 0;
         for (int b = firstActiveBall; b < ballCount; b++) {
            if (this.ballDone[b]) {
               sound.playMidMelody();
               // A hit ball is retired without a further move, and the sound plays once per hit
               // ball.
               retireBall(b);
            } else if (this.ballPositions[b].y < BALL_Y_LIMIT) {
               this.ballPositions[b].y += MOVE_STEP_B;
            } else {

               {
                  retireBall(b);
               }
            }
         }
      }
   }

   /**
    * Swaps slot b into the first active slot and advances firstActiveBall, so the retired ball
    * falls into the skipped range; e.g. firstActiveBall 2, b 5: positions 2 and 5 swap and
    * firstActiveBall becomes 3.
    */
   private void retireBall(int b) {
      Point c = this.ballPositions[b];
      this.ballPositions[b] = this.ballPositions[this.firstActiveBall];
      this.ballPositions[this.firstActiveBall++] = c;
      this.ballDone[b] = false;
   }

   public void exitGame() {
      // Stops the game loop before the MIDlet is told to finish.
      stop();
      midlet.notifyDestroyed();
   }

   public void updateHighScores(long a) {
      RecordStore store = null;
      // Restarts the counter that paint() uses to blink the new record.
      this.nextSpawnTick = 0;
      try {

         {
            store = RecordStore.openRecordStore("RobinTop5", true);
            int f = 16;
            byte g[] = new byte[f];
            // Records are numbered from 1, so one less than the next ID is taken as the number
            // already written.
            int h = store.getNextRecordID() - 1;

            {
               for(int i = 0; i < 5; i++)
                  this.topScores[i] = 0;

               this.newRecordIndex = -1;
               // each score is stored as 16 bytes holding one 4-bit nibble apiece
               for (int i = 0; i < h && i < 5; i++) {
                  store.getRecord(i + 1, g, 0);
                  for (int j = 0; j < f; j++) {
                     // Rebuilds the score four bits per byte; e.g. bytes 12, 2, 1, 0... give 12 +
                     // 2·16 + 1·256 = 300.
                     this.topScores[i] |= (long) g[j] << 4 * j;
                  }
               }
               // An empty store gives all zeros, so default scores are shown instead.
               if (this.topScores[0] == 0) {
                  this.topScores[0] = 20000;
                  this.topScores[1] = 15000;
                  this.topScores[2] = 10000;
                  this.topScores[3] = 6000;
                  this.topScores[4] = 3000;
               }
               // Takes the first row the new score beats; with a = 0 none is lower, so the table
               // is only loaded.
               for (int j = 0; j < 5; j++) {
                  if (this.topScores[j] < a) {
                     store.closeRecordStore();
                     // The store is deleted and recreated, so the five new records get IDs 1..5
                     // again, matching the read loop.
                     RecordStore.deleteRecordStore("RobinTop5");
                     store = RecordStore.openRecordStore("RobinTop5", true);
                     // Shifts lower rows down one, dropping the fifth score.
                     for (int k = 4; k > j; k--) {
                        this.topScores[k] = this.topScores[k - 1];
                     }
                     this.topScores[j] = a;
                     h++;
                     this.newRecordIndex = (short) j;
                     for (int l = 0; l < 5; l++) {
                        for (int k1 = 0; k1 < f; k1++) {
                           // Splits the score into 16 four-bit pieces, lowest first, the inverse
                           // of the read loop.
                           g[k1] = (byte) ((this.topScores[l] >> k1 * 4) & 15);
                        }
                        store.addRecord(g, 0, f);
                     }
                     this.state = STATE_TOP5;
                     break;
                  }
               }
               store.closeRecordStore();
            }
         }
      } catch (Exception p) {
         // Any record-store error lands here; the table keeps whatever was read so far.
         this.newRecordIndex = -6;
      }
   }

   protected void keyPressed(int keyCode) {
      // Key code -11 pauses regardless of the current state.
      if (keyCode == -11) {
         this.state = STATE_PAUSE;
      }
      // Game over (4) and level clear (3) ignore presses; those screens act on releases only.
      if (this.state != 4 && this.state != STATE_LEVEL_CLEAR) {
         if (this.state == STATE_MENU) {
            switch (getGameAction(keyCode)) {
               case Canvas.UP:
                  // Menu items form a 2x2 grid, index / 2 = column and index % 2 = row. Up and
                  // down move ±1; left and right move ±2 to the other column.
                  this.menuIndex = (short) ((this.menuIndex + 3) % 4);
                  break;
               case Canvas.LEFT:
               case Canvas.RIGHT:
                  this.menuIndex = (short) ((this.menuIndex + 2) % 4);
                  break;
               case Canvas.DOWN:
                  this.menuIndex = (short) ((this.menuIndex + 1) % 4);
                  break;
            }
         } else if (this.stage.state != 4 && this.stage.state != 5) {
            while (rendering);
            // UP and DOWN set the stage velocity and restart its frame count; FIRE sets stage
            // state 1.
            switch (getGameAction(keyCode)) {
               case Canvas.UP:
                  // Negative y moves the stage up; the release handler stops it again.
                  this.stage.velocity.setPosition((short) 0, (short) -1);
                  this.stage.frameCount = 0;
                  break;
               case Canvas.LEFT:
               case Canvas.RIGHT:
                  // Toggles the exit-prompt choice, reached only if the stage is not in state 4 or
                  // 5.
                  if (this.state == STATE_EXIT_PROMPT) {
                     this.exitConfirmed = !this.exitConfirmed;
                  }
                  break;
               case Canvas.DOWN:
                  if (this.state == 4 || this.state == STATE_LEVEL_CLEAR) {
                     break;
                  }
                  this.stage.velocity.setPosition((short) 0, (short) 1);
                  this.stage.frameCount = 0;
                  break;
               case Canvas.FIRE:
                  // Stage state 1 is held until release, where FIRE sets state 3 and launches the
                  // arrow.
                  this.stage.state = 1;
                  break;
            }
         }
      }
   }

   /**
    * Releasing FIRE or key 1 picks the menu item. Key -6 is handled as FIRE by calling this
    * method again with FIRE's key code.
    */
   protected void keyReleased(int a) {
      if (this.state == STATE_MENU) {
         if (a == Canvas.KEY_NUM1 || getGameAction(a) == Canvas.FIRE) {
            switch (this.menuIndex) {
               case 0:
                  this.score = 0;
                  this.level = 0;
                  // startLevel() moves straight on to STATE_PLAY.
                  startLevel();
                  break;
               case 1:
                  // Set before loading so the table shows even if no record is added.
                  this.state = STATE_TOP5;
                  updateHighScores(0);
                  break;
               case 2:
                  // Replaces this canvas on the display with the MIDlet's help form.
                  Display.getDisplay(midlet).setCurrent(midlet.helpForm);
                  break;
               case 3:
                  exitGame();
                  break;
            }
         }
         if (a == -6) {
            // Delivers FIRE through the menu branch; a second -6 is not produced, so the recursion
            // ends there.
            keyReleased(getKeyCode(Canvas.FIRE));
         }
         return;
      }
      if (a == -6) {
         keyReleased(getKeyCode(Canvas.FIRE));
      } else if (a == -7 && this.state == STATE_EXIT_PROMPT) {
         // -7 cancels the exit prompt without the release handling below.
         this.state = this.savedState;
         return;
      }
      while (this.rendering);
      switch (getGameAction(a)) {
         case Canvas.UP:
            if (this.stage.state == 4 || this.stage.state == 5) {
               return;
            }
            if (this.state == 4 || this.state == STATE_LEVEL_CLEAR) {
               return;
            }
            // Stops the stage only if it was still moving up, so releasing UP after pressing DOWN
            // keeps the downward motion.
            if (this.stage.velocity.y < 0) {
               this.stage.velocity.setPosition((short) 0, (short) 0);
            }
            this.stage.frameCount = 0;
            break;
         case Canvas.FIRE:
            switch (this.state) {
               case 1:
                  if (this.stage.state == 4 || this.stage.state == 5) {
                     return;
                  }
                  // Stage state 3 hides the waiting arrow in paint(); raising arrowCount hands it
                  // to updateArrows(), which starts moving it left.
                  this.stage.state = 3;
                  if (this.arrowCount < 3) {
                     this.sound.playLowMelody();
                     this.arrowCount++;
                  }
                  break;
               case 2:
                  // Releasing FIRE resumes from pause.
                  this.state = STATE_PLAY;
                  break;
               case 7:
                  this.state = STATE_MENU;
                  break;
               case 3:
                  // level keeps counting past 4; the soldier table wraps with level % 5.
                  this.level++;
                  startLevel();
                  break;
               case STATE_EXIT_PROMPT:
                  if (this.exitConfirmed) {
                     this.state = STATE_MENU;
                  } else {
                     this.state = this.savedState;
                  }
                  break;
               // After game over, FIRE restarts from level 0 with score 0.
               case 4:
                  this.score = 0;
                  this.level = 0;
                  startLevel();
                  break;
            }
            break;
         case Canvas.RIGHT:
         case Canvas.GAME_A:
            if (this.stage.state == 4 || this.stage.state == 5) {
               return;
            }
            if (this.state == STATE_PLAY && this.ballCount < 9) {
               // Drops a new ball at x 137, 20 px below the stage top, up to nine per level; slots
               // are not reused until startLevel().
               this.ballPositions[this.ballCount++].setPosition((short) 137,
                        (short) (this.stage.position.y + 20));

            }
            break;
         case Canvas.DOWN:
            if (this.stage.state == 4 || this.stage.state == 5) {
               return;
            }
            if (this.state == 4 || this.state == 3) {
               return;
            }
            if (this.stage.velocity.y > 0) {
               this.stage.velocity.setPosition((short) 0, (short) 0);
            }
      }
      if (a == -7) {
         // -7 during play saves the state and opens the exit prompt; in other states nothing
         // happens.
         openExitPrompt();
      }
      // Key 9 outside normal play shows the level-clear screen.
      if (a == Canvas.KEY_NUM9 && this.state != STATE_PLAY) {
         // Menu presses returned earlier, so this applies to pause, level clear, game over, top
         // five and the exit prompt.
         this.state = 3;
         this.sound.playToggle(true);
      }
   }

   public void startLevel() {
      // tick() skips state 0, so no update runs while the level is reset.
      this.state = 0;
      this.spawnIndex = 0;
      this.exitConfirmed = false;
      short a = LEVEL_SOLDIERS[this.level % 5];
      this.spawnedThisLevel = 0;
      // Levels 0..4 wait 180 ticks on average between spawns, levels 5..9 wait 90, levels 10..14
      // wait 60.
      this.spawnBaseDelay = MAX_SPAWN_DELAY / (this.level / 5 + 1);
      // nextInt() % 150 lies in -149..149, so at base 180 the first delay is -44..254 ticks; a
      // negative value spawns on the next tick.
      this.nextSpawnTick = this.random.nextInt() % 150 + this.spawnBaseDelay - 75;
      this.spawnedCount = 0;

      {
         for (int b = 0; b < SOLDIER_ANIM_FRAMES * 5; b++) {
            // Frees every soldier slot.
            this.soldiers[b].state = 4;
         }

         // Resets the stage, including its health; tick() restores the health after a lost life.
         this.stage.reset();
         this.arrowCount = 0;
         this.arrowTick = 0;
         this.ballCount = 0;
         this.ballTick = 0;

         {
            for (int c = 0; c < 9; c++) {
               this.ballDone[c] = false;
            }
            this.firstActiveBall = 0;
            this.elapsedTicks = 0;
            // Fixed point passed to every soldier's update().
            this.target.setPosition((short) 149, (short) 204);
            this.state = STATE_PLAY;
         }
      }
   }

   public void paint(Graphics a) {
      if (this.state == STATE_MENU) {
         a.drawImage(this.coverImage, 0, 0, ANCHOR_TOP_LEFT);
         // Maps the menu index onto the 2x2 grid; e.g. index 3 gives x 24 + 1·66 = 90 and y 162 +
         // 1·18 = 180.
         this.cursor.setPosition((short) (24 + this.menuIndex / 2 * 66), (short) (162 + this.menuIndex % 2 * 18));
         this.ballSprite.drawAtPoint(a, this.cursor);
      } else {
         if (this.state == STATE_TOP5) {
            a.setFont(Font.getFont(0, 1, 8));
            a.setColor(102, 0, 102);
            a.fillRect(30, 25, 116, 137);
            a.setColor(255, 255, 255);
            a.drawRect(33, 28, 110, 132);
            a.setColor(255, 255, 255);
            a.drawString("Top5", 75, 33, ANCHOR_TOP_LEFT);
            a.drawString("名次            分数", 40, 53, ANCHOR_TOP_LEFT);
            for (int b = 0; b < 5; b++) {
               // a new record blinks
               if (this.newRecordIndex != b || this.nextSpawnTick++ % 50 >= 30) {
                  a.drawString(String.valueOf(b + 1), 50, 70 + b * 18, ANCHOR_TOP_LEFT);
                  // Anchor 24 is TOP|RIGHT, so scores line up on their right edge at x 135.
                  a.drawString(String.valueOf(this.topScores[b]), 135, 70 + b * 18, 24);
               }
            }
         } else if (this.state == STATE_EXIT_PROMPT) {
            drawExitDialog(a);
         } else if (this.state != STATE_INIT && this.state != 5) {
            a.drawImage(this.backImage, 0, 0, ANCHOR_TOP_LEFT);
            this.stage.draw(a);
            for (int b = 0; b < SOLDIER_ANIM_FRAMES * 5; b++) {
               if (this.soldiers[b].state != 4) {
                  this.soldiers[b].draw(a);
               }
            }
            // Resets the clip to the whole canvas so the arrows and HUD drawn next are not cut.
            a.setClip(0, 0, getWidth(), getHeight());
            for (int b = 0; b < this.arrowCount; b++) {
               a.drawImage(this.arrowImages[b], this.arrowPositions[b].x, this.arrowPositions[b].y, ANCHOR_TOP_LEFT);
            }
            a.setColor(102, 255, 0);
            // Retired balls below firstActiveBall are not drawn.
            for (int b = this.firstActiveBall; b < this.ballCount; b++) {
               this.ballSprite.drawAtPoint(a, this.ballPositions[b]);
            }
            if (this.arrowCount < 3) {
               // The unlaunched arrow follows the stage and is hidden while the stage is in state
               // 3.
               if (this.stage.state != 3) {
                  int b = this.arrowCount;
                  a.drawImage(this.arrowImages[b], this.arrowPositions[b].x, this.arrowPositions[b].y, ANCHOR_TOP_LEFT);
               }
            }
            a.setFont(Font.getFont(0, 1, 8));
            this.cursor.setPosition((short) 0, (short) 4);
            this.ballSpriteAlt.drawAtPoint(a, this.cursor);
            a.setColor(255, 255, 255);
            a.drawString(String.valueOf(this.stage.health), 12, 5, ANCHOR_TOP_LEFT);
            this.cursor.setPosition((short) 145, (short) 4);
            this.ballSprite.drawAtPoint(a, this.cursor);
            a.setColor(255, 255, 255);
            // Shows balls left of the nine per level.
            a.drawString(String.valueOf(9 - this.ballCount), 157, 5, ANCHOR_TOP_LEFT);
            a.setColor(0, 0, 0);
            // Anchor 17 is TOP|HCENTER, centring the score on x 80.
            a.drawString("Score:" + String.valueOf(this.score), 80, 5, 17);
            // The level banner shows during the first 50 ticks of a level, since tick() stops
            // counting at 50.
            if (this.elapsedTicks < STATE_EXIT_DELAY && this.state != STATE_EXIT_PROMPT) {
               a.setColor(102, 0, 102);
               a.fillRect(60, 63, 66, 35);
               a.setColor(255, 255, 255);
               a.drawRect(62, 65, 61, 30);
               a.setFont(Font.getFont(0, 1, 8));
               a.setColor(255, 255, 255);
               a.drawString("第 " + (this.level + 1) + " 关", 75, 75, ANCHOR_TOP_LEFT);
            }
            switch (this.state) {
               case 3:
                  a.setColor(102, 0, 102);
                  a.fillRect(70, 70, 50, 32);
                  a.setColor(255, 255, 255);
                  a.drawRect(72, 73, 45, 26);
                  a.setFont(Font.getFont(0, 1, 8));
                  a.drawString("  胜利!", 75, 79, ANCHOR_TOP_LEFT);
                  // Level 4, the fifth level, gets its own message; later levels fall back to the
                  // ordinary one.
                  if (this.level == 4) {
                     a.setColor(102, 0, 102);
                     a.fillRect(60, 120, 70, 32);
                     a.setColor(255, 255, 255);
                     a.drawRect(62, 123, 66, 26);
                     a.setFont(Font.getFont(0, 1, 8));
                     a.setColor(255, 255, 255);
                     a.drawString("恭喜您通关!", 65, 130, ANCHOR_TOP_LEFT);
                  } else {
                     a.setColor(102, 0, 102);
                     a.fillRect(60, 120, 70, 32);
                     a.setColor(255, 255, 255);
                     a.drawRect(62, 123, 66, 26);
                     a.setFont(Font.getFont(0, 1, 8));
                     a.setColor(255, 255, 255);
                     a.drawString(" 第" + (this.level + 1) + "关结束", 65, 130, ANCHOR_TOP_LEFT);
                  }
                  break;
               case 4:
                  a.setColor(102, 0, 102);
                  a.setColor(102, 0, 102);
                  a.fillRect(54, 90, 70, 32);
                  a.setColor(255, 255, 255);
                  a.drawRect(56, 93, 64, 26);
                  a.setFont(Font.getFont(0, 1, 8));
                  a.drawString("游戏结束", 65, 99, ANCHOR_TOP_LEFT);
            }

         }
      }
   }

   public void tick() {
      // Menu, top five, exit prompt, state 0 and pause do no game updates.
      if (this.state == STATE_INIT || this.state >= 6 || this.state == STATE_PAUSE) return;
      if (this.elapsedTicks < 50) {
         this.elapsedTicks += 1;
      }
      // On game over and level clear only the stage keeps animating; no spawning, hits or
      // projectiles.
      if (this.state == 4 || this.state == STATE_LEVEL_CLEAR) {
         this.stage.update();
         return;
      }

      {
         try {
            // The post-decrement tests the old value, so a delay of 0 spawns on the next tick;
            // spawning also needs a free-slot budget under 30 and the level's count not yet
            // reached.
            if (this.nextSpawnTick-- <= 0 && this.spawnedCount < 30 && this.spawnedThisLevel < LEVEL_SOLDIERS[this.level % 5]) {
               this.nextSpawnTick = this.random.nextInt() % 150 + this.spawnBaseDelay - 75;
               // nextInt() % 2 is -1..1, so c ranges level/2 .. level/2 + 2, clamped to at least
               // 1; at level 0 it is 1 or 2.
               int c = 2 + this.level / 2 + this.random.nextInt() % 2 - 1;
               if (c <= 0) c = 1;
               this.spawnedCount += 1;
               this.spawnedThisLevel++;
               // If the remembered slot is busy, scans all 30 slots starting at spawnedCount % 30
               // for a free one; if none is free, spawnIndex keeps its old value.
               if (this.soldiers[this.spawnIndex].state != 4) {
                  int d = this.spawnedCount;
                  while (d < this.spawnedCount + 30 && this.soldiers[d % 30].state != 4) {
                     d++;
                  }
                  if (d < this.spawnedCount + 30) {
                     this.spawnIndex = d % 30;
                  } else {
                     System.out.println("ERROR in Generating a new soldiers!");
                  }
               }
               this.soldiers[this.spawnIndex].start((short) this.random.nextInt(), (short) c, (short) 1);
            }
            // c counts live soldiers for the level-clear test; d counts soldiers in state 2.
            int c = 0;
            int d = 0;
            for (int e = 0; e < SOLDIER_ANIM_FRAMES * 5; e++) {
               if (this.soldiers[e].state != 4) {
                  this.soldiers[e].update(this.target);
                  // Soldiers in state 3 after update() are neither hit-tested nor counted.
                  if (this.soldiers[e].state != 3) {
                     if (this.soldiers[e].state != 2) {
                        int f = 0;
                        // Each soldier takes at most one arrow hit per tick, and no hits once
                        // isReadyToStrike() is true.
                        while (f < this.arrowCount && !this.soldiers[e].isReadyToStrike()) {
                           if (isArrowNearSoldier(e, f)) {
                              this.soldiers[e].takeDamage(1);
                              this.soldiers[e].moveBy(this.random.nextInt() % 3 - 1, 1);
                              // Moving the arrow to y -180 takes it out of every soldier's hit box
                              // while it keeps flying left.
                              this.arrowPositions[f].y = -180;
                              this.score += 100L;
                              // Score moves in steps of 100 from 0, so each multiple of 10000 is
                              // hit exactly and adds one to the stage health.
                              if (this.score % BONUS_LIFE_SCORE == 0L) {
                                 this.stage.health++;
                              }
                              this.sound.playHighMelody();
                              break;
                           }
                           f++;
                        }
                        int g = this.firstActiveBall;
                        while (g < this.ballCount && !this.soldiers[e].isReadyToStrike()) {
                           // Balls already marked done cannot hit again before updateBalls()
                           // retires them.
                           if (!this.ballDone[g] && isBallNearSoldier(e, g)) {
                              this.soldiers[e].takeDamage(1);
                              int h = this.random.nextInt() % 3 - 1;
                              // h is -3..1 with 0 replaced by 1, so a ball hit always moves the
                              // soldier vertically.
                              if (h == 0) h = 1;
                              this.soldiers[e].moveBy(this.random.nextInt() % 3 - 1, h);
                              this.ballDone[g] = true;
                              this.score += 100L;
                              if (this.score % BONUS_LIFE_SCORE == 0L) {
                                 this.stage.health++;
                              }
                              break;
                           }
                           g++;
                        }
                        // A soldier freed by this hit lends its slot to the next spawn; c--
                        // cancels the c++ below, so freed soldiers are not counted.
                        if (this.soldiers[e].state == 4) {
                           this.spawnIndex = e;
                           this.spawnedCount--;
                           c--;
                        }
                        if (this.soldiers[e].state != 3) {
                           c++;
                        }
                     } else {
                        d++;
                        // A soldier in state 2 that touches the stage pushes it back and sets
                        // stage state 4 with a random x drift of -2..2 and y 1.
                        if (canSoldierAdvance(e)) {
                           this.stage.backOff();
                           this.stage.state = 4;
                           this.stage.velocity.setPosition((short) (this.random.nextInt() % 3), (short) 1);
                        }
                     }
                  }
               }
            }
            // Stage state 5 either ends the game (health used up) or restarts the level. Health
            // is kept across startLevel(), which calls stage.reset().
            if (this.stage.state == 5) {
               if (this.stage.health <= 0) {
                  this.state = 4;
                  this.sound.playToggle(false);
                  updateHighScores(this.score);
                  return;
               }
               // Saves health, because startLevel() resets the stage before the level restarts.
               int f = this.stage.health;
               startLevel();
               this.stage.health = (short) f;
            }
            // The level ends once every soldier has been spawned and none is left counted in c.
            if (c == 0 && this.spawnedThisLevel == LEVEL_SOLDIERS[this.level % 5]) {
               this.state = STATE_LEVEL_CLEAR;
               this.sound.playToggle(true);
               return;
            } else {
               this.stage.update();
               updateArrows();
               updateBalls();
            }
         } catch (Exception f) {
            System.out.println(f.toString() + "int tick()");
         }

         {
            // Lets key handlers waiting on rendering go ahead after every tick, including one that
            // threw.
            this.rendering = false;
         }
      }
   }
}
