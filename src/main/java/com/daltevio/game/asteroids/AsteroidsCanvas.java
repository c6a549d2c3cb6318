/*
 * Runs an asteroid-shooting arcade game on a FullCanvas. gameLoop advances the world on the
 * calling thread and paint draws it, and the volatile repaintNeeded flag links the two: while no
 * menu is open, a new step starts only after paint has cleared the flag. Each step runs
 * updateObjects, which moves the ship, asteroids, bullets and enemy in that order and then checks
 * collisions. Between waves, updateMessage runs the wave intro, wave-clear and game-over texts.
 * Positions are kept twice, as a fixed-point value shifted left by 10 bits and as the pixel value
 * derived from it, and paint erases each object at its previous pixel position before drawing the
 * new one instead of clearing the screen. Number keys only set flags that updateShip reads on the
 * next step.
 */
package com.daltevio.game.asteroids;

import com.daltevio.sound.SoundPlayer;
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class AsteroidsCanvas extends FullCanvas {
  public static SoundPlayer sound;

  /**
   * -1 means no slot; isHighScore stores here the first table slot whose stored score this score
   * meets.
   */
  public int highScoreSlot = -1;

  /**
   * When true, the next gameLoop call restores unpauseState instead of calling resetGame;
   * suspendGame sets it and gameOver clears it.
   */
  public boolean resumeGame = false;

  private Font font;

  /**
   * Ship heading in degrees, used directly as an index into the sin and cos tables; rotation keeps
   * it within 0 to 360, and resetShip sets it to 0.
   */
  public int heading = 70;

  public int screenWidth;

  public int screenHeight;

  public boolean thrusting = false;

  /**
   * Written by the loop thread and cleared by paint on the display thread, so volatile makes each
   * side see the other's write; gameLoop sets it before repaint and waits for paint to clear it.
   */
  public volatile boolean repaintNeeded = false;


  public boolean firstFrame = true;

  /**
   * Makes the next paint clear the whole screen and redraw the border; set for a new game, a
   * resume, wave changes and while the menu is open.
   */
  public boolean fullRedraw = true;

  /**
   * Makes the next paint black out the 30-pixel band at highlightY once, so old text disappears
   * when message changes or is set to null.
   */
  public boolean drawMessage = true;

  /**
   * While true, gameLoop does no world step and drops all held keys, and every paint redraws the
   * full screen.
   */
  public boolean menuOpen = false;

  /**
   * True from destroyShip until one second after the death; paint draws the drifting wreck lines
   * during this time.
   */
  public boolean shipDestroyed = false;

  /**
   * Keeps paint erasing the wreck area; it stays set through the wreck phase and is cleared by the
   * first paint after shipDestroyed goes false.
   */
  public boolean deathBurst = false;

  /**
   * While true, updateShip only waits out the respawn delay; the ship is not drawn because
   * startRespawn cleared shipCollision.
   */
  public boolean respawnFlash = false;

  public boolean respawnAtCenter = false;

  /**
   * Held-key flags. keyPressed sets them and keyReleased clears them, and gameLoop also clears
   * them while the menu is open.
   */
  public boolean thrustKey = false;

  public boolean fireKey = false;

  public boolean leftKey = false;

  public boolean rightKey = false;

  public boolean hyperspaceKey = false;

  public int score = 0;

  public int waveCount = 0;

  /**
   * Five screen-space segments stored as {x0, y0, x1, y1}: rows 0 to 2 form the hull and rows 3
   * and 4 the thrust flame. updateShipShape fills them.
   */
  public int[][] shipLines = new int[5][4];

  /**
   * Hull points relative to the ship's position, with row 0 holding x and row 1 holding y; columns
   * 0-1, 2-3 and 4-5 are the ends of the three hull lines.
   */
  public int[][] shipModel = { { 0, 3, 0, -3, -2, 2 },
                             { -3, 2, -3, 2, 1, 1 } };

  /**
   * Flame points in the same layout; columns 0-1 and 2-3 are the ends of the two flame lines.
   */
  public int[][] thrusterModel = { { -2, 0, 2, 0 }, { 1, 3, 1, 3 } };

  /**
   * Lives, counting the ship in play; paint shows shipCount - 1 spare icons.
   */
  public int shipCount = 0;

  /**
   * Score at which one extra life is given; each award raises it by 10000.
   */
  public int nextLifeScore = 10000;

  /**
   * Percentage of the saved velocity that decayThrust keeps; thrust sets it back to FULL_THRUST.
   */
  int thrustRel = 0;

  static final int FULL_THRUST = 100;

  public boolean shipVisible = false;

  public int shipX = 0;

  public int shipY = 0;

  /**
   * Fixed-point ship position, the pixel value shifted left by 10 bits. shipX and shipY are
   * recomputed from it every step, so any direct change to shipX or shipY must also set these
   * fields, or it is lost.
   */
  public int shipXf = 0;

  public int shipYf = 0;

  /**
   * Pixel position at the previous step; paint uses it to erase the old hull.
   */
  public int oldShipX = 0;

  public int oldShipY = 0;

  /**
   * Degrees turned per step while a rotate key is held.
   */
  public int rotSpeed = 15;

  public int accel = 0;

  /**
   * Cap on each velocity axis in 1/1024-pixel units per step; 6000 is a little under 6 pixels per
   * step.
   */
  public int maxVel = 6000;

  public int dampening = 15000;

  public int deathSimTime = 1500;

  /**
   * Ship velocity added to shipXf and shipYf each step, in 1/1024-pixel units.
   */
  public int vX = 0;

  public int vY = 0;

  /**
   * Velocity saved at the start of the last thrust frame; decayThrust scales this down.
   */
  public int sVX = 0;

  public int sVY = 0;

  /**
   * True while the ship is in play. Only then is it drawn and tested against asteroids, the enemy
   * and enemy bullets.
   */
  public boolean shipCollision = false;

  public int shipWidth = 6;

  public int shipHeight = 5;

  /**
   * Pixel position where the ship was destroyed. Wreck lines are drawn around it, spread by how
   * far the ship has drifted since.
   */
  public int burstX = 0;

  public int burstY = 0;

  /**
   * Start of the current one-second wait after a death; updateShip restarts it for the second wait
   * before respawn.
   */
  public long deathTime = 0;

  public long shipRespawnStartTime = 0;

  /**
   * Player bullets in flight or waiting to be erased. It is raised on fire and lowered when paint
   * frees a pending bullet.
   */
  public int bulletCount = 0;

  /**
   * Number of course changes made by a type 1 enemy during one appearance, capped at 10.
   */
  public int eSpawnCount = 0;

  // Enemy spaceship
  public boolean eVisible = false;

  public int eX = 0;

  public int eY = 0;

  /**
   * Fixed-point enemy position, shifted left by 10 bits; eX and eY are derived from it.
   */
  public int eXf = 0;

  public int eYf = 0;

  /**
   * Enemy pixel position at the previous step, used for erasing and for the burst spread.
   */
  public int eOldX = 0;

  public int eOldY = 0;

  public int eVY = 0;

  public int eVX = 0;

  public int esAccel = 0;

  public int eSpecial = 0;

  /**
   * Overwritten by spawnEnemy with the chosen type's size.
   */
  public int eWidth = 5;

  public int eHeight = 5;

  /**
   * Point where the enemy burst is centred, set by destroyEnemy.
   */
  public int enemyBurstX = 0;

  public int enemyBurstY = 0;

  /**
   * 0 or 1, chosen by spawnEnemy; it selects the size, the speed, the image, the kill score and
   * whether the enemy changes course.
   */
  public int eType = 0;

  /**
   * Speed that setEnemyVelocity applies to a direction.
   */
  public int eSpeed = 0;

  public boolean enemyExploding = false;

  /**
   * Enemy bullets in flight or waiting to be erased; fireEnemyShot stops at three.
   */
  public int eBulletCount = 0;

  /**
   * Timer used for two waits: 10 s before a new enemy while none is shown, and 1 s between shots
   * while one flies.
   */
  public long enemySpawnTime = 0;

  /**
   * Times the 1.5 s course changes of a type 1 enemy.
   */
  public long enemyBulletTime = 0;

  // Asteroids
  public int[] asteroidX;

  public int[] asteroidY;

  /**
   * Fixed-point asteroid positions; asteroidX and asteroidY are recomputed from them every step.
   */
  public int[] asteroidXf;

  public int[] asteroidYf;

  /**
   * Previous pixel positions, used to erase each asteroid and its burst pixels.
   */
  public int[] oldX;

  public int[] oldY;

  /**
   * Holds LARGE, MEDIUM or SMALL and selects the size used for drawing, erasing, wrapping and hit
   * tests.
   */
  public int[] asteroidType;

  /**
   * A slot stays alive while its burst plays. Apart from resetGame, only drawAsteroid frees it,
   * once the burst ends.
   */
  public boolean[] asteroidAlive;

  /**
   * True from destroyAsteroid until the burst ends; an exploding asteroid is skipped by all hit
   * tests and does not wrap.
   */
  public boolean[] asteroidExplode;

  public int[] asteroidVX;

  public int[] asteroidVY;

  /**
   * Speed that setAsteroidVelocity applies to the slot's direction.
   */
  public int[] asteroidSpeed;

  /**
   * Selects image A when 0 and image B otherwise, for large and medium asteroids.
   */
  public int[] asteroidSpecial;

  /**
   * Burst centre for each slot, set by destroyAsteroid to the asteroid's middle.
   */
  public int[] asteroidBurstX;

  public int[] asteroidBurstY;

  /**
   * Slot count for every asteroid array: it sizes them in the constructor and bounds every scan.
   */
  public int maxAsteroids = 16;

  public int largeWidth = 15;

  public int largeHeight = 15;

  public int mediumWidth = 10;

  public int mediumHeight = 10;

  public int smallWidth = 5;

  public int smallHeight = 5;

  /**
   * Size codes stored in asteroidType. spawnAsteroid also multiplies the code into the speed.
   */
  public int LARGE = 0;

  public int MEDIUM = 1;

  public int SMALL = 2;

  // Bullets
  public int[] bulletX;

  public int[] bulletY;

  /**
   * Fixed-point bullet positions; bulletX and bulletY are recomputed from them every step.
   */
  public int[] bulletXf;

  public int[] bulletYf;

  /**
   * Previous bullet pixels, cleared by paint before the new pixel is drawn.
   */
  public int[] oldBulletX;

  public int[] oldBulletY;

  /**
   * A live bullet is moved, hit-tested and drawn; a slot is free only when both this flag and
   * bulletErasePending are false.
   */
  public boolean[] bulletAlive;

  /**
   * Set when a bullet expires or hits something. paint then clears its pixel, frees the slot and
   * lowers the owner's count, so a slot is reused only after it has been erased.
   */
  public boolean[] bulletErasePending;

  public int[] bulletVX;

  public int[] bulletVY;

  // Bullet speed
  public int[] bulletSpeed;

  /**
   * 0 for player bullets and 1 for enemy bullets; the six slots are shared by both.
   */
  public int[] bulletType;

  /**
   * Fire time of each bullet, compared with 100 * bulletLife ms to expire it.
   */
  public long[] bulletBirthTime;

  /**
   * STATE_RESET and STATE_LOADING share the value 6, so a freshly built canvas is already in the
   * reset state.
   */
  public final int STATE_RESET = 6;

  public final int STATE_PLAYING = 0;

  public final int STATE_OUT_OF_LIVES = 1;

  /**
   * gameLoop handles every state other than playing, reset and out of lives, this one included,
   * with the wave-clear message; STATE_GAME_OVER ends the loop.
   */
  public final int STATE_WAVE_CLEAR = 2;

  public final int STATE_PAUSED = 3;

  public final int STATE_SUMMARY = 4;

  public final int STATE_GAME_OVER = 5;

  public final int STATE_LOADING = 6;

  public final int SIDE_TOP = 0;

  public final int SIDE_RIGHT = 1;

  public final int SIDE_BOTTOM = 2;

  public final int SIDE_LEFT = 3;

  /**
   * Current phase, read by gameLoop to pick the per-step work.
   */
  public int gameState = STATE_LOADING;

  /**
   * State saved by suspendGame and restored by the next gameLoop call.
   */
  public int unpauseState = 0;

  /**
   * Text that paint draws at highlightY; null shows nothing.
   */
  public String message = null;

  /**
   * Top of the message band; the constructor sets it to 15.
   */
  public int highlightY = 0;

  /**
   * Bullet lifetime in tenths of a second, so 5 gives 500 ms.
   */
  public int bulletLife = 5;

  public int enemyBulletLife = 4;

  /**
   * Start of the current step, used for the 76 ms frame hold.
   */
  public long startTime;

  /**
   * Time of the last shot. Both fire methods set it, and firePlayerShot needs it to be over 300 ms
   * old.
   */
  public long lastShotTime;

  /**
   * Sizes six bullet slots and maxAsteroids asteroid slots and reads the canvas size once. All
   * timers start at the current time, so the first delays count from construction.
   */
  public AsteroidsCanvas() {
    bulletX = new int[6];
    bulletY = new int[6];
    bulletXf = new int[6];
    bulletYf = new int[6];
    oldBulletX = new int[6];
    oldBulletY = new int[6];
    bulletVX = new int[6];
    bulletVY = new int[6];
    bulletAlive = new boolean[6];
    bulletErasePending = new boolean[6];
    bulletSpeed = new int[6];
    bulletBirthTime = new long[6];
    bulletType = new int[6];

    asteroidX = new int[maxAsteroids];
    asteroidY = new int[maxAsteroids];
    asteroidXf = new int[maxAsteroids];
    asteroidYf = new int[maxAsteroids];
    oldX = new int[maxAsteroids];
    oldY = new int[maxAsteroids];
    asteroidVX = new int[maxAsteroids];
    asteroidVY = new int[maxAsteroids];
    asteroidType = new int[maxAsteroids];
    asteroidAlive = new boolean[maxAsteroids];
    asteroidExplode = new boolean[maxAsteroids];
    asteroidSpeed = new int[maxAsteroids];
    asteroidSpecial = new int[maxAsteroids];
    asteroidBurstX = new int[maxAsteroids];
    asteroidBurstY = new int[maxAsteroids];

    font = Font.getFont(Font.FACE_PROPORTIONAL,
                        Font.STYLE_PLAIN, Font.SIZE_SMALL);
    screenWidth = getWidth();
    screenHeight = getHeight();
    highlightY = 20 - 5;
    enemySpawnTime = System.currentTimeMillis();
    messageTime = System.currentTimeMillis();
    lastShotTime = System.currentTimeMillis();
    deathTime = System.currentTimeMillis();
  }

  /**
   * Draws only while repaintNeeded is set and clears the flag at the end, which lets gameLoop
   * start its next step. Drawing is incremental: the score row, the message band and each moved
   * object are blacked out at their old positions and redrawn, and the full screen is cleared only
   * when fullRedraw is set.
   */
  public void paint(Graphics g) {
    // With the menu open, every call forces a full clear and redraw, since gameLoop is not
    // stepping the world or requesting frames.
    if (menuOpen) {
      fullRedraw = true;
      repaintNeeded = true;
    }

    if (repaintNeeded) {
      g.setFont(font);

      if (fullRedraw) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        fullRedraw = false;
        drawBorder(g);
      }

      // Clear the Text Area
      g.setColor(0x000000);
      // Blacks out the score row, 20 pixels tall, from x 10 to the right edge, before the score is
      // redrawn.
      g.fillRect(10, 1, screenWidth, 20);

      if (drawMessage) {
        g.setColor(0x000000);
        g.fillRect(1, highlightY, screenWidth - 3, 30);
        drawMessage = false;
      }

      // Erases the old ship area, starting 4 pixels above and left of the old position, shipWidth
      // + 4 by shipHeight + 4 in size (10 by 9 with the defaults).
      g.fillRect(oldShipX - 4, oldShipY - 4, shipWidth + 4, shipHeight + 4);
      // Erases the enemy's previous box before drawEnemy draws it again.
      g.fillRect(eOldX, eOldY, eWidth, eHeight);

      // Ship collision animation
      if (deathBurst) {
        // oX and oY are the ship's drift from the burst point at the previous step; the four
        // rectangles black out the wreck lines drawn at that spread.
        int oX = burstX - oldShipX;
        int oY = burstY - oldShipY;

        int eX = burstX - shipX;
        int eY = burstY - shipY;

        g.setColor(0x000000);
        g.fillRect(burstX + oX - 4, burstY + oY, 5, 5);
        g.fillRect(burstX + oX - 1, burstY - oY - 1, 4, 4);
        g.fillRect(burstX - oX - 1, burstY + oY - 2, 4, 4);
        g.fillRect(burstX - oX, burstY - oY - 2, 4, 2);

        // The erase goes on through the wreck phase and runs once more after shipDestroyed goes
        // false, which removes the last wreck frame.
        if (!shipDestroyed)
          deathBurst = false;
      }

      // Erase asteroids
      for (int i = 0; i < maxAsteroids; i++) {
        // All asteroids are erased before any is drawn, so one asteroid's erase box cannot cut
        // into another's new image.
        if (asteroidAlive[i])
          eraseAsteroid(i, g);
      }

      // Draw asteroids
      for (int i = 0; i < maxAsteroids; i++) {
        if (asteroidAlive[i])
          drawAsteroid(i, g);
      }

      // Erase & draw bullets
      for (int i = 0; i < 6; i++) {
        // A pending bullet is freed here rather than in updateBullets, so its last pixel is
        // cleared before the slot can be reused; bulletType picks which count drops.
        if (bulletErasePending[i]) {
          g.setColor(0x000000);
          g.fillRect(oldBulletX[i], oldBulletY[i], 1, 1);
          bulletAlive[i] = false;
          bulletErasePending[i] = false;
          if (bulletType[i] == 0)
            bulletCount--;
          else
            eBulletCount--;
        }
        // Bullets are single pixels, erased at the old position and drawn at the new one.
        if (bulletAlive[i]) {
          g.setColor(0x000000);
          g.fillRect(oldBulletX[i], oldBulletY[i], 1, 1);
          g.setColor(0xFFFFFF);
          g.fillRect(bulletX[i], bulletY[i], 1, 1);
        }
      }

      // Draw enemy spaceship
      drawEnemy(g);
      firstFrame = false;
      g.setColor(0x000000);

      // Draw spaceship
      if (shipCollision) {
        // The hull is drawn only while shipCollision is set, so no ship appears during respawn
        // waits or after a death.
        g.setColor(0xFFFFFF);

        // The flame lines appear only on steps where updateShip saw the thrust key held.
        if (thrusting) {
          g.drawLine(shipLines[3][0], shipLines[3][1], shipLines[3][2],
                     shipLines[3][3]);
          g.drawLine(shipLines[4][0], shipLines[4][1], shipLines[4][2],
                     shipLines[4][3]);
        }

        g.drawLine(shipLines[0][0], shipLines[0][1], shipLines[0][2],
                   shipLines[0][3]);
        g.drawLine(shipLines[1][0], shipLines[1][1], shipLines[1][2],
                   shipLines[1][3]);
        g.drawLine(shipLines[2][0], shipLines[2][1], shipLines[2][2],
                   shipLines[2][3]);
      } else if (shipDestroyed) {
        // Wreck: four short lines mirrored around the burst point and offset by eX and eY, the
        // ship's drift since death. destroyShip gave the wreck a steady velocity, so the lines
        // spread further apart each step.
        int oX = burstX - oldShipX;
        int oY = burstY - oldShipY;

        int eX = burstX - shipX;
        int eY = burstY - shipY;

        g.setColor(0xFFFFFF);
        g.drawLine(burstX + eX - 3, burstY + eY + 2, burstX + eX, burstY
                                                                  + eY);
        g.drawLine(burstX + eX, burstY - eY, burstX + eX + 2, burstY - eY
                                                              + 1);
        g.drawLine(burstX - eX, burstY + eY, burstX - eX + 2, burstY + eY
                                                              - 1);
        g.drawLine(burstX - eX, burstY - eY, burstX - eX + 3, burstY - eY
                                                              - 2);
      }

      if (message != null)
        drawMessage(g);

      // Draw score
      g.setColor(0xFFFFFF);
      g.drawString(Integer.toString(score), 10, 1, Graphics.LEFT | Graphics.TOP);

      // Draw lives
      if (shipCount > 1) {
        // Spare-life icons, one for each life beyond the ship in play, placed right to left 8
        // pixels apart with the default width of 6. Example with screenWidth 100: i = 1 gives x 88
        // and i = 2 gives x 80.
        for (int i = 1; i < shipCount; i++) {
          int x = (screenWidth - shipWidth - 4) - shipWidth * (i - 1)
                  - (i * 2);

          // The icons share the score row, with their model points centred 4 pixels below the top.
          int y = 4;
          g.drawLine(shipModel[0][0] + x, shipModel[1][0] + y,
                     shipModel[0][1] + x, shipModel[1][1] + y);
          g.drawLine(shipModel[0][2] + x, shipModel[1][2] + y,
                     shipModel[0][3] + x, shipModel[1][3] + y);
          g.drawLine(shipModel[0][4] + x, shipModel[1][4] + y,
                     shipModel[0][5] + x, shipModel[1][5] + y);
        }
      }

      repaintNeeded = false;
    }
    System.gc();
  }

  /**
   * Draws the enemy image for its type or, while it explodes, four burst pixels that spread as the
   * wreck drifts. The burst ends, and the enemy is hidden, once the wreck has drifted more than 10
   * pixels horizontally from the burst point.
   */
  public void drawEnemy(Graphics g) {
    if (enemyExploding) {

      // Black pixels at the previous spread remove the last step's burst before the new one is
      // drawn.
      int oX = enemyBurstX - eOldX;
      int oY = enemyBurstY - eOldY;

      int eX = enemyBurstX - this.eX;
      int eY = enemyBurstY - this.eY;

      g.setColor(0x000000);
      g.fillRect(enemyBurstX + oX + 1, enemyBurstY + oY + 4, 1, 1);
      g.fillRect(enemyBurstX + oX + 2, enemyBurstY - oY, 1, 1);
      g.fillRect(enemyBurstX - oX, enemyBurstY + oY + 1, 1, 1);
      g.fillRect(enemyBurstX - oX + 5, enemyBurstY - oY + 2, 1, 1);

      // The old pixels are already erased at this point, so ending here leaves nothing behind on
      // screen.
      if (eX > 10 || eX < -10) {
        eVisible = false;
        enemyExploding = false;
        return;
      }

      g.setColor(0xFFFFFF);
      g.fillRect(enemyBurstX + eX + 1, enemyBurstY + eY + 4, 1, 1);
      g.fillRect(enemyBurstX + eX + 2, enemyBurstY - eY, 1, 1);
      g.fillRect(enemyBurstX - eX, enemyBurstY + eY + 1, 1, 1);
      g.fillRect(enemyBurstX - eX + 5, enemyBurstY - eY + 2, 1, 1);
    } else if (eVisible) {
      // Type 0 uses shipImage and any other type uses shipThrustImage, drawn from the top-left
      // corner.
      if (eType == 0)
        g.drawImage(Asteroids.screenIds.shipImage, eX, eY,
                    Graphics.LEFT | Graphics.TOP);
      else
        g.drawImage(Asteroids.screenIds.shipThrustImage, eX, eY, Graphics.LEFT
                                                                 | Graphics.TOP);
    }
  }

  /**
   * Draws the slot's image, chosen by size and by asteroidSpecial, or draws its burst. The burst
   * works as in drawEnemy, and when it ends, asteroidAlive is cleared, which frees the slot.
   */
  public void drawAsteroid(int i, Graphics g) {
    if (!asteroidExplode[i]) {
      if (asteroidType[i] == LARGE) {
        if (asteroidSpecial[i] == 0)
          g.drawImage(Asteroids.screenIds.largeAsteroidA, asteroidX[i],asteroidY[i],
                      Graphics.LEFT | Graphics.TOP);
        else
          g.drawImage(Asteroids.screenIds.largeAsteroidB, asteroidX[i],asteroidY[i],
                      Graphics.LEFT | Graphics.TOP);
      } else if (asteroidType[i] == MEDIUM) {
        if (asteroidSpecial[i] == 0)
          g.drawImage(Asteroids.screenIds.mediumAsteroidA, asteroidX[i], asteroidY[i],
                      Graphics.LEFT | Graphics.TOP);
        else
          g.drawImage(Asteroids.screenIds.mediumAsteroidB, asteroidX[i], asteroidY[i],
                      Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(Asteroids.screenIds.smallAsteroid, asteroidX[i],asteroidY[i],
                    Graphics.LEFT | Graphics.TOP);
      }
    } else {
      int oX = asteroidBurstX[i] - oldX[i];
      int oY = asteroidBurstY[i] - oldY[i];

      int eX = asteroidBurstX[i] - asteroidX[i];
      int eY = asteroidBurstY[i] - asteroidY[i];

      g.setColor(0x000000);
      g.fillRect(asteroidBurstX[i] + oX + 1, asteroidBurstY[i] + oY + 4, 1, 1);
      g.fillRect(asteroidBurstX[i] + oX + 2, asteroidBurstY[i] - oY, 1, 1);
      g.fillRect(asteroidBurstX[i] - oX, asteroidBurstY[i] + oY + 1, 1, 1);
      g.fillRect(asteroidBurstX[i] - oX + 5, asteroidBurstY[i] - oY + 2, 1, 1);

      // The split pieces from destroyAsteroid took other free slots, so this slot stays taken
      // until the burst has drifted more than 10 pixels horizontally.
      if (eX > 10 || eX < -10) {
        asteroidAlive[i] = false;
        return;
      }

      g.setColor(0xFFFFFF);
      g.fillRect(asteroidBurstX[i] + eX + 1, asteroidBurstY[i] + eY + 4, 1, 1);
      g.fillRect(asteroidBurstX[i] + eX + 2, asteroidBurstY[i] - eY, 1, 1);
      g.fillRect(asteroidBurstX[i] - eX, asteroidBurstY[i] + eY + 1, 1, 1);
      g.fillRect(asteroidBurstX[i] - eX + 5, asteroidBurstY[i] - eY + 2, 1, 1);
    }
  }

  /**
   * Blacks out the box at the previous position, sized by the slot's type.
   */
  public void eraseAsteroid(int i, Graphics g) {
    g.setColor(0x000000);
    if (asteroidType[i] == LARGE)
      g.fillRect(oldX[i], oldY[i], largeWidth, largeHeight);
    else if (asteroidType[i] == MEDIUM)
      g.fillRect(oldX[i], oldY[i], mediumWidth, mediumHeight);
    else
      g.fillRect(oldX[i], oldY[i], smallWidth, smallHeight);
  }

  /**
   * Centres the text: x is half the screen minus half the text width minus 10, and drawText adds
   * the 10 back. Example: screenWidth 128 and a text 40 wide give x 34, drawn at 44.
   */
  private void drawMessage(Graphics g) {
    int w = font.stringWidth(message);
    int x = screenWidth / 2 - w / 2 - 10;
    g.setColor(0xBFDCFA);
    drawText(message, x + 10, highlightY, g);
  }

  private void drawText(String s, int x, int y, Graphics g) {
    g.drawString(s, x, y, Graphics.LEFT | Graphics.TOP);
  }

  /**
   * Draws a one-pixel white column at x = screenWidth, the full height of the screen.
   */
  public void drawBorder(Graphics g) {
    g.setColor(0xFFFFFF);
    g.fillRect(screenWidth, 0, 1, screenHeight);
  }

  /**
   * Runs on the caller's thread until gameState becomes STATE_GAME_OVER, which gameOver and
   * suspendGame set. A fresh start calls resetGame, and a resume restores the state that
   * suspendGame saved.
   */
  public void gameLoop() {
    Asteroids.display.setCurrent(this);
    if (resumeGame == false)
      resetGame();
    else {
      resumeGame = false;
      repaintNeeded = false;
      gameState = unpauseState;
    }
    fullRedraw = true;

    while (gameState != STATE_GAME_OVER) {
      // With the menu open, held keys are dropped so that nothing acts on release, and the flag is
      // cleared so the loop never waits on paint.
      if (menuOpen) {
        repaintNeeded = false;
        leftKey = false;
        thrustKey = false;
        hyperspaceKey = false;
        rightKey = false;
        fireKey = false;
      }

      // A step runs only after paint has cleared repaintNeeded; until then the loop spins and
      // checks again.
      if (!repaintNeeded) {
        startTime = System.currentTimeMillis();
        if (gameState == STATE_PLAYING) {
          if (menuOpen)
            fullRedraw = true;
          else {
            updateObjects();
          }
        } else if (gameState == STATE_RESET) {
          // Reset is the wave-intro phase. Objects still move, but updateEnemy does nothing and
          // updateAsteroids ends no wave outside STATE_PLAYING.
          System.gc();
          if (!menuOpen) {
            // updateMessage(0) advances the wave number and get-ready texts and finally starts the
            // wave.
            updateMessage(0);
            updateObjects();
          }
        } else if (gameState == STATE_OUT_OF_LIVES) {
          if (!menuOpen) {
            updateMessage(1);
            updateObjects();
          }
        } else {
          // This branch covers the wave-clear state and any other state that does not end the
          // loop.
          if (!menuOpen) {
            System.gc();
            updateMessage(2);
            updateObjects();
          }
        }

        // Hands the frame to paint; the flag stays set until paint clears it.
        repaintNeeded = true;
        repaint();

        // Hold each frame for at least 76 ms
        long now;
        // Busy-waits so that each step takes at least 76 ms. All velocities are added once per
        // step, so this hold also sets the game speed.
        do {
          now = System.currentTimeMillis();
        } while (now - startTime < 76);
      }
    }
  }

  /**
   * Ends the loop for good. The Asteroids.screen value depends on isHighScore, which also sets
   * highScoreSlot, and resumeGame is cleared so the next gameLoop call starts a new game.
   */
  public void gameOver() {
    if (isHighScore())
      Asteroids.screen = 8;
    else
      Asteroids.screen = 1;

    gameState = STATE_GAME_OVER;
    menuOpen = false;
    resumeGame = false;
  }

  /**
   * Pauses by saving gameState in unpauseState and setting STATE_GAME_OVER, which ends gameLoop
   * but keeps the world. resumeGame makes the next gameLoop call restore the saved state instead
   * of resetting.
   */
  public void suspendGame() {
    unpauseState = gameState;
    gameState = STATE_GAME_OVER;
    Asteroids.screen = Asteroids.screenIds.menuScreen;
    resumeGame = true;
    setMenuVisible(true);
  }

  /**
   * true only sets the pause text, the band blank and menuOpen. false puts this canvas back on the
   * display and leaves menuOpen unchanged.
   */
  public void setMenuVisible(boolean visible) {
    if (visible == true) {
      message = GameStrings.pausedText;
      drawMessage = true;
      menuOpen = true;
    } else {
      Asteroids.display.setCurrent(this);
    }
  }

  public static final int HIGH_SCORE_COUNT = 10;

  /**
   * Scans the HIGH_SCORE_COUNT stored scores from slot 0 and takes the first one this score equals
   * or beats. Example: stored 900, 500, 200 and a score of 500 give slot 1. Returns false and
   * leaves -1 when every stored score is higher.
   */
  public boolean isHighScore() {
    highScoreSlot = -1;

    for (int i = 0; i < HIGH_SCORE_COUNT; i++) {
      int score = Asteroids.canvas.readScore(i);
      if (this.score >= score) {
        highScoreSlot = i;
        break;
      }
    }

    if (highScoreSlot != -1) {
      return true;
    }
    return false;
  }

  /**
   * Number keys 5, 2, 4, 6 and 8 set the thrust, fire, left, right and hyperspace flags, and
   * several can be held at once. Code -7 toggles the pause menu in place, and code -6 suspends the
   * game.
   */
  public void keyPressed(int keyCode) {
    try {
      int gameKeyCode = getGameAction(keyCode);

      if (keyCode == KEY_NUM5) // Thrust
        thrustKey = true;
      if (keyCode == KEY_NUM2) // Fire
        fireKey = true;
      if (keyCode == KEY_NUM4) // Left
        leftKey = true;
      if (keyCode == KEY_NUM6) // Right
        rightKey = true;
      if (keyCode == KEY_NUM8) // Hyperspace
        hyperspaceKey = true;
      if (keyCode == -7) // Right Soft key
      {
        // Closing clears the text and asks for the band to be blanked. Opening sets the pause
        // text, and paint then redraws fully while menuOpen stays set.
        if (menuOpen) {
          menuOpen = false;
          message = null;
          drawMessage = true;
        } else {
          menuOpen = true;
          message = GameStrings.pausedText;
        }
      }

      if (keyCode == -6) {
        setMenuVisible(true);
        suspendGame();
      }
    } catch (Exception ex) {

    }
  }

  /**
   * Clears only the flag for the released key, so other held keys keep acting.
   */
  public void keyReleased(int keyCode) {
    int gameKeyCode = getGameAction(keyCode);

    if (keyCode == KEY_NUM5) // Thrust
      thrustKey = false;
    if (keyCode == KEY_NUM2) // Fire
      fireKey = false;
    if (keyCode == KEY_NUM4) // Left
      leftKey = false;
    if (keyCode == KEY_NUM6) // Right
      rightKey = false;
    if (keyCode == KEY_NUM8) // Hyperspace
      hyperspaceKey = false;
  }

  public int messageStep = 0;
  public boolean showWaveNumber = true;
  public long messageTime;

  public void updateMessage(int type) {
    // Wave intro, stepped by messageStep: 0 shows the text, 1 clears it after more than 1 s, 2
    // waits another 1 s. The first pass shows the wave number (waveCount + 1) and clears
    // showWaveNumber. The second pass shows the get-ready text and then starts the wave, about 4 s
    // in all.
    if (type == 0) {

      if (showWaveNumber) {
        if (messageStep == 0) {
          StringBuffer buffer = new StringBuffer(64);
          buffer.insert(0, GameStrings.waveText);
          buffer.append(' ');
          buffer.append(waveCount + 1);
          message = buffer.toString();
          messageStep++;
          messageTime = System.currentTimeMillis();
        }
        // In the call that showed the text, messageStep is already 1 but messageTime is fresh, so
        // the text stays up for over a second before this clears it.
        if (System.currentTimeMillis() - messageTime > 1000) {
          if (messageStep == 1) {
            drawMessage = true;
            message = null;
            messageTime = System.currentTimeMillis();
            messageStep = 2;
          } else {
            // Step 2 ends after a further second. Resetting messageStep lets the get-ready pass
            // start from its own step 0.
            showWaveNumber = false;
            messageTime = System.currentTimeMillis();
            messageStep = 0;
          }
        }
      } else {
        if (messageStep == 0) {
          message = GameStrings.getReadyText;
          messageStep++;
          messageTime = System.currentTimeMillis();
        }
        if (System.currentTimeMillis() - messageTime > 1000) {
          if (messageStep == 1) {
            drawMessage = true;
            message = null;
            messageTime = System.currentTimeMillis();
            messageStep = 2;
          } else {
            messageTime = System.currentTimeMillis();
            messageStep = 0;
            // nextWave spawns the asteroids and sets STATE_RESET, so STATE_PLAYING has to be set
            // after it returns.
            nextWave();
            gameState = STATE_PLAYING;
            messageTime = System.currentTimeMillis();
          }
        }
      }
    }
    else if (type == 1) {
      // Shows the game-over text for 2 s, counted from messageTime, which updateShip set when
      // the last life was used. It then leaves the loop through gameOver.
      message = GameStrings.gameOverText;
      // messageTime is not refreshed here, so the 2 s count from the moment updateShip entered
      // STATE_OUT_OF_LIVES.
      if (System.currentTimeMillis() - messageTime > 2000) {
        message = null;
        drawMessage = true;
        gameOver();
      }
    } else {
      // Shows the wave-clear text for 2 s, then goes back to STATE_RESET so the next wave's intro
      // runs from messageStep 0.
      message = GameStrings.waveClearText;
      if (System.currentTimeMillis() - messageTime > 2000) {
        message = null;
        drawMessage = true;
        gameState = STATE_RESET;
        showWaveNumber = true;
        messageStep = 0;
      }
    }
  }

  /**
   * The ship moves first, so the later updates and the collision checks in the same step all see
   * its new position. Collisions run last, against every object's new position.
   */
  public void updateObjects() {
    // Spaceship
    updateShip();

    // Asteroids
    updateAsteroids();

    // Bullets
    updateBullets();

    // Enemy
    updateEnemy();

    // Collision Detection
    checkCollisions();

  }

  /**
   * Does nothing outside STATE_PLAYING. With no enemy shown, it spawns one once enemySpawnTime is
   * more than 10 s old. While one flies, it moves the enemy, hides it once any edge leaves the
   * screen, and fires once a second.
   */
  public void updateEnemy() {
    if (gameState != STATE_PLAYING)
      return;

    // Check for new spaceship
    if (!eVisible) {
      if (System.currentTimeMillis() - enemySpawnTime > 10000) {
        ScreenIds.random(2);
        spawnEnemy();
        enemySpawnTime = System.currentTimeMillis();
        enemyBulletTime = System.currentTimeMillis();
      }
    } else {// Spacecraft

      // A type 1 enemy picks a new random direction every 1.5 s, at most 10 times per appearance,
      // keeping eSpeed.
      if (eType == 1 && eSpawnCount < 10 && System.currentTimeMillis()
                                            - enemyBulletTime > 1500) {
        enemyBulletTime = System.currentTimeMillis();
        setEnemyVelocity(ScreenIds.random(360));
        eSpawnCount++;
      }

      eOldX = eX;
      eOldY = eY;

      // Enemy spaceship
      eXf += eVX;
      eYf += eVY;
      // Pixel position is the fixed-point value shifted right 10 bits; any sub-pixel part carries
      // over to the next step.
      eX = (eXf >> 10);
      eY = (eYf >> 10);

      // While exploding, the wreck keeps drifting but is neither bounds-checked nor able to fire;
      // drawEnemy ends the burst.
      if (!enemyExploding) {
        // Enemy out of bounds
        if (eX < 0)
          eVisible = false;
        else if (eX + eWidth > screenWidth)
          eVisible = false;
        else if (eY < 0)
          eVisible = false;
        else if (eY + eHeight > screenHeight)
          eVisible = false;

        // enemySpawnTime also serves as the shot timer here, so the 10 s wait for the next enemy
        // counts from its last shot, not from when it left the screen.
        if (System.currentTimeMillis() - enemySpawnTime > 1000) {
          enemySpawnTime = System.currentTimeMillis();
          fireEnemyShot();
        }
      }
    }
  }

  /**
   * Picks an entry point and an enemy type at random and resets the enemy's shot and course-change
   * counts. Type 0 is 7 by 5 with speed 1500, and type 1 is 5 by 3 with speed 2400 (n times 3).
   */
  public void spawnEnemy() {

    int quadrant = 0;
    int enemyNumber = 0;
    int n = 0;
    eSpawnCount = 0;
    eBulletCount = 0;

    // Entry side
    quadrant = ScreenIds.random(4);
    
    enemyNumber = ScreenIds.random(2);

    // Set values according to spaceship type
    if (enemyNumber == 0) {
      eWidth = 7;
      eHeight = 5;
      n = 500;
    } else {
      eWidth = 5;
      eHeight = 3;
      n = 800;
    }

    // Quadrant 0 enters at the middle of the right edge with angle 270, 1 at the middle of the
    // left edge with 90, 2 at the top-left corner with 130, and any other value at the
    // bottom-right corner with 320.
    if (quadrant == 0) {
      eX = screenWidth - eWidth;
      eY = screenHeight / 2;
      eSpeed = n * 3;
      setEnemyVelocity(270);
    } else if (quadrant == 1) {
      eX = 0;
      eY = screenHeight / 2;
      eSpeed = n * 3;
      setEnemyVelocity(90);
    } else if (quadrant == 2) {
      eX = 0;
      eY = 0;
      eSpeed = n * 3;
      setEnemyVelocity(130);
    } else {
      eX = screenWidth - eWidth;
      eY = screenHeight - eHeight;
      eSpeed = n * 3;
      setEnemyVelocity(320);
    }

    // The fixed-point values are set from the pixel start, and the old position equals the new
    // one, so the first erase touches only the start box.
    eXf = (eX << 10);
    eYf = (eY << 10);
    eOldX = eX;
    eOldY = eY;
    eType = enemyNumber;

    eVisible = true;
    enemyExploding = false;
  }

  /**
   * Moves each live, non-pending bullet one step and wraps it to the opposite edge. It marks the
   * bullet pending once it is older than 100 * bulletLife ms (500 ms by default), and paint does
   * the actual removal.
   */
  public void updateBullets() {
    for (int i = 0; i < 6; i++) {
      // if it's alive...
      if (bulletAlive[i] && !bulletErasePending[i]) {
        // The time is read once per bullet before moving it, and only this value is used for the
        // age check.
        long currentTime2 = System.currentTimeMillis();
        oldBulletX[i] = bulletX[i];
        oldBulletY[i] = bulletY[i];

        // Move bullet
        bulletXf[i] += bulletVX[i];
        bulletYf[i] += bulletVY[i];
        bulletX[i] = bulletXf[i] >> 10;
        bulletY[i] = bulletYf[i] >> 10;

        // top left corner x/y
        int tlx = 1;
        int tly = 1;

        // Wrap object
        boolean wrap = false;

        // Right
        if (bulletX[i] + tlx > screenWidth) {
          // A bullet at x = screenWidth or beyond goes to 0, and one left of 0 goes to
          // screenWidth; y wraps the same way.
          wrap = true;
          bulletX[i] = 0;
        }
        // Left
        else if (bulletX[i] < 0) {
          wrap = true;
          bulletX[i] = screenWidth;
        }

        // Bottom
        if (bulletY[i] + tly > screenHeight) {
          wrap = true;
          bulletY[i] = 0;
        }
        // Top
        else if (bulletY[i] < 0) {
          wrap = true;
          bulletY[i] = screenHeight;
        }

        // Fixed-point values are rebuilt only after a wrap, so a bullet that did not wrap keeps
        // its sub-pixel part.
        if (wrap == true) {
          bulletXf[i] = (bulletX[i] << 10);
          bulletYf[i] = (bulletY[i] << 10);
        }

        // Lifetime
        if (currentTime2 - bulletBirthTime[i] > 100 * bulletLife)
          bulletErasePending[i] = true;
      }
    }
  }

  /**
   * Checks bullets first, then the enemy against asteroids, then the ship. An enemy-asteroid crash
   * destroys both without scoring and returns, which skips the ship check for that step.
   */
  public void checkCollisions() {
    for (int i = 0; i < 6; i++) {
      if (bulletAlive[i] && !bulletErasePending[i])
        checkBulletHit(i);
    }

    // Check for enemy collisions with asteroids
    if (eVisible) {
      int r = findEnemyCollision();
      if (r != -1) {
        destroyEnemy(false);
        destroyAsteroid(r, false);
        return;
      }
    }

    // Check for ship collision
    if (shipCollision) {
      // findAsteroidNearShip returns an asteroid slot, maxAsteroids + 1 (17 by default) for the
      // enemy, or -1.
      int r = findAsteroidNearShip(false);

      if (r != -1) {
        // The ship and what it hit are both destroyed, and passing true means the player scores
        // for the rammed asteroid or enemy.
        destroyShip();

        if (r == maxAsteroids + 1)
          destroyEnemy(true);
        else
          destroyAsteroid(r, true);
      }
    }
  }

  /**
   * Tests bullet i against every live, non-exploding asteroid in slot order and stops at the first
   * hit, so one bullet destroys at most one object. A player bullet that misses every asteroid is
   * then tested against the enemy, and an enemy bullet against the ship.
   */
  public void checkBulletHit(int i) {
    // Bullet against asteroids
    for (int j = 0; j < maxAsteroids; j++) {
      if (asteroidAlive[j] && !asteroidExplode[j]) {

        int b1, b2, a1, a2, a3, a4 = 0;

        // Coords & dimensions
        b1 = bulletX[i];
        b2 = bulletY[i];
        a1 = asteroidX[j];
        a2 = asteroidY[j];
        a3 = a4 = 0;

        // The bounds below are inclusive on both sides: a large asteroid at x 20 is hit by bullets
        // from x 20 to x 35.
        if (asteroidType[j] == LARGE) {
          a3 = largeWidth;
          a4 = largeHeight;
        } else if (asteroidType[j] == MEDIUM) {
          a3 = mediumWidth;
          a4 = mediumHeight;
        } else {
          a3 = smallWidth;
          a4 = smallHeight;
        }

        // Hit?
        if (b1 >= a1 && b1 <= a1 + a3 && b2 >= a2 && b2 <= a2 + a3) {
          // Remove bullet
          bulletErasePending[i] = true;

          // Kill asteroid
          if (bulletType[i] == 0)
            destroyAsteroid(j, true);
          else
            destroyAsteroid(j, false);

          // Returning keeps this bullet from also hitting the enemy. An enemy bullet passes false,
          // so it breaks the asteroid without scoring.
          return;
        }
      }
    }

    // Player bullet against enemy spaceship
    if (bulletType[i] == 0 && eVisible) {
      // A wreck cannot be hit again, so no second score is given.
      if (enemyExploding)
        return;

      int b1, b2, a1, a2, a3, a4 = 0;

      // Coords & dimensions
      b1 = bulletX[i];
      b2 = bulletY[i];
      a1 = eX;
      a2 = eY;
      a3 = eWidth;
      a4 = eHeight;

      // Hit?
      if (b1 >= a1 && b1 <= a1 + a3 && b2 >= a2 && b2 <= a2 + a4) {
        // Remove bullet
        bulletErasePending[i] = true;

        // Kill enemy
        destroyEnemy(true);
        return;
      }
    } else if (bulletType[i] == 1) { // Enemy bullet, also after its ship has gone

      // Enemy bullets pass harmlessly through a ship that is not in play, such as during respawn.
      if (!shipCollision)
        return;

      int b1, b2, a1, a2, a3, a4 = 0;

      // Coords & dimensions
      b1 = bulletX[i];
      b2 = bulletY[i];
      // The ship box starts 3 pixels up and left of shipX, shipY and spans shipWidth by
      // shipHeight, both ends included.
      a1 = shipX - 3;
      a2 = shipY - 3;
      a3 = shipWidth;
      a4 = shipHeight;

      // Hit?
      if (b1 >= a1 && b1 <= a1 + a3 && b2 >= a2 && b2 <= a2 + a4) {
        // Remove bullet
        bulletErasePending[i] = true;

        // Kill player
        destroyShip();
        return;
      }
    }
  }

  /**
   * Moves every live asteroid, bursting ones included, and wraps an unbroken one once half its
   * size is past an edge. The wave counts as cleared only when no slot is alive, bursts included,
   * no enemy is shown or exploding, and the state is STATE_PLAYING.
   */
  public void updateAsteroids() {
    // Game beat condition
    boolean gameOver = true;

    for (int i = 0; i < maxAsteroids; i++) {
      // Check for active asteroids
      if (asteroidAlive[i]) {
        gameOver = false;

        oldX[i] = asteroidX[i];
        oldY[i] = asteroidY[i];

        // Move asteroid
        asteroidXf[i] += asteroidVX[i];
        asteroidYf[i] += asteroidVY[i];
        asteroidX[i] = asteroidXf[i] >> 10;
        asteroidY[i] = asteroidYf[i] >> 10;

        // Width and height
        int c = 0;
        int d = 0;

        // Wrap object
        boolean wrap = false;

        if (asteroidType[i] == LARGE) {
          c = largeWidth;
          d = largeHeight;
        } else if (asteroidType[i] == MEDIUM) {
          c = mediumWidth;
          d = mediumHeight;
        } else {
          c = smallWidth;
          d = smallHeight;
        }

        // Wrap example for a large asteroid, 15 wide, on a screen 128 wide: an x above 120 jumps
        // to -7, and an x below -7 jumps to 121. Bursting asteroids never wrap.
        if (!asteroidExplode[i]) {
          // Right
          if (asteroidX[i] + c > screenWidth + c / 2) {
            wrap = true;
            asteroidX[i] = -(c / 2);
          }
          // Left
          else if (asteroidX[i] < -(c / 2)) {
            wrap = true;
            asteroidX[i] = screenWidth - c / 2;
          }

          // Bottom
          if (asteroidY[i] + d > screenHeight + d / 2) {
            wrap = true;
            asteroidY[i] = -(d / 2);
          }
          // Top
          else if (asteroidY[i] < -(d / 2)) {
            wrap = true;
            asteroidY[i] = screenHeight - d / 2;
          }

          // Only a wrap rebuilds the fixed-point values, which keeps the sub-pixel part otherwise.
          if (wrap == true) {
            asteroidXf[i] = (asteroidX[i] << 10);
            asteroidYf[i] = (asteroidY[i] << 10);
          }
        }
      }
    }

    // If player beat all asteroids, start next wave
    if (gameOver == true && !eVisible && !enemyExploding
        && gameState == STATE_PLAYING)
      endWave();
  }

  /**
   * Begins a one-second wait with the ship out of play. center chooses the centre respawn used
   * after a death instead of the hyperspace jump.
   */
  public void startRespawn(boolean center) {
    respawnAtCenter = center;
    respawnFlash = true;
    shipCollision = false;
    shipRespawnStartTime = System.currentTimeMillis();
  }

  /**
   * During a respawn wait nothing else runs. Otherwise, keys turn, thrust, fire or jump the ship,
   * the position advances by vX and vY, and the death timers move a destroyed ship through one
   * second of wreck, one more second hidden, and then the centre respawn wait.
   */
  public void updateShip() {
    if (respawnFlash) {
      if (System.currentTimeMillis() - shipRespawnStartTime > 1000) {
        // Hyperspace lands at a spot drawn from ScreenIds.random with the screen size less 10,
        // with the ship at rest and without checking for asteroids.
        if (respawnAtCenter == false) {
          vX = 0;
          vY = 0;
          sVX = 0;
          sVY = 0;
          respawnFlash = false;
          shipX = ScreenIds.random(screenWidth-10);
          shipY = ScreenIds.random(screenHeight-10);
          shipXf = (shipX << 10);
          shipYf = (shipY << 10);
          shipVisible = true;
          oldShipX = shipX;
          oldShipY = shipY;
          shipCollision=true;
          updateShipShape(heading);
        } else {
          // A centre respawn completes only once findAsteroidNearShip(true) finds nothing near the
          // centre; otherwise it retries on every step with respawnFlash still set.
          resetShip();
          shipX = (screenWidth / 2);
          shipY = (screenHeight / 2);
          shipXf = (shipX << 10);
          shipYf = (shipY << 10);
          int r = findAsteroidNearShip(true);
          if (r == -1) {
            respawnFlash = false;
            shipCollision = true;
            updateShipShape(heading);
          }
        }

      }
      // Returning skips input and movement for the whole wait.
      return;
    }

    // Check player input
    if (shipVisible) {
      // Left wins when both turn keys are held. Heading wraps within 0 to 360: 10 - 15 gives 355,
      // and since only values above 360 are reduced, 345 + 15 stays at 360.
      if (leftKey) {
        // Rotate ship left
        heading -= rotSpeed;

        if (heading < 0)
          heading += 360;

        updateShipShape(heading);
      } else if (rightKey) {
        // Rotate ship right
        heading += rotSpeed;

        if (heading > 360)
          heading -= 360;

        updateShipShape(heading);
      }
      // Thrust
      if (thrustKey) {
        // Thrust and decay are exclusive; releasing the key starts the fade on the very next step.
        thrust();
        thrusting = true;
      } else {
        decayThrust();
        thrusting = false;
      }
      // Fire bullet
      if (fireKey)
        firePlayerShot();
      // Hyperspace
      if (hyperspaceKey)
        startRespawn(false);
    }// End shipVisible

    // Movement applies even when the ship is hidden, so the wreck keeps drifting with the velocity
    // destroyShip gave it.
    oldShipX = shipX;
    oldShipY = shipY;

    shipXf += vX;
    shipYf += vY;
    shipX = shipXf >> 10;
    shipY = shipYf >> 10;

    // Only a live ship wraps and rebuilds its shape.
    if (shipVisible && !shipDestroyed) {
      wrapShip();
      updateShipShape(heading);
    } else if (shipDestroyed) {
      if (System.currentTimeMillis() - deathTime > 1000) {
        // With lives left, clearing shipDestroyed and restarting deathTime hands over to the
        // hidden-ship branch below for a second wait. With none left, the game-over message
        // starts.
        if (shipCount > 0) {
          deathTime = System.currentTimeMillis();
          messageStep = 0;
          shipDestroyed = false;
        } else {
          shipDestroyed = false;
          gameState = STATE_OUT_OF_LIVES;
          messageTime = System.currentTimeMillis();
        }
      }
    } else if (!shipVisible && shipCount != 0) {
      if (System.currentTimeMillis() - deathTime > 1000) {
        resetShip();
        startRespawn(true);
      }
    }
  }

  /**
   * Returns the first live, non-exploding asteroid slot near the ship; failing that, maxAsteroids
   * + 1 if the unexploded enemy is near; otherwise -1. With newPosition true only a wide box test
   * is used, which keeps spawns and respawns clear; with false, a corner test for actual contact
   * is added.
   */
  public int findAsteroidNearShip(boolean newPosition) {
    int i;
    for (i = 0; i < maxAsteroids; i++) {
      if (asteroidAlive[i] && !asteroidExplode[i]) {
        // Find distance between ship and asteroid
        int dX = shipX - 3 - asteroidX[i];
        int dY = shipY - 3 - asteroidY[i];
        // Get distance's absolute value
        int adX = Math.abs(dX);
        int adY = Math.abs(dY);
        int a = 0, b = 0;

        // Asteroid type
        if (asteroidType[i] == LARGE) {
          a = largeWidth;
          b = largeHeight;
        } else if (asteroidType[i] == MEDIUM) {
          a = mediumWidth;
          b = mediumHeight;
        } else {
          a = smallWidth;
          b = smallHeight;
        }

        boolean collided = false;

        if (newPosition) {
          // Check absolute value of dX adX
          if (adX < shipWidth + a) {
            // Check absolute value of dY adY
            if (adY < shipHeight + b)
              return i;
          }
        } else {
          // Check absolute value of dX adX
          if (adX < a + shipWidth) {
            // Check absolute value of dY adY
            if (adY < b + shipHeight) {
              // Top left corner check in hit zone

              int x = shipX - shipWidth / 2;
              // Contact means one of the four corners of the ship box lies strictly inside the
              // asteroid box; with the default 6 by 5 size, x and y are shipX - 3 and shipY - 2.
              int y = shipY - shipHeight / 2;
              if (x > asteroidX[i] && x < asteroidX[i] + a) {
                if (y > asteroidY[i] && y < asteroidY[i] + b)
                  collided = true;
                else if (y + shipHeight > asteroidY[i]
                         && y + shipHeight < asteroidY[i] + b)
                  collided = true;
              } else if (x + shipWidth > asteroidX[i]
                         && x + shipWidth < asteroidX[i] + a) {
                if (y > asteroidY[i] && y < asteroidY[i] + b)
                  collided = true;
                else if (y + shipHeight > asteroidY[i]
                         && y + shipHeight < asteroidY[i] + b)
                  collided = true;
              }
            }
          }

          if (collided)
            return i;
        }
      }
    }

    // Compares centres in both modes. With the defaults and a type 0 enemy (7 by 5), a hit needs
    // |dX| < 7 and |dY| < 5.
    if (eVisible) {
      if (enemyExploding)
        return -1;

      // Check for enemy collision
      int dX = (eX + eWidth / 2) - (shipX + shipWidth / 2);
      int dY = (eY + eHeight / 2) - (shipY + shipHeight / 2);
      int adX = Math.abs(dX);
      int adY = Math.abs(dY);
      if (adX < (shipWidth / 2) + (eWidth / 2) + 1
          && adY < (shipHeight / 2) + (eHeight / 2) + 1)
        return maxAsteroids + 1;
    }

    // No collision occurred
    return -1;
  }

  /**
   * Uses the same two-stage test as the contact mode of findAsteroidNearShip, applied to the enemy
   * box. First the centres must be within the half sizes plus 2 on each axis, then a corner of the
   * enemy box must lie strictly inside the asteroid. Returns the first such slot or -1, and
   * returns -1 at once while the enemy explodes.
   */
  public int findEnemyCollision() {
    if (enemyExploding)
      return -1;

    int i;
    for (i = 0; i < maxAsteroids; i++) {
      if (asteroidAlive[i] && !asteroidExplode[i]) {
        // Find distance between enemy and asteroid
        // Asteroid type
        int a = 0, b = 0;
        if (asteroidType[i] == LARGE) {
          a = largeWidth;
          b = largeHeight;
        } else if (asteroidType[i] == MEDIUM) {
          a = mediumWidth;
          b = mediumHeight;
        } else if (asteroidType[i] == SMALL) {
          a = smallWidth;
          b = smallHeight;
        }

        // Example with a large asteroid and a type 0 enemy: the centres must satisfy |dX| < 12 and
        // |dY| < 11 before the corner test runs.
        int dX = (eX + eWidth / 2) - (asteroidX[i] + a / 2);
        int dY = (eY + eHeight / 2) - (asteroidY[i] + b / 2);
        // Get distance's absolute value
        int adX = Math.abs(dX);
        int adY = Math.abs(dY);

        boolean collided = false;

        // Check absolute value of dX adX
        if (adX < a / 2 + (eWidth / 2) + 2) {
          // Check absolute value of dY adY
          if (adY < b / 2 + (eHeight / 2) + 2) {
            // Top left corner check is in hit zone
            int x = eX;
            int y = eY;
            if (x > asteroidX[i] && x < asteroidX[i] + a) {
              if (y > asteroidY[i] && y < asteroidY[i] + b)
                collided = true;
              else if (y + eHeight > asteroidY[i]
                       && y + eHeight < asteroidY[i] + b)
                collided = true;
            } else if (x + eWidth > asteroidX[i]
                       && x + eWidth < asteroidX[i] + a) {
              if (y > asteroidY[i] && y < asteroidY[i] + b)
                collided = true;
              else if (y + eHeight > asteroidY[i]
                       && y + eHeight < asteroidY[i] + b)
                collided = true;
            }
          }

          if (collided)
            return i;
        }
      }
    }

    // No collision occurred
    return -1;
  }

  /**
   * Fires along heading from the ship's position into the first slot that is neither alive nor
   * pending erase. bulletCount above 2 blocks firing, so at most three player bullets exist, and
   * holding fire gives one shot per 300 ms. With no free slot nothing fires and lastShotTime is
   * unchanged.
   */
  public void firePlayerShot() {
    if (bulletCount > 2)
      return;

    // At least 300 ms between player shots. lastShotTime holds the time of the last shot.
    if (System.currentTimeMillis() - lastShotTime > 300) {
      for (int i = 0; i < 6; i++) {
        if (!bulletAlive[i] && !bulletErasePending[i]) {
          bulletX[i] = shipX;
          bulletY[i] = shipY;

          bulletXf[i] = (bulletX[i] << 10);
          bulletYf[i] = (bulletY[i] << 10);

          oldBulletX[i] = bulletX[i];
          oldBulletY[i] = bulletY[i];
          bulletBirthTime[i] = System.currentTimeMillis();
          bulletSpeed[i] = 6000;

          bulletAlive[i] = true;
          bulletErasePending[i] = false;

          // bulletSpeed has to be set before this call, which scales the direction by it.
          setBulletVelocity(i, heading);
          lastShotTime = System.currentTimeMillis();
          bulletCount++;
          bulletType[i] = 0;
          return;
        }
      }
    }
  }

  /**
   * Uses the same slot search as firePlayerShot and allows up to three enemy bullets, fired from
   * the enemy in a random direction. It also sets lastShotTime, so an enemy shot restarts the
   * player's 300 ms fire delay.
   */
  public void fireEnemyShot() {
    if (eBulletCount > 2)
      return;

    // Find a bullet
    for (int i = 0; i < 6; i++) {
      if (!bulletAlive[i] && !bulletErasePending[i]) {
        bulletX[i] = eX + eWidth / 2;
        bulletY[i] = eY + eWidth / 2;

        bulletXf[i] = (bulletX[i] << 10);
        bulletYf[i] = (bulletY[i] << 10);

        oldBulletX[i] = bulletX[i];
        oldBulletY[i] = bulletY[i];
        bulletBirthTime[i] = System.currentTimeMillis();
        bulletSpeed[i] = 6000;

        bulletAlive[i] = true;
        bulletErasePending[i] = false;

        setBulletVelocity(i, ScreenIds.random(360));
        lastShotTime = System.currentTimeMillis();
        eBulletCount++;
        bulletType[i] = 1;
        return;
      }
    }
  }

  /**
   * Acts only on a visible ship, so a second hit in the same step or during the wreck costs no
   * extra life. The wreck gets a fixed drift from the 45-degree table entries at speed 900, and
   * deathTime starts the one-second wreck phase.
   */
  public void destroyShip() {
    if (shipVisible) {
      shipVisible = false;
      shipCollision = false;
      shipDestroyed = true;

      deathBurst = true;
      burstX = shipX;
      burstY = shipY;

      vX = (Asteroids.screenIds.sin[45] * 900) >> 10;
      vY = (-Asteroids.screenIds.cos[45] * 900) >> 10;

      deathTime = System.currentTimeMillis();
      shipCount--;
    }
  }

  /**
   * Wraps the whole ship box. Past the right edge it reappears at x 0, and before the left edge at
   * screenWidth - shipWidth; y wraps the same way. Fixed-point values are reset only on a wrap, so
   * the sub-pixel part is kept otherwise.
   */
  public void wrapShip() {
    // Wrap object if necessary
    boolean wrap = false;

    if (shipX + shipWidth > screenWidth) {
      wrap = true;
      shipX = 0;
    }

    else if (shipX < 0) {
      wrap = true;
      shipX = screenWidth - shipWidth;
    }

    if (shipY + shipHeight > screenHeight) {
      wrap = true;
      shipY = 0;
    }

    else if (shipY < 0) {
      wrap = true;
      shipY = screenHeight - shipHeight;
    }

    if (wrap == true) {
      shipXf = (shipX << 10);
      shipYf = (shipY << 10);
    }
  }

  /**
   * Saves the current velocity for decayThrust, then adds a step along heading scaled by 600. Each
   * axis is clamped to ±maxVel separately, so the diagonal speed can exceed maxVel.
   */
  public void thrust() {
    thrustRel = FULL_THRUST;
    sVX = vX;
    sVY = vY;
    // Add this to ship velocity
    vX += (Asteroids.screenIds.sin[heading] * 600) >> 10;
    vY += (-Asteroids.screenIds.cos[heading] * 600) >> 10;

    // Cap X velocity
    if (vX > maxVel) {
      vX = maxVel;
    } else if (vX < -maxVel) {
      vX = -maxVel;
    }

    // Cap Y velocity
    if (vY > maxVel) {
      vY = maxVel;
    } else if (vY < -maxVel) {
      vY = -maxVel;
    }
  }

  public void decayThrust() {
    // Speed fades from the velocity saved before the last thrust. thrustRel starts at 100 and
    // drops by 3 per frame down to 0. Example: sVX 3000 gives 3000, then 2910, then 2820 on the
    // next frames.
    vX = (sVX * thrustRel) / 100;
    vY = (sVY * thrustRel) / 100;

    // From 100, thrustRel reaches 0 after 34 steps, which leaves the ship at rest.
    if (thrustRel > 0)
      thrustRel = Math.max(thrustRel - 3, 0);
  }

  /**
   * Rotates every hull and flame point with the usual 2D rotation (x cos − y sin, x sin + y cos),
   * shifts the products right 10 bits, then adds the ship's pixel position. paint only reads
   * shipLines, so this must run after heading or the position changes.
   */
  public void updateShipShape(int h) {
    // The angle is read from the heading field.
    int hCos = Asteroids.screenIds.cos[heading];
    int hSin = Asteroids.screenIds.sin[heading];
    int x = 0, y = 0, x1 = 0, y1 = 0;

    // Main body
    x = shipModel[0][0];
    y = shipModel[1][0];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[0][0] = shipX + x1;
    shipLines[0][1] = shipY + y1;

    x = shipModel[0][1];
    y = shipModel[1][1];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[0][2] = shipX + x1;
    shipLines[0][3] = shipY + y1;

    x = shipModel[0][2];
    y = shipModel[1][2];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[1][0] = shipX + x1;
    shipLines[1][1] = shipY + y1;

    x = shipModel[0][3];
    y = shipModel[1][3];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[1][2] = shipX + x1;
    shipLines[1][3] = shipY + y1;

    x = shipModel[0][4];
    y = shipModel[1][4];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[2][0] = shipX + x1;
    shipLines[2][1] = shipY + y1;

    x = shipModel[0][5];
    y = shipModel[1][5];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[2][2] = shipX + x1;
    shipLines[2][3] = shipY + y1;

    // Thruster
    x = thrusterModel[0][0];
    y = thrusterModel[1][0];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[3][0] = shipX + x1;
    shipLines[3][1] = shipY + y1;

    x = thrusterModel[0][1];
    y = thrusterModel[1][1];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[3][2] = shipX + x1;
    shipLines[3][3] = shipY + y1;

    x = thrusterModel[0][2];
    y = thrusterModel[1][2];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[4][0] = shipX + x1;
    shipLines[4][1] = shipY + y1;

    x = thrusterModel[0][3];
    y = thrusterModel[1][3];
    x1 = (hCos * x - hSin * y) >> 10;
    y1 = (hSin * x + hCos * y) >> 10;
    shipLines[4][2] = shipX + x1;
    shipLines[4][3] = shipY + y1;
  }

  public void awardTenPoints() {
    score += 10;
  }

  /**
   * Starts the burst for a live, non-exploding asteroid and splits it: a large one into two medium
   * pieces offset by 5 and 10, a medium one into two small pieces offset by 3 and 6, and a small
   * one into none. A player hit scores 20, 50 or 100. Pieces only go into free slots, so when few
   * are free a split yields fewer pieces.
   */
  public void destroyAsteroid(int index, boolean playerShot) {
    int a = 0, b = 0;

    if (asteroidType[index] == LARGE && !asteroidExplode[index]
        && asteroidAlive[index]) {
      a = largeWidth;
      b = largeHeight;

      if (playerShot)
        score += 20;

      asteroidExplode[index] = true;

      spawnAsteroidAt(asteroidX[index] + 5, asteroidY[index] + 5, MEDIUM,
                      ScreenIds.random(360));
      spawnAsteroidAt(asteroidX[index] + 10, asteroidY[index] + 10, MEDIUM,
                      ScreenIds.random(360));
    } else if (asteroidType[index] == MEDIUM && !asteroidExplode[index]
               && asteroidAlive[index]) {
      a = mediumWidth;
      b = mediumHeight;

      if (playerShot)
        score += 50;

      asteroidExplode[index] = true;

      spawnAsteroidAt(asteroidX[index] + 3, asteroidY[index] + 3, SMALL,
                      ScreenIds.random(360));
      spawnAsteroidAt(asteroidX[index] + 6, asteroidY[index] + 6, SMALL,
                      ScreenIds.random(360));
    } else if (asteroidType[index] == SMALL && !asteroidExplode[index]
               && asteroidAlive[index]) {
      a = smallWidth;
      b = smallHeight;

      if (playerShot)
        score += 100;

      asteroidExplode[index] = true;

    }

    // Update position to middle of asteroid
    asteroidX[index] += a / 2;
    asteroidY[index] += b / 2;

    asteroidXf[index] = (asteroidX[index] << 10);
    asteroidYf[index] = (asteroidY[index] << 10);

    // The asteroid's centre becomes the burst point that drawAsteroid spreads pixels around.
    asteroidBurstX[index] = asteroidX[index];
    asteroidBurstY[index] = asteroidY[index];

    // The burst gets a fixed drift from the 45-degree table entries at speed 2100; drawAsteroid
    // ends it after more than 10 pixels of horizontal drift.
    asteroidVX[index] = (Asteroids.screenIds.sin[45] * 2100) >> 10;
    asteroidVY[index] = (-Asteroids.screenIds.cos[45] * 2100) >> 10;

    // Gives at most one life per check: a score of 9980 plus 50 gives 10030, one life, and a new
    // target of 20000; a jump past two targets at once still gives only one.
    if (score >= nextLifeScore) {
      nextLifeScore += 10000;
      shipCount++;
    }
  }

  /**
   * A player hit awards 500 for type 0 or 1000 otherwise. The enemy then becomes a drifting burst
   * centred on it, as in destroyAsteroid. It does not check enemyExploding itself; every caller
   * has already excluded an exploding enemy.
   */
  public void destroyEnemy(boolean playerShot) {
    if (playerShot) {
      if (eType == 0)
        score += 500;
      else
        score += 1000;
    }

    enemyExploding = true;

    eX += eWidth / 2;
    eY += eWidth / 2;
    eXf = (eX << 10);
    eYf = (eY << 10);
    enemyBurstX = eX;
    enemyBurstY = eY;

    eVX = (Asteroids.screenIds.sin[45] * 2100) >> 10;
    eVY = (-Asteroids.screenIds.cos[45] * 2100) >> 10;

    if (score >= nextLifeScore) {
      nextLifeScore += 10000;
      shipCount++;
    }
  }

  /**
   * Fills the first free slot with an asteroid at a random spot, retrying until
   * findAsteroidNearShip(true) reports nothing near the ship. The new slot is already marked
   * alive, so it is among the asteroids checked. With no free slot, nothing is spawned.
   */
  public void spawnAsteroid(int type, int ang) {
    for (int i = 0; i < maxAsteroids; i++) {
      // See if there is an asteroid slot available
      if (!asteroidAlive[i]) {
        // Check distance from ship
        boolean ok = false;

        do {
          asteroidX[i] = ScreenIds.random(screenWidth);
          asteroidY[i] = ScreenIds.random(screenHeight);

          asteroidXf[i] = (asteroidX[i] << 10);
          asteroidYf[i] = (asteroidY[i] << 10);

          oldX[i] = asteroidX[i];
          oldY[i] = asteroidY[i];
          asteroidType[i] = type;
          asteroidAlive[i] = true;
          asteroidExplode[i] = false;
          asteroidSpecial[i] = ScreenIds.random(2);
          // Wave asteroids get speed 1500 plus 25 per size code: 1500 large, 1525 medium, 1550
          // small.
          asteroidSpeed[i] = 1500 + (type * 25);

          setAsteroidVelocity(i, ang);

          if (findAsteroidNearShip(true) == -1) {
            ok = true;
            break;
          }
        }
        while (!ok);
        return;
      }
    }
  }

  /**
   * Places a piece at the given pixel position in the first free slot without any ship check.
   * Pieces move faster than wave asteroids of the same size: 1500, 1575 and 1650.
   */
  public void spawnAsteroidAt(int ax, int ay, int type, int ang) {
    for (int i = 0; i < maxAsteroids; i++) {
      // See if there is an asteroid slot available
      if (!asteroidAlive[i]) {

        asteroidX[i] = ax;
        asteroidY[i] = ay;
        asteroidXf[i] = (asteroidX[i] << 10);
        asteroidYf[i] = (asteroidY[i] << 10);

        oldX[i] = asteroidX[i];
        oldY[i] = asteroidY[i];
        asteroidType[i] = type;
        asteroidAlive[i] = true;
        asteroidExplode[i] = false;

        if (type == LARGE) {
          asteroidSpecial[i] = ScreenIds.random(2);
          asteroidSpeed[i] = 1500;
        } else if (type == MEDIUM) {
          asteroidSpecial[i] = ScreenIds.random(2);
          asteroidSpeed[i] = 1500 + 75;
        } else if (type == SMALL) {
          asteroidSpecial[i] = ScreenIds.random(2);
          asteroidSpeed[i] = 1500 + 150;
        }

        setAsteroidVelocity(i, ang);

        return;
      }
    }
  }

  /**
   * Clears all asteroid slots and restores the score, three lives, the life target and the wave
   * counters, then puts the ship at the centre in play. The counters start at one large, so the
   * first nextWave call yields one large and one small asteroid.
   */
  public void resetGame() {
    // Reset all parameters
    thrusting = false;
    // hideNotify leaves the pause set for a resumed game; a new game starts unpaused.
    menuOpen = false;

    // Reset all asteroids
    for (int i = 0; i < maxAsteroids; i++) {
      asteroidX[i] = 0;
      asteroidY[i] = 0;
      asteroidXf[i] = 0;
      asteroidYf[i] = 0;
      oldX[i] = 0;
      oldY[i] = 0;
      asteroidVX[i] = 0;
      asteroidVY[i] = 0;
      asteroidType[i] = 0;
      asteroidAlive[i] = false;
      asteroidExplode[i] = false;
      asteroidSpeed[i] = 0;
      asteroidSpecial[i] = 0;
    }

    eVisible = false;
    enemyExploding = false;
    score = 0;
    shipCount = 3;
    nextLifeScore = 10000;
    waveCount = 0;
    repaintNeeded = false;
    fullRedraw = true;
    resetShotState();
    resetShip();
    shipCollision = true;
    gameState = STATE_RESET;
    showWaveNumber = true;
    messageStep = 0;
    largeCount = 1;
    mediumCount = 0;
    smallCount = 0;
  }

  /**
   * Turns an angle in degrees into a per-step fixed-point velocity: the sin entry times the speed
   * for x and the negated cos entry times the speed for y, each shifted right 10 bits.
   */
  public void setEnemyVelocity(int ang) {
    eVX = (Asteroids.screenIds.sin[ang] * eSpeed) >> 10;
    eVY = (-Asteroids.screenIds.cos[ang] * eSpeed) >> 10;
  }

  /**
   * Uses the same conversion as setEnemyVelocity, with the slot's asteroidSpeed; asteroidSpeed
   * must be set first.
   */
  public void setAsteroidVelocity(int i, int ang) {
    asteroidVX[i] = (Asteroids.screenIds.sin[ang] * asteroidSpeed[i]) >> 10;
    asteroidVY[i] = (-Asteroids.screenIds.cos[ang] * asteroidSpeed[i]) >> 10;
  }

  public void setBulletVelocity(int i, int ang) {
    // Bullet speed is scaled by bulletSpeed, which both fire methods set to 6000.
    bulletVX[i] = (Asteroids.screenIds.sin[ang] * bulletSpeed[i]) >> 10;
    bulletVY[i] = (-Asteroids.screenIds.cos[ang] * bulletSpeed[i]) >> 10;
  }

  /**
   * Wave mix counters advanced by nextWave; resetGame sets them to 1, 0 and 0.
   */
  public char largeCount = 0;

  public char mediumCount = 0;

  public char smallCount = 0;

  /**
   * Called by updateAsteroids once the field is empty. This counts the wave in waveCount and moves
   * to the wave-clear message. The game ends after 30 waves.
   */
  public void endWave() {
    fullRedraw = true;
    showWaveNumber = true;

    waveCount++;
    gameState = STATE_WAVE_CLEAR;

    messageTime = System.currentTimeMillis();

    // gameOver replaces STATE_WAVE_CLEAR with STATE_GAME_OVER, so after the 30th clear the loop
    // ends without showing the wave-clear text.
    if (waveCount >= 30) {
      gameOver();
    }
  }

  public void resetShotState() {
    showWaveNumber = true;
  }

  /**
   * Advances the wave mix like an odometer before spawning: small counts from 0 to 2 and then
   * rolls over into medium, which rolls over into large. From the reset values the waves get
   * (large-medium-small) 1-0-1, 1-0-2, 1-1-0, 1-1-1, and the ninth call gives 2-0-0.
   */
  public void nextWave() {
    smallCount++;
    if (smallCount > 2) {
      smallCount = 0;
      mediumCount++;
      if (mediumCount > 2) {
        mediumCount = 0;
        largeCount++;
      }
    }

    fullRedraw = true;

    int j;

    for (j = 0; j < largeCount; j++)
      spawnAsteroid(LARGE, ScreenIds.random(360));

    for (j = 0; j < mediumCount; j++)
      spawnAsteroid(MEDIUM, ScreenIds.random(360));

    for (j = 0; j < smallCount; j++)
      spawnAsteroid(SMALL, ScreenIds.random(360));

    gameState = STATE_RESET;

    messageTime = System.currentTimeMillis();
    // Restarting the enemy timer makes the first enemy of a wave come 10 s after the wave starts.
    enemySpawnTime = System.currentTimeMillis();
    eVisible = false;
  }

  /**
   * Centres the ship at rest with heading 0 and leaves it out of play (shipCollision false) for
   * the caller to enable. Player bullet slots are marked not alive and the player count drops to
   * 0; enemy bullets keep flying.
   */
  public void resetShip() {
    shipX = (screenWidth / 2);
    shipY = (screenHeight / 2);
    shipXf = (shipX << 10);
    shipYf = (shipY << 10);
    vX = 0;
    vY = 0;
    sVX = 0;
    sVY = 0;
    shipVisible = true;
    oldShipX = shipX;
    oldShipY = shipY;
    heading = 0;
    shipCollision = false;
    updateShipShape(heading);

    for (int i = 0; i < 6; i++) {
      if (bulletType[i] == 0)
        bulletAlive[i] = false;
    }

    bulletCount = 0;
  }

  /**
   * When the canvas is hidden, the pause text and menuOpen are set, so gameLoop stops stepping the
   * world until the menu is closed.
   */
  protected void hideNotify() {
    setMenuVisible(true);
    super.hideNotify();
  }


}
