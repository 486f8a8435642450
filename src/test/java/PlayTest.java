import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Level 0 is "..c..k.2..g..d..e": a crate at slot 2, a card, weapon 2, a guard, a door, the exit. */
public class PlayTest {
    static GameWorld newGame() throws Exception {
        GameScreen screen = Phone.toMenu(false);
        Phone.choose(0);
        Phone.choose(1);
        Phone.waitFor(() -> screen.state == 0 && screen.transition == 0);
        return screen.hero;
    }

    /** Pauses and waits for the frame in progress to end, so that only the test moves the world. */
    static void pause() throws Exception {
        Phone.waitFor(() -> Phone.screen.transition == 0);
        Phone.press(-6);
        awaitFrame();
    }

    static void awaitFrame() throws Exception {
        long frame = Phone.screen.frameTime;
        Phone.waitFor(() -> Phone.screen.frameTime != frame);
    }

    /** Pauses, puts the hero at x and resumes. */
    static void placeHero(int x) throws Exception {
        pause();
        Phone.screen.hero.heroX = x;
        Phone.press(-5);
    }

    /** A new game, paused: the game loop no longer updates the world, the test steps it. */
    static GameWorld pausedGame() throws Exception {
        GameWorld hero = newGame();
        pause();
        return hero;
    }

    static void step(GameWorld hero, int frames) {
        for (int i = 0; i < frames; ++i) {
            hero.update();
        }
    }

    @Test
    public void newGameStartsLevelZeroWithLivesByDifficulty() throws Exception {
        GameWorld hero = newGame();
        assertEquals(0, hero.levelIndex);
        assertTrue(hero.showLevelTitle);
        assertEquals(3, hero.lives);
        assertEquals(0, hero.weaponIndex);
        assertEquals(-1, hero.weaponStats[0][2]);
        assertNotNull(hero.riddickImage);
        Phone.waitFor(() -> !hero.showLevelTitle);

        GameScreen screen = Phone.screen;
        Phone.press(-6);
        Phone.choose(1);
        Phone.choose(1);
        Phone.choose(1);
        Phone.choose(1);
        Phone.press(-1);
        Phone.choose(0);
        Phone.choose(1);
        Phone.waitFor(() -> screen.state == 0);
        assertEquals(2, screen.volume);
        assertEquals(1, hero.lives);
    }

    @Test
    public void walkingJumpsTheCrateTakesTheCardAndOpensTheDoor() throws Exception {
        GameWorld hero = newGame();
        GameScreen screen = Phone.screen;
        hero.fireTimer[10] = 100000;
        screen.keyPressed(-4);
        Phone.waitFor(() -> hero.heroX == 20);
        Thread.sleep(300);
        assertEquals(20, hero.heroX);
        screen.keyPressed(-1);
        Phone.waitFor(() -> hero.heroX >= 48);
        screen.keyReleased(-1);
        Phone.waitFor(() -> hero.hasCard);
        // The flags change before the sounds start, in the same update.
        Phone.waitFor(() -> Phone.playerState(2) == Player.STARTED);
        Phone.waitFor(() -> hero.map[13] == '.');
        Phone.waitFor(() -> Phone.playerState(3) == Player.STARTED);
        screen.keyReleased(-4);
        assertFalse(hero.hasCard);
    }

    @Test
    public void strikesKillAGuardAndATakenWeaponSpendsItsAmmo() throws Exception {
        GameWorld hero = newGame();
        hero.fireTimer[10] = 100000;
        placeHero(144);
        Phone.press(53);
        Phone.press(53);
        Phone.press(53);
        assertEquals('g', hero.map[10]);
        assertEquals(Player.STARTED, Phone.playerState(1));
        Phone.press(-5);
        assertEquals('.', hero.map[10]);

        placeHero(104);
        Phone.waitFor(() -> hero.weaponStats[2][0] == 1);
        assertEquals(16, hero.weaponStats[2][2]);
        Phone.press(51);
        assertEquals(2, hero.weaponIndex);
        Phone.press(53);
        assertEquals(15, hero.weaponStats[2][2]);
        assertEquals(1, hero.shots.size());
    }

    @Test
    public void aHitRestartsTheLevelAndTheLastLifeEndsTheGame() throws Exception {
        GameWorld hero = newGame();
        GameScreen screen = Phone.screen;
        hero.lives = 2;
        hero.fireTimer[10] = 1;
        placeHero(100);
        Phone.waitFor(() -> hero.lives == 1);
        assertEquals(2, hero.heroX);
        assertEquals(Player.STARTED, Phone.playerState(5));
        hero.fireTimer[10] = 1;
        placeHero(100);
        Phone.waitFor(() -> screen.state == 8);
        assertEquals(10, screen.level);
        Phone.press(-5);
        Phone.press(-5);
        assertEquals(2, screen.state);
        assertNotNull(screen.titleImage);
    }

    @Test
    public void aSoftKeyPausesResumeGoesOnAndBackReturnsToTheMenu() throws Exception {
        GameWorld hero = newGame();
        GameScreen screen = Phone.screen;
        screen.keyPressed(-4);
        Phone.waitFor(() -> hero.heroX > 10);
        Phone.press(-7);
        assertEquals(1, screen.state);
        assertEquals(1, hero.pauseFlag);
        assertSame(screen.pauseMenu.root.children.firstElement(), screen.pauseMenu.current);
        awaitFrame();
        int x = hero.heroX;
        Thread.sleep(300);
        Phone.press(-5);
        assertEquals(0, screen.state);
        Thread.sleep(300);
        assertEquals(x, hero.heroX);
        Phone.press(-6);
        Phone.choose(1);
        assertEquals(2, screen.state);
        assertNotNull(screen.titleImage);
    }

    @Test
    public void finishingALevelSavesItForContinueAfterARestart() throws Exception {
        GameWorld hero = newGame();
        hero.lives = 2;
        hero.weaponStats[3][0] = 1;
        placeHero(250);
        Phone.waitFor(() -> hero.levelIndex == 1);
        assertEquals(1, Phone.screen.continueFlag);

        GameScreen screen = Phone.toMenu(true);
        Phone.choose(0);
        assertEquals(51, screen.mainMenu.current.action);
        Phone.press(-5);
        Phone.waitFor(() -> screen.state == 0 && screen.transition == 0);
        assertEquals(1, screen.hero.levelIndex);
        assertEquals(2, screen.hero.lives);
        assertEquals(1, screen.hero.weaponStats[3][0]);
    }

    @Test
    public void finishingTheLastLevelShowsTheClosingTextsAndClosesContinue() throws Exception {
        GameWorld hero = newGame();
        GameScreen screen = Phone.screen;
        pause();
        hero.loadLevel((byte)5);
        hero.heroX = hero.map.length * 16 - 20;
        Phone.press(-5);
        Phone.waitFor(() -> screen.state == 9);
        assertEquals(11, screen.level);
        assertEquals(0, screen.continueFlag);
        Phone.press(-5);
        assertEquals(12, screen.level);
        Phone.press(-5);
        assertEquals(42, screen.level);
        Phone.press(-5);
        assertEquals(2, screen.state);
        Phone.press(-5);
        assertEquals(-2, screen.mainMenu.current.action);
    }

    @Test
    public void cratesBlockWalkingButCanBeJumpedOntoAndOver() throws Exception {
        GameWorld hero = pausedGame();
        hero.rightPressed = true;
        step(hero, 10);
        assertEquals(20, hero.heroX);
        hero.rightPressed = false;
        hero.upPressed = true;
        step(hero, 4);
        hero.upPressed = false;
        hero.rightPressed = true;
        step(hero, 3);
        hero.rightPressed = false;
        step(hero, 20);
        assertEquals(16, hero.heroY);
        hero.rightPressed = true;
        step(hero, 10);
        hero.rightPressed = false;
        step(hero, 10);
        assertEquals(59, hero.heroX);
        assertEquals(0, hero.heroY);
    }

    @Test
    public void aLockedDoorBlocksUntilACardOpensIt() throws Exception {
        GameWorld hero = pausedGame();
        hero.heroX = 190;
        hero.rightPressed = true;
        step(hero, 5);
        assertEquals(196, hero.heroX);
        assertEquals('d', hero.map[13]);
        hero.hasCard = true;
        step(hero, 1);
        assertEquals('.', hero.map[13]);
        assertFalse(hero.hasCard);
        assertEquals(199, hero.heroX);
    }

    @Test
    public void aWeaponWithNoAmmoLeftDoesNotAttack() throws Exception {
        GameWorld hero = pausedGame();
        hero.weaponStats[2][0] = 1;
        hero.weaponStats[2][2] = 0;
        hero.weaponIndex = 2;
        hero.keyPressed(53);
        assertEquals(0, hero.shots.size());
        assertEquals(0, hero.weaponStats[2][2]);
    }

    @Test
    public void crouchingLetsAGuardShotPassAndStandingTakesIt() throws Exception {
        GameWorld hero = pausedGame();
        hero.heroX = 120;
        hero.fireTimer[10] = 1;
        hero.downPressed = true;
        step(hero, 15);
        assertEquals(1, hero.shots.size());
        assertEquals(3, hero.lives);
        hero.downPressed = false;
        hero.fireTimer[10] = 1;
        step(hero, 15);
        assertEquals(2, hero.lives);
        assertEquals(2, hero.heroX);
    }
}
