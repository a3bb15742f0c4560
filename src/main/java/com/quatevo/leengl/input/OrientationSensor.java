/*
 * Reads the rotation-vector sensor on its own looper thread and turns each reading into three
 * angles adjusted for the display rotation. One shared instance is driven through the static
 * methods: start creates it and starts the thread, whose run prepares a looper, registers for
 * events with a handler on that looper so callbacks arrive there, then loops; pause and
 * resumeSensor unregister and re-register, and release stops it. onSensorChanged builds a rotation
 * matrix from each event, remaps its axes by the display rotation and writes angles into a shared
 * array that getAngles returns. gyroAvailable starts from the gyroscope checks and becomes true on
 * the first rotation-vector event.
 */
package com.quatevo.leengl.input;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class OrientationSensor extends Thread implements SensorEventListener {
	/**
	 * The shared instance; the static methods do nothing while it is null.
	 */
	private static OrientationSensor instance = null;

	private Context context;
	private Display display;

	private SensorManager sensorManager;
	private Sensor sensor = null;

	private Handler handler;

	/**
	 * Set from the gyroscope checks in the constructor and forced true once a rotation-vector
	 * event arrives.
	 */
	private Boolean gyroAvailable = false;

	/**
	 * Sixteen floats hold a 4x4 matrix, a size the SensorManager matrix calls accept.
	 */
	private float[] rotationMatrix = new float[16];
	private float[] remappedMatrix = new float[16];
	private float[] rawAngles = new float[3];
	/**
	 * Written only by onSensorChanged, as pitch, roll plus pi/2, and azimuth, in radians.
	 */
	private float[] angles = new float[3];

	public OrientationSensor(Context context) {
		this.context = context;

		PackageManager pm = context.getPackageManager();
		gyroAvailable = pm.hasSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE);

		updateDisplay();

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);

		// A reported gyroscope feature with no gyroscope in the sensor list still counts as
		// unavailable.
		if (sensors.size() == 0)
			gyroAvailable = false;
	}

	public static void release() {
		if (instance != null) {
			instance.stopThread();
			instance = null;
		}
	}

	/**
	 * Does nothing if an instance already exists, so later calls keep the first context.
	 */
	public static void start(Context context) {
		if (instance == null) {
			instance = new OrientationSensor(context);
			instance.start();
		}
	}

	/**
	 * pause and resumeSensor only toggle the listener; the thread and its looper keep running.
	 */
	public static void pause() {
		if (instance != null) {
			instance.unregisterSensor();
		}
	}

	public static void resumeSensor() {
		if (instance != null) {
			instance.registerSensor();
		}
	}

	/**
	 * False before start and after release.
	 */
	public static boolean isActive() {
		return (instance != null && instance.isGyroAvailable());
	}

	public static OrientationSensor getInstance() {
		return instance;
	}

	private void updateDisplay() {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Refreshed on construction and at every registerSensor.
		display = wm.getDefaultDisplay();
	}

	/**
	 * Unregisters first so no more events arrive, then posts message 1 ahead of pending messages;
	 * afterwards the static methods see no instance.
	 */
	public void stopThread() {
		sensorManager.unregisterListener(this);

		// ask the sensor looper thread to quit
		if (handler != null)
			handler.sendMessageAtFrontOfQueue(Message.obtain(handler, 1));

		instance = null;
	}

	public void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * Uses the sensor and handler that run created, so callbacks keep arriving on the sensor
	 * thread.
	 */
	public void registerSensor() {
		updateDisplay();
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
	}

	// thread safe

	public boolean isGyroAvailable() {
		synchronized (gyroAvailable) {
			return gyroAvailable;
		}
	}

	/**
	 * Returns the array itself, which later events keep overwriting; the lock covers only the
	 * return.
	 */
	public float[] getAngles() {
		synchronized (angles) {
			return angles;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Other sensor types are ignored.
		if (event.sensor.getType() == Sensor.TYPE_ROTATION_VECTOR && event.values != null) {

			synchronized (gyroAvailable) {
				gyroAvailable = true;
			}

			try {
				// rotation matrix from the rotation vector
				SensorManager.getRotationMatrixFromVector(rotationMatrix,
						event.values);
			} catch (IllegalArgumentException e) {
				// With only x, y and z, getRotationMatrixFromVector derives the fourth component
				// itself; fewer than three values fall back to the identity.
				if (event.values.length >= 3) {
					// Only use first three values of rotation vector if it has more than 3 entries
					float[] truncatedRotationVector = new float[3];
					for (int i = 0; i < 3; i++)
						truncatedRotationVector[i] = event.values[i];
					SensorManager.getRotationMatrixFromVector(rotationMatrix, truncatedRotationVector);
				} else {
					// invalid quaternion, set identity
					Matrix.setIdentityM(rotationMatrix, 0);
				}
			}

			// remap pitch/roll depending on our display orientation
			switch (display.getRotation()) {
				// Each case maps device axes onto screen axes for that rotation before angles are
				// read; a rotation outside these four leaves remappedMatrix as the previous event
				// left it.
				case Surface.ROTATION_0:
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_Z,
							remappedMatrix);
					break;
				case Surface.ROTATION_90:
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_Z, SensorManager.AXIS_Y,
							remappedMatrix);
					break;
				case Surface.ROTATION_180:
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_Z,
							remappedMatrix);
					break;
				case Surface.ROTATION_270:
					SensorManager.remapCoordinateSystem(rotationMatrix,
							SensorManager.AXIS_MINUS_Z, SensorManager.AXIS_MINUS_Y,
							remappedMatrix);
					break;
				default:
					break;
			}

			// getOrientation fills azimuth, pitch and roll, in radians, in that order.
			SensorManager.getOrientation(remappedMatrix, rawAngles);

			// reorder to pitch, roll offset by pi/2, azimuth
			synchronized (angles) {
				angles[0] = rawAngles[1];
				angles[1] = -rawAngles[2] + 1.5707964F;
				angles[2] = rawAngles[0];
			}
		}
	}

	@Override
	public void run() {
		// The looper must exist before the handler is built, and passing that handler to
		// registerListener makes sensor callbacks run on this thread.
		Looper.prepare();
		handler = new SensorHandler(Looper.myLooper());
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_FASTEST, handler);
		// Blocks until the looper quits.
		Looper.loop();
	}
}
