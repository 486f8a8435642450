/*
 * Plays level 0 through the real game loop, and for exact movement steps a paused world by hand.
 * The helpers start a new game from the main menu, pause with a soft key and wait out one frame so
 * the loop stops touching the world, then resume with select. Live tests check lives, pausing,
 * saving and the ending. Stepped tests trace crates, doors, ammo and guard shots frame by frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Level 0 is "..c..k.2..g..d..e": a crate at slot 2, a card, weapon 2, a guard, a door, the exit. */
public class PlayTest {
    /**
     * Opens the first main-menu submenu, picks its second entry, then waits until play runs with
     * no transition.
     */
    static GameWorld newGame() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(0);
        Phone.choose(1);
        Phone.waitFor(() -> screen.state == 0 && screen.transition == 0);
        return screen.world;
    }

    /** Pauses and waits for the frame in progress to end, so that only the test moves the world. */
    static void pause() throws Exception {
        Phone.waitFor(() -> Phone.screen.transition == 0);
        Phone.press(-6);
        awaitFrame();
    }

    /**
     * frameTime changes once a frame, so a change means the frame in progress has ended.
     */
    static void awaitFrame() throws Exception {
        long frame = Phone.screen.frameTime;
        Phone.waitFor(() -> Phone.screen.frameTime != frame);
    }

    /** Pauses, puts the hero at x and resumes. */
    static void placeHero(int x) throws Exception {
        pause();
        Phone.screen.world.heroX = x;
        Phone.press(-5);
    }

    /** A new game, paused: the game loop no longer updates the world, the test steps it. */
    static GameWorld pausedGame() throws Exception {
        GameWorld world = newGame();
        pause();
        return world;
    }

    static void step(GameWorld world, int frames) {
        for (int i = 0; i < frames; ++i) {
            world.update();
        }
    }

    @Test
    public void newGameStartsLevelZeroWithLivesByDifficulty() throws Exception {
        GameWorld world = newGame();
        assertEquals(0, world.levelIndex);
        assertTrue(world.showLevelTitle);
        assertEquals(3, world.lives);
        assertEquals(0, world.weaponIndex);
        // At the default difficulty there are three lives, and weapon 0 starts with unlimited ammo
        // (-1).
        assertEquals(-1, world.weaponStats[0][2]);
        assertNotNull(world.riddickImage);
        Phone.waitFor(() -> !world.showLevelTitle);

        GameScreen screen = Phone.screen;
        // These menu presses set difficulty 2 and start another game, which the assertions show
        // has a single life.
        Phone.press(-6);
        Phone.choose(1);
        Phone.choose(1);
        Phone.choose(1);
        Phone.choose(1);
        Phone.press(-1);
        Phone.choose(0);
        Phone.choose(1);
        Phone.waitFor(() -> screen.state == 0);
        assertEquals(2, screen.difficulty);
        assertEquals(1, world.lives);
    }

    @Test
    public void walkingJumpsTheCrateTakesTheCardAndOpensTheDoor() throws Exception {
        GameWorld world = newGame();
        GameScreen screen = Phone.screen;
        // A huge timer keeps the guard in slot 10 from firing.
        world.fireTimer[10] = 100000;
        screen.keyPressed(-4);
        // Walking right from 2 in steps of 3 stops at 20, because 23 would overlap the crate in
        // slot 2.
        Phone.waitFor(() -> world.heroX == 20);
        Thread.sleep(300);
        assertEquals(20, world.heroX);
        screen.keyPressed(-1);
        // Holding up while walking lifts the hero over the crate to past x 48. He then walks on to
        // the card in slot 5 and the door in slot 13, which the card opens.
        Phone.waitFor(() -> world.heroX >= 48);
        screen.keyReleased(-1);
        Phone.waitFor(() -> world.hasCard);
        // The flags change before the sounds start, in the same update.
        Phone.waitFor(() -> Phone.playerState(2) == Player.STARTED);
        Phone.waitFor(() -> world.map[13] == '.');
        Phone.waitFor(() -> Phone.playerState(3) == Player.STARTED);
        screen.keyReleased(-4);
        assertFalse(world.hasCard);
    }

    @Test
    public void strikesKillAGuardAndATakenWeaponSpendsItsAmmo() throws Exception {
        GameWorld world = newGame();
        world.fireTimer[10] = 100000;
        // At 144, facing right, a strike covers slots 9 and 10. Three strikes leave the guard
        // standing, and the fourth, made with select, kills it.
        placeHero(144);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals('g', world.map[10]);
        assertEquals(Player.STARTED, Phone.playerState(1));
        Phone.press(-5);
        assertEquals('.', world.map[10]);

        // At 104 the hero overlaps slot 7 and takes weapon 2, refilled to 16. Key 3 skips the
        // unowned weapon 1, and one shot spends one round.
        placeHero(104);
        Phone.waitFor(() -> world.weaponStats[2][0] == 1);
        assertEquals(16, world.weaponStats[2][2]);
        Phone.press(51);
        assertEquals(2, world.weaponIndex);
        Phone.press(53);
        assertEquals(15, world.weaponStats[2][2]);
        assertEquals(1, world.shots.size());
    }

    @Test
    public void aHitRestartsTheLevelAndTheLastLifeEndsTheGame() throws Exception {
        GameWorld world = newGame();
        GameScreen screen = Phone.screen;
        world.lives = 2;
        // A timer of 1 makes the guard fire on the first frame the hero is in range. At 100 he is
        // 62 pixels away and is hit while standing.
        world.fireTimer[10] = 1;
        placeHero(100);
        Phone.waitFor(() -> world.lives == 1);
        assertEquals(2, world.heroX);
        assertEquals(Player.STARTED, Phone.playerState(5));
        world.fireTimer[10] = 1;
        placeHero(100);
        // The second hit takes the last life, giving page 10 in state 8; two selects then lead
        // back to the menu.
        Phone.waitFor(() -> screen.state == 8);
        assertEquals(10, screen.page);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(2, screen.state);
        assertNotNull(screen.titleImage);
    }

    @Test
    public void aSoftKeyPausesResumeGoesOnAndBackReturnsToTheMenu() throws Exception {
        GameWorld world = newGame();
        GameScreen screen = Phone.screen;
        screen.keyPressed(-4);
        Phone.waitFor(() -> world.heroX > 10);
        // -7 pauses with the first pause entry highlighted, and the assertions expect heroX
        // unchanged through the pause and after resume.
        Phone.press(-7);
        assertEquals(1, screen.state);
        assertEquals(1, world.pauseFlag);
        assertSame(screen.pauseMenu.root.children.firstElement(), screen.pauseMenu.current);
        awaitFrame();
        int x = world.heroX;
        Thread.sleep(300);
        Phone.press(-5);
        assertEquals(0, screen.state);
        Thread.sleep(300);
        assertEquals(x, world.heroX);
        // The second pause entry returns to the main menu.
        Phone.press(-6);
        Phone.choose(1);
        assertEquals(2, screen.state);
        assertNotNull(screen.titleImage);
    }

    @Test
    public void finishingALevelSavesItForContinueAfterARestart() throws Exception {
        GameWorld world = newGame();
        world.lives = 2;
        world.weaponStats[3][0] = 1;
        // At 250 the hero covers slots 15 and 16 and reaches the exit in 16, so level 1 loads and
        // is saved for continue.
        placeHero(250);
        Phone.waitFor(() -> world.levelIndex == 1);
        assertEquals(1, Phone.screen.continueLevel);

        // After a restart with saves kept, the first submenu entry carries action 51 and resumes
        // level 1 with the saved lives and weapons.
        GameScreen screen = Phone.toMenu(true);
        Phone.choose(0);
        assertEquals(51, screen.mainMenu.current.action);
        Phone.press(-5);
        Phone.waitFor(() -> screen.state == 0 && screen.transition == 0);
        assertEquals(1, screen.world.levelIndex);
        assertEquals(2, screen.world.lives);
        assertEquals(1, screen.world.weaponStats[3][0]);
    }

    @Test
    public void finishingTheLastLevelShowsTheClosingTextsAndClosesContinue() throws Exception {
        GameWorld world = newGame();
        GameScreen screen = Phone.screen;
        pause();
        world.loadLevel((byte)5);
        // Level 5 has 34 slots, so x 524 covers slots 32 and 33, the exit.
        world.heroX = world.map.length * 16 - 20;
        Phone.press(-5);
        Phone.waitFor(() -> screen.state == 9);
        assertEquals(11, screen.page);
        assertEquals(0, screen.continueLevel);
        // Each select turns a closing page (11, 12, 42) and then returns to the menu, where the
        // first submenu entry is disabled (-2) again.
        Phone.press(-5);
        assertEquals(12, screen.page);
        Phone.press(-5);
        assertEquals(42, screen.page);
        Phone.press(-5);
        assertEquals(2, screen.state);
        Phone.press(-5);
        assertEquals(-2, screen.mainMenu.current.action);
    }

    @Test
    public void cratesBlockWalkingButCanBeJumpedOntoAndOver() throws Exception {
        GameWorld world = pausedGame();
        // Ten steps right stop at 20 against the crate. Four jump frames reach heights 7, 13 and
        // 18 and then 22; from 16 up the crate no longer blocks, so three steps right reach 29,
        // and he lands on the crate top at 16. Ten more steps reach 59, past the crate, where he
        // falls to 0.
        world.rightPressed = true;
        step(world, 10);
        assertEquals(20, world.heroX);
        world.rightPressed = false;
        world.upPressed = true;
        step(world, 4);
        world.upPressed = false;
        world.rightPressed = true;
        step(world, 3);
        world.rightPressed = false;
        step(world, 20);
        assertEquals(16, world.heroY);
        world.rightPressed = true;
        step(world, 10);
        world.rightPressed = false;
        step(world, 10);
        assertEquals(59, world.heroX);
        assertEquals(0, world.heroY);
    }

    @Test
    public void aLockedDoorBlocksUntilACardOpensIt() throws Exception {
        GameWorld world = pausedGame();
        // From 190 the hero reaches 196, since 199 would cover the door in slot 13. With a card,
        // the next step opens the door, spends the card and moves him to 199.
        world.heroX = 190;
        world.rightPressed = true;
        step(world, 5);
        assertEquals(196, world.heroX);
        assertEquals('d', world.map[13]);
        world.hasCard = true;
        step(world, 1);
        assertEquals('.', world.map[13]);
        assertFalse(world.hasCard);
        assertEquals(199, world.heroX);
    }

    @Test
    public void aWeaponWithNoAmmoLeftDoesNotAttack() throws Exception {
        GameWorld world = pausedGame();
        world.weaponStats[2][0] = 1;
        world.weaponStats[2][2] = 0;
        world.weaponIndex = 2;
        // Ammo 0 stops the attack before any shot is made or the count changes.
        world.keyPressed(53);
        assertEquals(0, world.shots.size());
        assertEquals(0, world.weaponStats[2][2]);
    }

    @Test
    public void crouchingLetsAGuardShotPassAndStandingTakesIt() throws Exception {
        GameWorld world = pausedGame();
        // At 120 the guard in slot 10 is 42 pixels away and fires on the first frame. The shot
        // leaves 168 at -4 a frame and enters the hero's box after 10 frames. Crouching, its
        // height 16 is above his 12, so it flies on, and the guard's reset timer of at least 20
        // frames can't fire again within 15.
        world.heroX = 120;
        world.fireTimer[10] = 1;
        world.downPressed = true;
        step(world, 15);
        assertEquals(1, world.shots.size());
        assertEquals(3, world.lives);
        // Standing, the next shot hits: one life is lost and the level restarts with the hero at
        // 2.
        world.downPressed = false;
        world.fireTimer[10] = 1;
        step(world, 15);
        assertEquals(2, world.lives);
        assertEquals(2, world.heroX);
    }
}
