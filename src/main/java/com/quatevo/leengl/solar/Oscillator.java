package com.quatevo.leengl.solar;

import android.os.SystemClock;

import com.quatevo.leengl.math.RandomRange;

/**
 * Global driver shared by every ScrollSequence.
 */
public final class Oscillator
{
  private static long elapsed;
  private static int duration;
  private static long lastTick = 0L;
  private static int period = 0;
  /**
   * The first tick sees period 0, so it flips this to 1.
   */
  private static int direction = -1;
  private static float scale = 1.0F;
  private static float floor = 0.0F;

  // starts a new random period and flips the direction once the current one has run out
  public static void tick()
  {
    long now = SystemClock.uptimeMillis();
    elapsed = now - lastTick;
    if (elapsed >= period)
    {
      lastTick = now;
      elapsed = 0L;
      // 90 to 300 s in uptime milliseconds. The rise lasts at least 9 s.
      period = RandomRange.between(90000, 300000);
      duration = RandomRange.randomIndex(period);
      if (duration < 9000) {
        duration = 9000;
      }
      direction = -direction;
    }
  }

  public static void setScale(float value) {
    scale = value;
  }

  // rises linearly up to duration, then falls back until the period ends
  public static float getValue() {
    // elapsed changes only in tick. With period 100000 and duration 20000, elapsed 10000 or 60000
    // gives 0.5.
    return Math.max(elapsed < duration ? (float)elapsed / duration : 1.0F - (float)(elapsed - duration) / (period - duration), floor) * scale;
  }

  public static int getDirection() {
    return direction;
  }
}
