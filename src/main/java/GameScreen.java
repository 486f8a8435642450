/*
 * Drives a 128 by 128 game's screens from one thread. run calls update once per 100 ms frame, then
 * repaints and waits until paint has finished. A byte state picks what update advances and what
 * paint draws: splash (10), title hold and slide (6, 7), main menu (2), help (4), about (5), text
 * pages (8, 9), play (0) and pause (1). Key events change state, drive the two menus or go to the
 * world during play. setScreen swaps the loaded images, and while it runs transition is nonzero,
 * so update is skipped and keys are ignored.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GameScreen
extends FullCanvas
implements Runnable {
   /**
    * Center x of the title image. In state 7 update moves it 3 pixels left per frame while it is
    * above 24, so from 64 it passes 61, 58 and on to 25, then 22, and the next frame switches to
    * the main menu.
    */
   int imageX;
   public Font font;
   public boolean scrollDown;
   public boolean scrollUp;
   public Random random;
   int textColor;
   byte state;
   /**
    * Splash countdown in milliseconds. update takes 100 off per frame from 1500, so a step lasts
    * 16 frames; the frame that finds it at 0 or below resets it and moves on.
    */
   int timer;
   /**
    * Width in pixels of the widest line of lastText, used to size the box drawText can draw around
    * it.
    */
   int maxWidth;
   /**
    * Top y of the help or about text; update and paint change it to scroll.
    */
   int scrollY;
   /**
    * Index of the last '^' found while drawText splits a text.
    */
   int lineEnd;
   Image backImage;
   Image titleImage;
   String helpText;
   String aboutText;
   String[] strings;
   /**
    * The text that lines and maxWidth were built from. It is compared by reference, so only a
    * different String object causes a new split.
    */
   String lastText;
   Menu mainMenu;
   boolean running;
   private GameMIDlet midlet;
   GameWorld world;
   SaveStore store;
   SoundPlayer sound;
   long frameTime;
   long previousFrameTime;
   /**
    * Level that continue resumes; 0 means there is none.
    */
   byte continueLevel;
   byte difficulty;
   Vector lines;
   /**
    * Starting weapon stats, one row per weapon index, copied row by row into world.weaponStats for
    * a new game or a missing record; each destination row must be at least as long as its source,
    * or System.arraycopy throws.
    */
   final byte[][] defaultStats;
   byte soundMode;
   /**
    * During the splash, the screen number last passed to setScreen; in states 8 and 9, the index
    * of the string shown as a text page.
    */
   byte page;
   /**
    * Nonzero while setScreen runs, holding the screen being loaded; paint then draws the loading
    * view instead of the state.
    */
   byte transition = 0;
   MenuItem continueItem;
   /**
    * run sets this to 0 before each repaint and paint sets it back to 1 when done, so run knows
    * the frame has been drawn.
    */
   byte repaintDone = 1;
   /**
    * Result of the last select, 0 when neither menu was navigated.
    */
   int menuResult;
   long elapsed = 0L;
   Menu pauseMenu;

   GameScreen(GameMIDlet midlet) {
      this.defaultStats = new byte[][]{{1, 5, -1, -1, 0}, {0, 10, -1, -1, 0}, {0, 15, 16, 16, 4}, {0, 20, 5, 5, 6}, {0, 25, 5, 5, 8}};
      this.scrollUp = false;
      this.scrollDown = false;
      this.difficulty = 1;
      this.textColor = 16243109;
      this.imageX = 64;
      this.timer = 1500;
      this.lines = new Vector();
      this.scrollY = 0;
      this.maxWidth = 128;
      this.strings = new String[0];
      // saveProgress writes to continueItem, and loadProgress below may call it, so a placeholder
      // must exist before the menus are built; the real entry replaces it further down.
      this.continueItem = new MenuItem();
      this.menuResult = 0;
      this.soundMode = 1;
      this.continueLevel = 0;
      this.state = 10;
      this.page = 2;
      this.midlet = midlet;
      this.random = new Random();
      this.random.setSeed(System.currentTimeMillis());
      // The world must exist before loadProgress, which writes its lives, weapon and stats.
      this.world = new GameWorld(this);
      this.store = new SaveStore("Riddick");
      this.loadProgress();
      // The menu labels and the help and about texts built below all come from this string
      // table, so it is read first.
      DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/str"));
      this.loadStrings(stream);
      // Both texts mark line breaks with '^', which drawText splits on.
      this.aboutText = this.strings[27] + this.strings[28] + this.strings[29] + this.strings[30];
      this.helpText = this.strings[31] + this.strings[32] + this.strings[33] + this.strings[34];
      // Substitute the key placeholders in the text.
      int pos = this.helpText.indexOf("$JMP$");
      // Each five-character token becomes one key character, so "Jump $JMP$" turns into "Jump 1".
      // The help text must hold every token, or indexOf gives -1 and substring throws.
      this.helpText = this.helpText.substring(0, pos) + '1' + this.helpText.substring(pos + 5);
      pos = this.helpText.indexOf("$CRO$");
      this.helpText = this.helpText.substring(0, pos) + '*' + this.helpText.substring(pos + 5);
      pos = this.helpText.indexOf("$AC2$");
      this.helpText = this.helpText.substring(0, pos) + '3' + this.helpText.substring(pos + 5);
      // The numbers are action codes: keyPressed handles a select result of 10 as help and 11 as
      // about. The first, second and fifth entries get children below.
      this.mainMenu = new Menu(this);
      MenuItem root = this.mainMenu.root;
      root.label = "";
      root.add(1, this.strings[14]);
      root.add(1, this.strings[17]);
      root.add(10, this.strings[18]);
      root.add(11, this.strings[19]);
      root.add(1, this.strings[20]);
      this.mainMenu.current = (MenuItem)root.children.elementAt(0);
      MenuItem optionsItem = (MenuItem)root.children.elementAt(1);
      // Option labels follow the saved values. Sound mode 0 to 2 picks strings 21 to 23, and
      // difficulty 0 to 2 picks strings 0 to 2. keyPressed relabels them the same way.
      optionsItem.add(100, this.strings[21 + this.soundMode]);
      optionsItem.add(120, this.strings[this.difficulty]);
      optionsItem.add(-1, this.strings[13]);
      MenuItem playItem = (MenuItem)root.children.elementAt(0);
      playItem.add(-2, this.strings[16]);
      // saveProgress switches this first play entry's action between -2 and 51 (continue),
      // depending on continueLevel.
      this.continueItem = (MenuItem)playItem.children.elementAt(0);
      if (this.continueLevel != 0) {
         this.continueItem.action = 51;
      }

      // Action 50 starts a new game in keyPressed.
      playItem.add(50, this.strings[15]);
      playItem.add(-1, this.strings[13]);
      MenuItem exitItem = (MenuItem)root.children.elementAt(4);
      // A select result of 2 stops the music and quits.
      exitItem.add(2, this.strings[24]);
      exitItem.add(-1, this.strings[25]);
      this.pauseMenu = new Menu(this);
      MenuItem pauseRoot = this.pauseMenu.root;
      pauseRoot.label = this.strings[26];
      // Result 20 resumes play; 21 ends the game and returns to the main menu.
      pauseRoot.add(20, this.strings[43]);
      pauseRoot.add(21, this.strings[13]);
      // Pause selection starts on resume; hideNotify resets it there each time play is paused.
      this.pauseMenu.current = (MenuItem)pauseRoot.children.elementAt(0);
      // Its height is the line spacing in drawText, and its string widths give maxWidth.
      this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      // page starts at 2, so the first screen loaded is the "/uv" image that state 10 shows.
      this.setScreen(this.page);
      this.running = true;
   }

   /**
    * Loads only the images one screen needs. transition is set and a frame painted synchronously
    * before anything is released, so for screen 5 the splash image still shows under "loading...".
    * Every image reference is then cleared and gc run, so the old images can be reclaimed before
    * new ones are created. A failure is swallowed, leaving the affected images null; numbers
    * without a case load nothing but still free the images.
    */
   public final void setScreen(int screen) {
      this.transition = (byte)screen;
      this.repaint();
      this.serviceRepaints();

      try {
         this.titleImage = null;
         this.backImage = null;
         this.world.riddickImage = null;
         this.world.hudImage = null;
         this.world.riddickGlowImage = null;
         this.world.hudIconsImage = null;
         this.world.hudWeaponImage = null;
         this.world.hudRiddickImage = null;
         this.world.keyCardImage = null;
         this.world.weaponImage = null;
         System.gc();
         switch(screen) {
         case 0:
            this.titleImage = Image.createImage("/m1");
            this.backImage = Image.createImage("/m2");
            break;
         case 1:
            this.world.riddickImage = Image.createImage("/rid");
            this.world.riddickGlowImage = Image.createImage("/rid_glow");
            this.world.hudImage = Image.createImage("/hud");
            this.world.hudIconsImage = Image.createImage("/h_icons");
            this.world.hudRiddickImage = Image.createImage("/h_rid");
            this.world.hudWeaponImage = Image.createImage("/h_wp");
            this.world.keyCardImage = Image.createImage("/kc");
            this.world.weaponImage = Image.createImage("/wp");
            break;
         case 2:
            this.titleImage = Image.createImage("/uv");
            break;
         case 5:
            // Each call builds a new player set. The load order fixes the indices that
            // playSoundEvent and stopMusic use, with the music at 0.
            this.sound = new SoundPlayer(true);
            this.sound.loadSound("music", "audio/midi");
            this.sound.loadSound("shoot", "audio/midi");
            this.sound.loadSound("pickup", "audio/midi");
            this.sound.loadSound("door", "audio/midi");
            this.sound.loadSound("n_shot", "audio/midi");
            this.sound.loadSound("hit", "audio/midi");
         }
      } catch (Exception e) {
      }

      System.gc();
      // Clearing transition lets run resume update and keyPressed accept keys again.
      this.transition = 0;
   }

   public final void loadProgress() {
      // Bytes are read in the same order saveProgress writes them: sound mode, difficulty,
      // continueLevel, lives, weapon index, then the stats table row by row. For a 5-by-5 table
      // that is 30 bytes.
      if (this.store.openRead() > 0) {
         this.soundMode = this.store.readByte();
         this.difficulty = this.store.readByte();
         this.continueLevel = this.store.readByte();
         this.world.lives = this.store.readByte();
         this.world.weaponIndex = this.store.readByte();

         for(int row = 0; row < this.world.weaponStats.length; ++row) {
            for(int col = 0; col < this.world.weaponStats[row].length; ++col) {
               this.world.weaponStats[row][col] = this.store.readByte();
            }
         }

         this.store.close();
      } else {
         this.store.close();
         this.soundMode = 1;
         this.difficulty = 1;
         this.continueLevel = 0;
         this.world.lives = 3;
         this.world.weaponIndex = 0;

         for(byte row = 0; row < this.defaultStats.length; ++row) {
            System.arraycopy(this.defaultStats[row], 0, this.world.weaponStats[row], 0, this.defaultStats[row].length);
         }

         // When reached from the constructor, this also sets the placeholder continueItem's
         // action, not the menu entry, which is assigned later.
         this.saveProgress();
      }
   }

   /**
    * Advances one frame of whatever the current state animates; run calls it once per frame, but
    * not while transition is nonzero.
    */
   public final void update() {
      if (this.state == 0) {
         this.world.update();
      }

      if (this.state == 7) {
         if (this.imageX > 24) {
            this.imageX -= 3;
         } else {
            this.state = 2;
         }
      }

      // Splash (10) and title hold (6) share the countdown. When page is 2 the splash ends: sounds
      // load while the splash stays visible, the menu images replace it, state 6 holds the title
      // and the music starts. Any other page loads the next screen number and stays in state 10.
      // After a hold, state 6 moves to 7, the slide.
      if (this.state == 10 || this.state == 6) {
         if (this.timer > 0) {
            this.timer -= 100;
         } else {
            this.timer = 1500;
            if (this.state == 10) {
               if (this.page == 2) {
                  this.setScreen(5);
                  this.setScreen(0);
                  this.state = 6;
                  this.playSoundEvent(11);
               } else {
                  this.setScreen(++this.page);
               }
            } else if (this.state == 6) {
               this.state = 7;
            }
         }
      }

      if (this.state == 4) {
         if (this.scrollDown) {
            this.scrollY -= 9;
         }

         if (this.scrollUp) {
            this.scrollY += 9;
         }

         // The top is clamped at 5, so the text cannot move below its start; paint handles the
         // other end by resetting to 5 once no line is left in view.
         if (this.scrollY > 5) {
            this.scrollY = 5;
         }
      }

      this.elapsed += 100L;
   }

   public final void saveProgress() {
      this.store.openWrite();
      this.store.writeByte(this.soundMode);
      this.store.writeByte(this.difficulty);
      this.store.writeByte(this.continueLevel);
      this.store.writeByte(this.world.lives);
      this.store.writeByte(this.world.weaponIndex);

      for(int row = 0; row < this.world.weaponStats.length; ++row) {
         for(int col = 0; col < this.world.weaponStats[row].length; ++col) {
            this.store.writeByte(this.world.weaponStats[row][col]);
         }
      }

      this.store.close();
      // The play menu's first entry points at continue (51) only while continueLevel is nonzero.
      if (this.continueLevel != 0) {
         this.continueItem.action = 51;
      } else {
         this.continueItem.action = -2;
      }

   }

   // Draws text split into lines at '^'; returns whether any line was inside the clip.
   public final boolean drawText(Graphics graphics, String text, int x, int y, int anchor, boolean boxed) {
      boolean drawn = false;
      // For "Ammo^Lives" the loop finds '^' at 4, adds "Ammo" and continues from 5; the tail after
      // the loop then adds "Lives".
      if (this.lastText != text) {
         this.maxWidth = 0;
         this.lines.removeAllElements();
         this.lineEnd = 0;
         int start = 0;

         for(this.lineEnd = text.indexOf("^", 0); this.lineEnd != -1; this.lineEnd = text.indexOf("^", start)) {
            this.lines.addElement(text.substring(start, this.lineEnd));
            this.maxWidth = Math.max(this.maxWidth, this.font.stringWidth(text.substring(start, this.lineEnd)));
            start = this.lineEnd + 1;
         }

         this.lines.addElement(text.substring(start));
         this.maxWidth = Math.max(this.maxWidth, this.font.stringWidth(text.substring(start)));
         this.lastText = text;
         System.gc();
      }

      // drawString cannot take VCENTER, and lines are drawn one under another from the top, so the
      // vertical anchor becomes a y offset and then TOP. With 3 lines and a 12-pixel font, BOTTOM
      // lifts y by 36 and VCENTER by 18.
      if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
         y -= this.lines.size() * this.font.getHeight();
         anchor &= ~Graphics.BOTTOM;
      } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
         y -= this.lines.size() * this.font.getHeight() >> 1;
         anchor &= ~Graphics.VCENTER;
      }

      anchor |= Graphics.TOP;
      if (boxed) {
         int color = graphics.getColor();
         int boxX = x;
         // Only HCENTER shifts the box left by half the widest line; any other horizontal anchor
         // uses x as the box's left edge.
         if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            boxX = x - (this.maxWidth >> 1);
         }

         graphics.setColor(0);
         graphics.fillRect(boxX - 3, y - 3, this.maxWidth + 4, this.lines.size() * this.font.getHeight() + 4);
         graphics.setColor(9020842);
         graphics.drawRect(boxX - 3, y - 3, this.maxWidth + 4, this.lines.size() * this.font.getHeight() + 4);
         graphics.setColor(color);
      }

      for(Enumeration enumeration = this.lines.elements(); enumeration.hasMoreElements(); y += this.font.getHeight()) {
         // A line is drawn when its top lies between one font height above the clip top and the
         // clip bottom; skipped lines still advance the enumeration and y, so later lines keep
         // their places. With the help clip of 5 to 95 and a 12-pixel font, tops from -7 to 95
         // count.
         if (y >= graphics.getClipY() - this.font.getHeight() && y <= graphics.getClipY() + graphics.getClipHeight()) {
            graphics.drawString((String)enumeration.nextElement(), x, y, anchor);
            drawn = true;
         } else {
            enumeration.nextElement();
         }
      }

      // False means no line was inside the clip, which paint uses to restart the help and about
      // scrolling.
      return drawn;
   }

   /**
    * The platform calls hideNotify when the canvas leaves the screen; during play it switches to
    * the pause menu, so the world stops updating.
    */
   public final void hideNotify() {
      if (this.state == 0) {
         this.state = 1;
         this.world.pauseFlag = 1;
         this.pauseMenu.current = (MenuItem)this.pauseMenu.root.children.elementAt(0);
      }

   }

   /**
    * Keys are ignored while setScreen is loading. In the splash a key zeroes the timer so the next
    * update advances; during the title hold a key starts the slide; in play every code goes to the
    * world. Other states handle menu and scroll keys, where each negative code and its number key
    * act alike.
    */
   public final void keyPressed(int keyCode) {
      if (this.transition == 0) {
         if (this.state == 10) {
            this.timer = 0;
         } else if (this.state == 6) {
            this.state = 7;
         } else if (this.state == 0) {
            this.world.keyPressed(keyCode);
         } else {
            switch(keyCode) {
            case -7:
            case -6:
            case -5:
            case KEY_NUM5:
               // States 8 and 9 page through text instead of using a menu.
               if (this.state != 8 && this.state != 9) {
                  // In the help or about screen, select only returns to the main menu.
                  if (this.state != 4 && this.state != 5) {
                     this.menuResult = 0;
                     if (this.state == 2) {
                        this.menuResult = this.mainMenu.navigate(2);
                     }

                     if (this.state == 1) {
                        this.menuResult = this.pauseMenu.navigate(2);
                     }

                     switch(this.menuResult) {
                     // quit clears running through destroyApp and ends the MIDlet.
                     case 2:
                        this.stopMusic(11);
                        this.midlet.quit();
                        break;
                     case 10:
                        this.state = 4;
                        // Help starts at the top of its clip, which begins at y 5; about starts at
                        // 90, near the bottom of its clip, and scrolls up.
                        this.scrollY = 5;
                        break;
                     case 11:
                        this.state = 5;
                        this.scrollY = 90;
                        break;
                     case 20:
                        // Key releases during pause do not reach the world, since keyReleased
                        // forwards only in state 0, so direction flags left set from before the
                        // pause are cleared here.
                        this.world.leftPressed = false;
                        this.world.rightPressed = false;
                        this.world.upPressed = false;
                        this.world.downPressed = false;
                        this.world.pauseFlag = 0;
                        this.state = 0;
                        // In mode 2 the looping music, event 12, restarts on resume.
                        if (this.soundMode == 2) {
                           this.playSoundEvent(12);
                        }
                        break;
                     case 21:
                        this.world.endGame();
                        this.state = 2;
                        // Event 11 plays the music once.
                        this.playSoundEvent(11);
                        break;
                     case 50:
                     case 51:
                        // The menu music stops before play begins; in mode 2 the looping version
                        // starts below.
                        this.stopMusic(11);
                        this.state = 0;
                        // New game (50) starts level 0 with default weapons, giving one life at
                        // difficulty 2 and three otherwise. Continue (51) reloads the saved record
                        // and resumes at the saved level.
                        if (this.menuResult != 51) {
                           this.world.loadLevel((byte)0);
                           if (this.difficulty < 2) {
                              this.world.lives = 3;
                           } else {
                              this.world.lives = 1;
                           }

                           this.world.weaponIndex = 0;

                           for(byte row = 0; row < this.defaultStats.length; ++row) {
                              System.arraycopy(this.defaultStats[row], 0, this.world.weaponStats[row], 0, this.defaultStats[row].length);
                           }
                        } else {
                           this.loadProgress();
                           this.world.loadLevel(this.continueLevel);
                        }

                        if (this.soundMode == 2) {
                           this.playSoundEvent(12);
                        }

                        // The ammo display is rebuilt from column 2 of the current weapon's stats
                        // row, whichever way the game started.
                        this.world.ammoDisplay = Util.numberImage(27, this.world.weaponStats[this.world.weaponIndex][2]);
                        // Selection returns to the play submenu's parent, so a later return to the
                        // main menu starts from the top-level list.
                        this.mainMenu.current = this.mainMenu.current.parent;
                        break;
                     case 100:
                        // Sound mode cycles 0, 1, 2, 0 and is saved at once. Mode 0 stops the
                        // music.
                        ++this.soundMode;
                        if (this.soundMode > 2) {
                           this.soundMode = 0;
                        }

                        // The selected entry is the sound option, so its own label is rewritten to
                        // the new mode's string.
                        this.mainMenu.current.label = this.strings[21 + this.soundMode];
                        this.saveProgress();
                        if (this.soundMode > 0) {
                           // Any nonzero mode restarts the menu music with event 11.
                           this.playSoundEvent(11);
                        } else {
                           this.stopMusic(11);
                        }
                        break;
                     case 120:
                        // Difficulty cycles 0, 1, 2, 0 and is saved at once. It decides the lives
                        // of the next new game.
                        ++this.difficulty;
                        if (this.difficulty > 2) {
                           this.difficulty = 0;
                        }

                        this.mainMenu.current.label = this.strings[this.difficulty];
                        this.saveProgress();
                     }
                  } else {
                     this.state = 2;
                  }
               } else if (this.page == 42) {
                  this.state = 2;
                  this.playSoundEvent(11);
               } else if (this.page == 11) {
                  ++this.page;
               } else {
                  this.page = 42;
               }
               break;
            case -4:
            case KEY_NUM6:
               break;
            case -3:
            case KEY_NUM4:
               break;
            case -2:
            case KEY_NUM8:
               if (this.state == 1) {
                  this.pauseMenu.navigate(0);
               } else if (this.state == 2) {
                  this.mainMenu.navigate(0);
               } else if (this.state == 4) {
                  // In the help these flags make update scroll 9 pixels per frame until the key
                  // is released.
                  this.scrollDown = true;
               }
               break;
            case -1:
            case KEY_NUM2:
               if (this.state == 1) {
                  this.pauseMenu.navigate(1);
               } else if (this.state == 2) {
                  this.mainMenu.navigate(1);
               } else if (this.state == 4) {
                  this.scrollUp = true;
               }
               break;
            default:
               // Any other key leaves the help.
               if (this.state == 4) {
                  this.state = 2;
               }
            }

         }
      }
   }

   public final void keyReleased(int keyCode) {
      if (this.state == 0) {
         this.world.keyReleased(keyCode);
      } else {
         // Release clears the scroll flags that keyPressed set for the help.
         switch(keyCode) {
         case -2:
         case KEY_NUM8:
            this.scrollDown = false;
            return;
         case -1:
         case KEY_NUM2:
            this.scrollUp = false;
         }
      }
   }

   /**
    * Reads a count, then the highest index, then count pairs of an int index and a UTF string. The
    * array grows to highest index plus one, keeping entries already loaded. A read error or an
    * index outside the array ends loading silently and leaves later entries null.
    */
   public final void loadStrings(DataInputStream stream) {
      try {
         int count = stream.readInt();
         int maxIndex = stream.readInt();
         if (maxIndex > this.strings.length - 1) {
            String[] oldStrings = this.strings;
            this.strings = new String[maxIndex + 1];
            System.arraycopy(oldStrings, 0, this.strings, 0, oldStrings.length);
         }

         for(int i = 0; i < count; ++i) {
            int index = stream.readInt();
            this.strings[index] = stream.readUTF();
            System.gc();
         }

         stream.close();
      } catch (Exception e) {
      }
   }

   /**
    * Clears the screen each frame, then draws the current state or, while setScreen runs, the
    * loading view. States 2 to 9 draw the menu background first, anchored to the bottom center.
    */
   public final void paint(Graphics graphics) {
      graphics.setFont(this.font);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 128, 128);
      if (this.transition == 0) {
         if (this.state > 1 && this.state < 10) {
            graphics.drawImage(this.backImage, 64, 127, Graphics.BOTTOM | Graphics.HCENTER);
         }

         switch(this.state) {
         case 0:
            this.world.draw(graphics);
            break;
         case 1:
            this.world.draw(graphics);
            // The clip is reset to the whole screen before the pause box and menu are drawn over
            // the world, whatever clip drawing the world left.
            graphics.setClip(0, 0, 128, 128);
            graphics.setColor(0);
            graphics.fillRect(61, 11, 67, 45);
            graphics.setColor(9020842);
            graphics.drawRect(61, 11, 67, 45);
            this.pauseMenu.draw(graphics);
            break;
         case 2:
            graphics.drawImage(this.titleImage, this.imageX, 0, Graphics.TOP | Graphics.HCENTER);
            this.mainMenu.draw(graphics);
            break;
         case 4:
            // Help text is drawn only between y 5 and 95.
            graphics.setClip(0, 5, 128, 90);
            graphics.setColor(this.textColor);
            // When no help line is inside the clip, scrolling restarts at offset 5.
            if (!this.drawText(graphics, this.helpText, 64, this.scrollY, Graphics.TOP | Graphics.HCENTER, false)) {
               this.scrollY = 5;
            }
            break;
         case 5:
            graphics.setColor(9020842);
            graphics.drawString("v" + this.midlet.getAppProperty("MIDlet-Version"), 126, 2, Graphics.TOP | Graphics.RIGHT);
            graphics.setColor(this.textColor);
            graphics.setClip(0, 18, 128, 77);
            if (this.drawText(graphics, this.aboutText, 64, this.scrollY, Graphics.TOP | Graphics.HCENTER, false)) {
               // The about text scrolls up one pixel per paint. Once all of it has left the clip,
               // it restarts at 95, the clip's bottom edge (18 + 77).
               --this.scrollY;
            } else {
               this.scrollY = 95;
            }
            break;
         case 6:
         case 7:
            graphics.drawImage(this.titleImage, this.imageX, 0, Graphics.TOP | Graphics.HCENTER);
            break;
         case 8:
         case 9:
            graphics.setColor(this.textColor);
            this.drawText(graphics, this.strings[this.page], 64, 64, Graphics.VCENTER | Graphics.HCENTER, false);
            break;
         case 10:
            if (this.titleImage != null) {
               graphics.drawImage(this.titleImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            }
         }
      } else {
         // While loading, the current level's title, strings 36 onward, is shown if the world asks
         // for it.
         graphics.setColor(this.textColor);
         if (this.world.showLevelTitle) {
            this.drawText(graphics, this.strings[this.world.levelIndex + 36], 64, 64, Graphics.VCENTER | Graphics.HCENTER, false);
         }

         if (this.transition == 5) {
            if (this.titleImage != null) {
               graphics.drawImage(this.titleImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            }

            graphics.drawString("loading...", 2, 127, Graphics.BOTTOM | Graphics.LEFT);
         }
      }

      // Marks the frame drawn, releasing run's wait.
      this.repaintDone = 1;
   }

   /**
    * Maps events to player indices in the order setScreen(5) loaded them: events 0 to 4 play
    * indices 1, 2, 3, 5 and 4 once; 11 plays index 0 once and 12 loops it without end. sound
    * exists only after setScreen(5). A failed load shifts the later indices down.
    */
   final void playSoundEvent(int event) {
      // Sound mode 0 plays nothing. Mode 2 plays only events 10 and above, the music.
      if (this.soundMode != 0) {
         if (this.soundMode != 2 || event >= 10) {
            switch(event) {
            case 0:
               this.sound.playSound(1, 1);
               break;
            case 1:
               this.sound.playSound(2, 1);
               break;
            case 2:
               this.sound.playSound(3, 1);
               break;
            case 3:
               this.sound.playSound(5, 1);
               break;
            case 4:
               this.sound.playSound(4, 1);
               break;
            case 11:
               this.sound.playSound(0, 1);
               break;
            case 12:
               this.sound.playSound(0, -1);
            }

         }
      }
   }

   public final void run() {
      while(this.running) {
         // previousFrameTime is reused below to hold how long this frame took.
         this.previousFrameTime = this.frameTime;
         this.frameTime = System.currentTimeMillis();
         this.repaintDone = 0;
         if (this.transition == 0) {
            this.update();
         }

         // serviceRepaints makes paint run now; the loop after it still waits on repaintDone
         // before timing the frame.
         this.repaint();
         this.serviceRepaints();

         while(this.repaintDone == 0) {
            Thread.yield();
         }

         try {
            // Frames are padded to 100 ms, so a 30 ms frame sleeps 70 ms. Frames of 100 ms or
            // more do not sleep.
            this.previousFrameTime = System.currentTimeMillis() - this.frameTime;
            // A negative duration, from the clock moving back, skips the sleep.
            if (this.previousFrameTime >= 0L && this.previousFrameTime < 100L) {
               Thread.sleep(100L - this.previousFrameTime);
            }
         } catch (Exception e) {
         }
      }

      // Reached once running is cleared.
      this.midlet.quit();
   }

   /**
    * Only event 11, the music at index 0, can be stopped.
    */
   final void stopMusic(int event) {
      switch(event) {
      case 11:
         this.sound.stopSound(0);
      }
   }
}
