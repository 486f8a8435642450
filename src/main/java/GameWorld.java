/*
 * Runs one level of a side-scrolling platform game on a 128-pixel-wide view. The level string
 * becomes a char map that update reads and rewrites as crates, doors, pickups and guards change,
 * and draw renders that same map. Key events either set held flags or act at once (attack, weapon
 * change), and update reads the flags each frame to move and land the hero, collect items, let
 * guards in range fire and move every shot. loadLevel must run first, since update and draw return
 * while map is null. Dying reloads the current level, and reaching the exit saves progress and
 * then loads the next level or ends the game.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * The play screen: a side view of one corridor of 16-pixel slots, the hero in it and the HUD along
 * the bottom 16 pixels. GameScreen calls update once a frame in state 0 and draw in states 0 and 1.
 */
final class GameWorld {
    // One line a level, read left to right: '.' floor, 'c' crate, 'g' guard, 'k' key card,
    // 'd' locked door, '1' to '4' a weapon pickup, 'e' the exit.
    static final String[] LEVELS = {
        "..c..k.2..g..d..e",
        "..c.1..g..c..g.k..d..e",
        "..g.2.c..g..k.g..d.c.g..e",
        "..3.c.g..g.c..k.d..g.g.c..e",
        "..4..g.c.g..g.k..c.d.g..g..e",
        "..2.g.g..c.3.g.k.g..d.4.g.g.c..g.e"};
    /**
     * Y of the floor line; every height in the world (heroY, shot[1]) is measured up from it, and
     * the HUD starts 8 pixels below, at y 112.
     */
    static final int FLOOR = 104;

    Image riddickImage;
    Image riddickGlowImage;
    Image hudImage;
    Image hudIconsImage;
    Image hudRiddickImage;
    Image hudWeaponImage;
    Image keyCardImage;
    Image weaponImage;
    Image ammoDisplay;
    /**
     * Lives left; loseLife ends the game once this drops to 0.
     */
    byte lives;
    byte weaponIndex;
    /**
     * One row per weapon, indexed by weaponIndex and by pickup digit: [0] owned when 1, [1]
     * damage, [2] ammo left with -1 meaning unlimited, [3] the ammo a pickup refills to unless it
     * is -1, [4] shot speed in pixels a frame, or 0 for a close strike.
     */
    byte[][] weaponStats = new byte[5][5];
    boolean leftPressed;
    boolean rightPressed;
    boolean upPressed;
    boolean downPressed;
    byte pauseFlag;
    boolean showLevelTitle;
    byte levelIndex;
    private GameScreen screen;
    /**
     * The live level, a fresh copy of a LEVELS string changed in place as items are taken, doors
     * opened and guards killed, so reloading a level restores all of them.
     */
    char[] map;
    // Guard health and frames to the next shot, by slot.
    int[] health = new int[64];
    int[] fireTimer = new int[64];
    // Each shot is {x, height above the floor, pixels a frame, damage}; a guard's has damage 0.
    Vector shots = new Vector();
    /**
     * heroX is the left edge of a 12-pixel-wide hero, heroY the height of his feet above FLOOR,
     * and velocityY his rise this frame.
     */
    int heroX;
    int heroY;
    int velocityY;
    boolean facingLeft;
    boolean crouching;
    boolean hasCard;
    int titleFrames;

    GameWorld(GameScreen screen) {
        this.screen = screen;
    }

    /**
     * Resets every slot's guard health to 20 and gives each slot a first shot delay of 20 to 39
     * frames, whether or not it holds a guard. It then puts the hero back at x 2 on the floor and
     * clears the shots and the card. weaponStats is left as it is, so weapons and ammo carry over
     * between levels and through a lost life.
     */
    final void loadLevel(byte index) {
        this.levelIndex = index;
        // toCharArray returns a new array, so the edits update makes never reach LEVELS.
        char[] map = LEVELS[index].toCharArray();
        for (int slot = 0; slot < map.length; ++slot) {
            this.health[slot] = 20;
            this.fireTimer[slot] = 20 + this.screen.random.nextInt(20);
        }
        this.heroX = 2;
        this.heroY = 0;
        this.velocityY = 0;
        this.facingLeft = false;
        this.hasCard = false;
        this.shots.removeAllElements();
        this.map = map;
        this.showLevelTitle = true;
        this.titleFrames = 20;
        this.showAmmo();
        this.screen.setScreen(1);
    }

    /**
     * Clears the held-key flags so that a key still down when a game ends doesn't keep the hero
     * moving in the next game.
     */
    final void endGame() {
        this.leftPressed = false;
        this.rightPressed = false;
        this.upPressed = false;
        this.downPressed = false;
        this.showLevelTitle = false;
        this.screen.setScreen(0);
    }

    final void update() {
        char[] map = this.map;
        if (map == null) {
            return;
        }
        if (this.showLevelTitle && --this.titleFrames <= 0) {
            this.showLevelTitle = false;
        }
        int step = 0;
        if (this.leftPressed) {
            step -= 3;
            this.facingLeft = true;
        }
        if (this.rightPressed) {
            step += 3;
            this.facingLeft = false;
        }
        // Clamps the wanted x to the map. Level 0 has 17 slots, so x runs from 0 to 17*16-12 =
        // 260, which keeps the 12-pixel hero inside the last slot.
        int x = Math.max(0, Math.min(map.length * 16 - 12, this.heroX + step));
        boolean blocked = false;
        // Checks every slot the hero's 12 pixels would cover, from x/16 to (x+11)/16: at x 20 that
        // is slot 1 only, and at x 23 it is slots 1 and 2. A crate blocks unless his feet are at
        // least 16 pixels up. A door blocks without a card; with one it opens, spends the card and
        // lets the move go ahead in the same frame.
        for (int slot = x / 16; slot <= (x + 11) / 16; ++slot) {
            if (map[slot] == 'c' && this.heroY < 16) {
                blocked = true;
            } else if (map[slot] == 'd') {
                if (this.hasCard) {
                    map[slot] = '.';
                    this.hasCard = false;
                    this.screen.playSoundEvent(2);
                } else {
                    blocked = true;
                }
            }
        }
        // A blocked hero keeps his old x: walking right from x 20 toward the crate in slot 2 tries
        // 23 and stays at 20.
        if (!blocked) {
            this.heroX = x;
        }
        // Crates under the hero are the ground he stands on; a jump rises 28 pixels.
        int ground = 0;
        for (int slot = this.heroX / 16; slot <= (this.heroX + 11) / 16; ++slot) {
            if (map[slot] == 'c') {
                ground = 16;
            }
        }
        this.crouching = this.downPressed;
        // A jump starts only when he stands on the ground with no vertical speed, so holding up in
        // the air does nothing.
        if (this.upPressed && !this.crouching && this.heroY == ground && this.velocityY == 0) {
            this.velocityY = 7;
        }
        if (this.heroY > ground || this.velocityY > 0) {
            // Adds the speed and then lowers it by one. Speeds 7 down to 1 give heights 7, 13, 18,
            // 22, 25, 27 and 28; after that the speed goes negative and he falls until reaching
            // the ground snaps him to it. Walking off a crate leaves heroY 16 above ground 0, so
            // he falls the same way.
            this.heroY += this.velocityY--;
            if (this.heroY <= ground) {
                this.heroY = ground;
                this.velocityY = 0;
            }
        }
        // Picks up whatever the hero overlaps. The exit returns at once because finishLevel has
        // already loaded a new map or ended the game.
        for (int slot = this.heroX / 16; slot <= (this.heroX + 11) / 16; ++slot) {
            char item = map[slot];
            if (item == 'e') {
                this.finishLevel();
                return;
            }
            if (item == 'k' || item >= '1' && item <= '4') {
                if (item == 'k') {
                    this.hasCard = true;
                } else {
                    // The digit is the weapon's row, so '2' gives row 2. Taking it marks the
                    // weapon owned and refills its ammo to stats[3] unless that is -1.
                    byte[] stats = this.weaponStats[item - '0'];
                    stats[0] = 1;
                    if (stats[3] != -1) {
                        stats[2] = stats[3];
                    }
                }
                // A taken item leaves floor behind, so each pickup counts only once.
                map[slot] = '.';
                this.showAmmo();
                this.screen.playSoundEvent(1);
            }
        }
        for (int slot = 0; slot < map.length; ++slot) {
            // Distance from the hero's centre (heroX+6) to the guard's centre (slot*16+8); a
            // positive value means the guard is to the right. A guard's timer counts down only
            // while the hero is within 96 pixels, and its shot leaves 16 pixels up, moving 4
            // pixels a frame toward him. With the hero at 100, the guard in slot 10 is 168-106 =
            // 62 away, so it is in range.
            int distance = slot * 16 + 8 - (this.heroX + 6);
            if (map[slot] == 'g' && Math.abs(distance) <= 96 && --this.fireTimer[slot] <= 0) {
                this.fireTimer[slot] = 20 + this.screen.random.nextInt(20);
                this.shots.addElement(new int[]{slot * 16 + 8, 16, distance > 0 ? -4 : 4, 0});
                this.screen.playSoundEvent(4);
            }
        }
        // Shots exist only inside the 128-pixel view; any shot that leaves it is dropped.
        int viewX = this.viewX(map);
        // Walks backwards so that removeElementAt(i) doesn't shift shots not yet visited.
        for (int i = this.shots.size() - 1; i >= 0; --i) {
            int[] shot = (int[])this.shots.elementAt(i);
            shot[0] += shot[2];
            boolean gone = shot[0] < viewX || shot[0] >= viewX + 128;
            // A hero's shot (damage above 0) hits the guard in the slot it now occupies. A guard's
            // shot hits the hero inside his box, which is 24 pixels tall, or 12 when crouching. At
            // height 16 it misses a crouching hero (16 is not below 12) but hits him standing or
            // on a crate.
            if (shot[3] > 0) {
                if (!gone && map[shot[0] / 16] == 'g') {
                    this.hurt(map, shot[0] / 16, shot[3]);
                    gone = true;
                }
            } else if (shot[0] >= this.heroX && shot[0] < this.heroX + 12 && shot[1] >= this.heroY
                    && shot[1] < this.heroY + (this.crouching ? 12 : 24)) {
                this.loseLife();
                // loseLife has reloaded the level and emptied shots, so the loop must stop here.
                return;
            }
            if (gone) {
                this.shots.removeElementAt(i);
            }
        }
    }

    /**
     * The slot becomes floor once the guard's health, 20 at each level start, reaches 0.
     */
    private void hurt(char[] map, int slot, int damage) {
        this.health[slot] -= damage;
        if (this.health[slot] <= 0) {
            map[slot] = '.';
        }
    }

    /**
     * Does nothing without a map or with ammo 0. Ammo -1 is never counted down, so such a weapon
     * never runs out.
     */
    private void attack() {
        char[] map = this.map;
        byte[] stats = this.weaponStats[this.weaponIndex];
        if (map == null || stats[2] == 0) {
            return;
        }
        if (stats[4] == 0) {
            // A close strike reaches 16 pixels in front of the hero.
            int front = this.facingLeft ? this.heroX - 16 : this.heroX + 12;
            // Covers the slots from front to front+15, clamped at 0 and at the map's end. Facing
            // right at x 144, front is 156, so slots 9 and 10 are struck.
            for (int slot = Math.max(0, front) / 16; slot <= (front + 15) / 16 && slot < map.length; ++slot) {
                if (map[slot] == 'g') {
                    this.hurt(map, slot, stats[1]);
                }
            }
        } else {
            // A thrown shot starts at the hero's front edge, 14 pixels up when standing or 6 when
            // crouching. It moves stats[4] pixels a frame in the facing direction and carries the
            // weapon's damage.
            this.shots.addElement(new int[]{this.facingLeft ? this.heroX : this.heroX + 12,
                this.heroY + (this.crouching ? 6 : 14), this.facingLeft ? -stats[4] : stats[4], stats[1]});
        }
        if (stats[2] != -1) {
            --stats[2];
        }
        this.showAmmo();
        this.screen.playSoundEvent(0);
    }

    /** Rebuilds the HUD's ammo count for the current weapon. */
    private void showAmmo() {
        this.ammoDisplay = Util.numberImage(27, this.weaponStats[this.weaponIndex][2]);
    }

    /**
     * With one life left, lives becomes 0 and the game ends with page 10 in state 8. Otherwise the
     * level restarts from its string, guards, doors and items included, and the card is lost.
     */
    private void loseLife() {
        this.screen.playSoundEvent(3);
        if (--this.lives <= 0) {
            this.endGame();
            this.screen.page = 10;
            this.screen.state = 8;
        } else {
            this.loadLevel(this.levelIndex);
        }
    }

    /**
     * Before loading the next level, its index is saved as continueLevel. After the last level,
     * continueLevel 0 is saved and the game ends with page 11 in state 9.
     */
    private void finishLevel() {
        if (this.levelIndex < LEVELS.length - 1) {
            this.screen.continueLevel = (byte)(this.levelIndex + 1);
            this.screen.saveProgress();
            this.loadLevel((byte)(this.levelIndex + 1));
        } else {
            this.screen.continueLevel = 0;
            this.screen.saveProgress();
            this.endGame();
            this.screen.page = 11;
            this.screen.state = 9;
        }
    }

    /**
     * Left edge of the 128-pixel view, centred on the hero and clamped to the map. On level 0 (17
     * slots) it runs from 0 to 144; with the hero at 100 it is 42.
     */
    private int viewX(char[] map) {
        return Math.max(0, Math.min(map.length * 16 - 128, this.heroX + 6 - 64));
    }

    /**
     * hold runs first, so every key also updates the held flags. 5 or select then attacks once per
     * press, 3 changes weapon, and -6 and -7 call the screen's hideNotify.
     */
    final void keyPressed(int keyCode) {
        this.hold(keyCode, true);
        switch (keyCode) {
        case -5:
        case Canvas.KEY_NUM5:
            this.attack();
            break;
        case Canvas.KEY_NUM3:
            // The next owned weapon, wrapping; weapon 0 is always owned.
            do {
                this.weaponIndex = (byte)((this.weaponIndex + 1) % 5);
            } while (this.weaponStats[this.weaponIndex][0] == 0);
            this.showAmmo();
            break;
        case -6:
        case -7:
            this.screen.hideNotify();
        }
    }

    final void keyReleased(int keyCode) {
        this.hold(keyCode, false);
    }

    /** Sets the flag of a key that acts while held: walking left or right, jumping, crouching. */
    private void hold(int keyCode, boolean held) {
        switch (keyCode) {
        case -3:
        case Canvas.KEY_NUM4:
            this.leftPressed = held;
            break;
        case -4:
        case Canvas.KEY_NUM6:
            this.rightPressed = held;
            break;
        case -1:
        case Canvas.KEY_NUM1:
        case Canvas.KEY_NUM2:
            this.upPressed = held;
            break;
        case -2:
        case Canvas.KEY_STAR:
        case Canvas.KEY_NUM8:
            this.downPressed = held;
        }
    }

    final void draw(Graphics graphics) {
        char[] map = this.map;
        // Before setScreen(1) has loaded the images there is nothing to draw.
        if (map == null || this.weaponImage == null) {
            return;
        }
        // Draws only the slots the view overlaps, from viewX/16 to (viewX+127)/16, each at
        // slot*16-viewX; the floor band fills y 104 to 111.
        int viewX = this.viewX(map);
        graphics.setColor(4210752);
        graphics.fillRect(0, FLOOR, 128, 8);
        for (int slot = viewX / 16; slot <= (viewX + 127) / 16 && slot < map.length; ++slot) {
            int x = slot * 16 - viewX;
            char item = map[slot];
            if (item == 'c') {
                graphics.setColor(9132587);
                graphics.fillRect(x, FLOOR - 16, 16, 16);
            } else if (item == 'd') {
                graphics.setColor(6324384);
                graphics.fillRect(x + 4, FLOOR - 32, 8, 32);
            } else if (item == 'e') {
                graphics.setColor(40960);
                graphics.fillRect(x, FLOOR - 32, 16, 32);
            } else if (item == 'g') {
                graphics.setColor(12582912);
                graphics.fillRect(x + 2, FLOOR - 24, 12, 24);
                // The eye is on the side the hero is on.
                graphics.setColor(16776960);
                graphics.fillRect(this.heroX + 6 < slot * 16 + 8 ? x + 3 : x + 10, FLOOR - 20, 3, 2);
            } else if (item == 'k') {
                graphics.drawImage(this.keyCardImage, x + 8, FLOOR, Graphics.BOTTOM | Graphics.HCENTER);
            } else if (item != '.') {
                // Any other non-floor char is a weapon digit, drawn with the same image used for
                // shots.
                graphics.drawImage(this.weaponImage, x + 8, FLOOR, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
        // The hero is the top 12 or 24 rows of his image, placed with his feet heroY above the
        // floor and mirrored when he faces left.
        int height = this.crouching ? 12 : 24;
        int top = FLOOR - this.heroY - height;
        graphics.drawRegion(this.riddickImage, 0, 0, 12, height,
            this.facingLeft ? Sprite.TRANS_MIRROR : Sprite.TRANS_NONE, this.heroX - viewX, top,
            Graphics.TOP | Graphics.LEFT);
        if (this.crouching) {
            graphics.drawImage(this.riddickGlowImage, this.heroX - viewX + (this.facingLeft ? 1 : 5), top + 3,
                Graphics.TOP | Graphics.LEFT);
        }
        for (int i = 0; i < this.shots.size(); ++i) {
            int[] shot = (int[])this.shots.elementAt(i);
            graphics.drawImage(this.weaponImage, shot[0] - viewX, FLOOR - shot[1],
                Graphics.VCENTER | Graphics.HCENTER);
        }
        // HUD row from y 112: lives at x 18, the current weapon's icon cut from a strip at
        // weaponIndex*16, the ammo image at 50, and the card icon while a card is held.
        graphics.drawImage(this.hudImage, 0, 112, Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.hudRiddickImage, 0, 112, Graphics.TOP | Graphics.LEFT);
        graphics.setColor(this.screen.textColor);
        graphics.drawString(String.valueOf(this.lives), 18, 113, Graphics.TOP | Graphics.LEFT);
        graphics.drawRegion(this.hudWeaponImage, this.weaponIndex * 16, 0, 16, 16, Sprite.TRANS_NONE, 32, 112,
            Graphics.TOP | Graphics.LEFT);
        graphics.drawImage(this.ammoDisplay, 50, 113, Graphics.TOP | Graphics.LEFT);
        if (this.hasCard) {
            graphics.drawImage(this.hudIconsImage, 112, 114, Graphics.TOP | Graphics.LEFT);
        }
        // Level titles are the screen strings from index 36 on, one per level.
        if (this.showLevelTitle) {
            this.screen.drawText(graphics, this.screen.strings[this.levelIndex + 36], 64, 48,
                Graphics.VCENTER | Graphics.HCENTER, true);
        }
    }
}
