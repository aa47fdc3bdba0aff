/*
 * Animates a small pool of short-lived particles, moving and drawing each live particle one frame
 * per draw call. setMode picks the pool size, respawn delay, frame order and frame set; until it
 * picks a mode from 1 to 15, draw does nothing. Modes 1 to 3 launch particles upward near the
 * anchor in world coordinates and pull them down. Modes 4 to 15 keep particles at fixed offsets
 * around x and y. A particle that has shown every step goes idle for a random delay, then
 * respawns.
 */
package com.ixvidor.util;

import com.ixvidor.cache.SpriteCache;
import com.ixvidor.view.map.Camera;

public final class ParticleEffect
  extends Effect
{
  private BitmapImage[] frames;
  private int x;
  private int y;
  private int anchorX;
  private int anchorY;
  private int mode;
  // per particle: [0] active, [1] step, [2] x, [3] y, [4] dx, [5] dy, [6] fall speed, [7] respawn delay
  private int[][] particles;
  /**
   * Maps a particle's step counter to a frame index. Its length is how many draw calls a particle
   * lives, for example 7 here.
   */
  private int[] steps = { 1, 0, 1, 2, 3, 3, 3 };

  /**
   * Pool size; particles always has this many rows.
   */
  private int count = 1;
  /**
   * Upper bound used when choosing an idle particle's respawn delay.
   */
  private int delay = 1;

  public ParticleEffect()
  {
    this.particles = new int[this.count][8];
    this.finished = false;
  }

  public final int getHeight()
  {
    return 0;
  }

  public final void setX(int x) {
    this.x = x;
  }

  public final int getWidth()
  {
    return 0;
  }

  public final void setY(int y) {
    this.y = y;
  }

  public final void setAnchorX(int x)
  {
    this.anchorX = x;
  }
  public final void setAnchorY(int y) {
    this.anchorY = y;
  }

  /**
   * Each known mode reallocates particles, so every particle restarts idle with zero delay. An
   * unknown mode is stored but leaves the other fields unchanged.
   */
  public final void setMode(int mode) {
    this.mode = mode;
    switch (this.mode) {
    case 1:
      this.delay = 4;
      this.count = 3;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 1, 0, 1, 2, 3, 3, 3 };
      this.frames = SpriteCache.level5Frames;
      break;
    case 2:
      this.delay = 4;
      this.count = 5;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 1, 0, 1, 2, 3, 3, 3 };
      this.frames = SpriteCache.level8Frames;
      break;
    case 3:
      this.delay = 4;
      this.count = 7;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 1, 0, 1, 2, 3, 3, 3 };
      this.frames = SpriteCache.level10Frames;
      break;
    case 4:
      this.delay = 14;
      this.count = 2;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic1Frames;
      break;
    case 5:
      this.delay = 8;
      this.count = 3;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic1Frames;
      break;
    case 6:
      this.delay = 6;
      this.count = 6;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic1Frames;
      break;
    case 7:
      this.delay = 14;
      this.count = 2;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic2Frames;
      break;
    case 8:
      this.delay = 8;
      this.count = 3;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic2Frames;
      break;
    case 9:
      this.delay = 6;
      this.count = 6;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic2Frames;
      break;
    case 10:
      this.delay = 14;
      this.count = 2;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic3Frames;
      break;
    case 11:
      this.delay = 8;
      this.count = 3;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic3Frames;
      break;
    case 12:
      this.delay = 6;
      this.count = 6;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic3Frames;
      break;
    case 13:
      this.delay = 14;
      this.count = 2;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic4Frames;
      break;
    case 14:
      this.delay = 8;
      this.count = 3;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic4Frames;
      break;
    case 15:
      this.delay = 6;
      this.count = 6;
      this.particles = new int[this.count][8];
      this.steps = new int[] { 0, 1, 1, 2, 3, 4 };
      this.frames = SpriteCache.magic4Frames;
      break;
    default:
      break;
    }
  }

  public final void setMirrored(boolean mirrored)
  {
  }

  public final void setTransform(int transform)
  {
  }

  public final void draw(CanvasPainter canvas)
  {
    switch (this.mode) {
    case 1:
    case 2:
    case 3:
      for (int i = 0; i < this.count; i++) {
        // Because of the break below, at most one particle spawns per call, and idle particles
        // after it keep their delay for that call. With three fresh particles, calls one, two and
        // three spawn particles 0, 1 and 2.
        if (this.particles[i][0] != 0) continue;
        if (this.particles[i][7] <= 0) {
          this.particles[i][0] = 1;
          this.particles[i][2] = (this.anchorX - 5 + ResourceUtil.randomBelow(10));
          this.particles[i][3] = (this.anchorY - 5 + ResourceUtil.randomBelow(10));

          // Direction and speed come from randomRange. Each product is shifted right by 8,
          // dividing by 256 and rounding down. dy is negated before its shift.
          int angle = ResourceUtil.randomRange(45, 135);
          int velocity = ResourceUtil.randomRange(2, 4);
          this.particles[i][4] = (velocity * GfxUtil.cos(angle) >> 8);
          this.particles[i][5] = (0 - velocity * GfxUtil.sin(angle) >> 8);

          this.particles[i][6] = 1;
          this.particles[i][1] = 0;
          break;
        }

        this.particles[i][7] = (this.particles[i][7] - 1);
      }

      for (int i = 0; i < this.count; i++)
        if (this.particles[i][0] == 1) {
          // Fall speed is added to dy and then raised by one, so motion bends downward. For
          // example, dy -3 moves -2, -1, 0, then 1 over four frames.
          this.particles[i][2] += this.particles[i][4];
          this.particles[i][3] += (this.particles[i][5] + this.particles[i][6]);
          this.particles[i][6] += 1;
          int index = this.steps[this.particles[i][1]];
          // Positions are world coordinates, turned into screen coordinates by subtracting the
          // camera.
          int sx = this.particles[i][2] - Camera.getCameraX();
          int sy = this.particles[i][3] - Camera.getCameraY();
          canvas.drawBitmapAligned(this.frames[index], sx, sy, 3);
          this.particles[i][1] += 1;
          // After its last step the particle goes idle with a delay of randomBelow(delay).
          if (this.particles[i][1] < this.steps.length) continue;
          this.particles[i][7] = ResourceUtil.randomBelow(this.delay);
          this.particles[i][0] = 0;
        }
      break;
    case 4:
    case 5:
    case 6:
    case 7:
    case 8:
    case 9:
    case 10:
    case 11:
    case 12:
    case 13:
    case 14:
    case 15:
      for (int i = 0; i < this.count; i++) {
        if (this.particles[i][0] != 0) continue;
        if (this.particles[i][7] <= 0) {
          this.particles[i][0] = 1;
          // These offsets are relative to x and y rather than the anchor, and they do not change
          // after spawning.
          this.particles[i][2] = (ResourceUtil.randomBelow(10) - 5);
          this.particles[i][3] = (ResourceUtil.randomBelow(10) - 5);
          this.particles[i][1] = 0;
          break;
        }

        this.particles[i][7] = (this.particles[i][7] - 1);
      }

      for (int i = 0; i < this.count; i++) {
        if (this.particles[i][0] != 1) continue;
        int index = this.steps[this.particles[i][1]];
        int sx = this.x + this.particles[i][2];
        int sy = this.y + this.particles[i][3];
        canvas.drawBitmapAligned(this.frames[index], sx, sy, 3);
        this.particles[i][1] += 1;
        if (this.particles[i][1] < this.steps.length) continue;
        // The respawn delay is half of delay plus randomBelow of that half. For example, delay 14
        // gives 7 plus randomBelow(7).
        int halfDelay = this.delay >> 1;
        this.particles[i][7] = (halfDelay + ResourceUtil.randomBelow(halfDelay));
        this.particles[i][0] = 0;
      }
      break;
    default:
      break;
    }
  }
}
