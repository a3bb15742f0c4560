/*
 * Static helpers for motion input. computeForce scales a quadratic in the zoom factor's magnitude
 * by angle and strength. getTilt reads the orientation sensor into a Velocity of (deviation,
 * pitch), with each value folded into ±π/2.
 */
package com.quatevo.wallpaper.floatingislands.effects;

import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.input.OrientationSensor;

public class WindField {

    /**
     * Last reading outside the skipped band, shared by every caller; both values stay 0 until such
     * a reading arrives.
     */
    private static float lastDeviation;
    private static float lastPitch;

    /**
     * Force grows with the square of |zoomFactor|: zoomFactor 2 gives 0.04 + 0.0002 = 0.0402,
     * before angle and strength.
     */
    public static float computeForce(float zoomFactor, float angle, float strength) {
        if (zoomFactor < 0) {
            zoomFactor = -zoomFactor;
        }
        float force = .01f * zoomFactor * zoomFactor + 0.0001f * zoomFactor;
        return force * angle * strength;
    }

    public static Velocity getTilt() {
        Velocity tilt;
        // Without an active sensor the result is zero and the stored reading is left alone.
        if (!OrientationSensor.isActive()) {
            tilt = new Velocity(0.f, 0.f);
        }
        else {
            float[] angles = OrientationSensor.getInstance().getAngles();
            float pitch = angles[1];
            float deviation = angles[0];

            if (pitch > Math.PI / 2) {
                // Folding mirrors the value across ±π/2, so a pitch of 2.0 becomes π − 2.0, about
                // 1.14.
                pitch = (float) (Math.PI - pitch);
            }
            if (pitch < -Math.PI / 2) {
                pitch = (float) (-Math.PI - pitch);
            }

            // Readings between 80 and 90 degrees are unreliable; keep the previous ones
            if ( (deviation > 1.3962635f && deviation <= 1.5707964f) ||
                    (deviation < -1.3962635f && deviation >= -1.5707964f) ) {
                deviation = lastDeviation;
                pitch = lastPitch;
            } else {
                // The deviation is stored before folding, so a reused value gets folded again
                // below.
                lastDeviation = deviation;
                lastPitch = pitch;
            }

            if (deviation > Math.PI / 2) {
                deviation = (float) (Math.PI - deviation);
            }

            if (deviation < -Math.PI / 2) {
                deviation = (float) (-Math.PI - deviation);
            }

            tilt = new Velocity(deviation, pitch);
        }

        return tilt;
    }

}
