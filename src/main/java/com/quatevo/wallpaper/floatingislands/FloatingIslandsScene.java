/*
 * Builds and runs a layered OpenGL wallpaper scene with sky, sun, clouds, islands, ships,
 * fireflies and meteors. applyPreferences reads the shared preferences and compares each setting
 * with the value last applied, so it recreates only the layers whose setting changed. A change in
 * the gyro settings, or a forced call, first runs destroy(false) and then rebuilds every layer.
 * Each scene object sits in sceneObjects and has its own WallpaperTask in renderTasks. drawFrame
 * first runs updateFrame, which advances the clocks and runs all tasks on the executor, and then
 * draws the enabled objects in list order. setup must run before applyPreferences, because the
 * surface view reference is set there.
 */
package com.quatevo.wallpaper.floatingislands;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.quatevo.leengl.math.Bounds;
import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.gl.ShaderLoader;
import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.input.OrientationSensor;
import com.quatevo.leengl.solar.ClockTime;
import com.quatevo.leengl.solar.LocationThread;
import com.quatevo.leengl.solar.Oscillator;
import com.quatevo.leengl.solar.ScrollSequence;
import com.quatevo.leengl.wallpaper.task.WallpaperTask;
import com.quatevo.leengl.wallpaper.task.WallpaperTaskList;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.SpriteList;
import com.quatevo.leengl.wallpaper.Drawable2;
import com.quatevo.leengl.wallpaper.FrameSink;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.wallpaper.floatingislands.effects.LeafSpawner;
import com.quatevo.wallpaper.floatingislands.effects.ParticleSystem;
import com.quatevo.wallpaper.floatingislands.effects.WindField;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.floatingislands.objects.CargoShipLarge;
import com.quatevo.wallpaper.floatingislands.objects.CargoShipSmall;
import com.quatevo.wallpaper.floatingislands.objects.Firefly;
import com.quatevo.wallpaper.floatingislands.objects.FloatingShip;
import com.quatevo.wallpaper.floatingislands.objects.FloatingStones;
import com.quatevo.wallpaper.floatingislands.objects.FloodingWater;
import com.quatevo.wallpaper.floatingislands.objects.Fountain;
import com.quatevo.wallpaper.floatingislands.objects.LargeCloudLayer;
import com.quatevo.wallpaper.floatingislands.objects.LargePatrolShip;
import com.quatevo.wallpaper.floatingislands.objects.LeftIsland;
import com.quatevo.wallpaper.floatingislands.objects.MainIsland;
import com.quatevo.wallpaper.floatingislands.objects.MeteorLayer;
import com.quatevo.wallpaper.floatingislands.objects.MiddleBackgroundLayer;
import com.quatevo.wallpaper.floatingislands.objects.PlanetLayer;
import com.quatevo.wallpaper.floatingislands.objects.RightIsland;
import com.quatevo.wallpaper.floatingislands.objects.SkyScene;
import com.quatevo.wallpaper.floatingislands.objects.SmallCloudScene;
import com.quatevo.wallpaper.floatingislands.objects.SmallPatrolShip;
import com.quatevo.wallpaper.floatingislands.objects.SunScene;
import com.quatevo.wallpaper.floatingislands.objects.TreeScene;
import com.quatevo.wallpaper.floatingislands.objects.TreeVariantScene;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FloatingIslandsScene extends SceneBase {
	/**
	 * Cached GL program ids, where -1 marks a slot whose program has not been built yet. Each
	 * get...Program method fills its own fixed index on first use. destroy(true) deletes every
	 * slot and sets it back to -1, so the next getter call builds the program again.
	 */
	private int[] programIds = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
	/**
	 * Held weakly, so getSurfaceView returns null once the view is gone, and callers must allow
	 * for that.
	 */
	private WeakReference viewRef;
	/**
	 * Runs all render tasks in parallel each frame through invokeAll in updateFrame. It is created
	 * only in the constructor and is shut down and set to null by destroy(true).
	 */
	private ExecutorService executor;
	/**
	 * Kept so that objects built after setMatrices get the current matrices; setMatrices also
	 * pushes new matrices to the objects that already exist.
	 */
	private float[] viewMatrix;
	private float[] projectionMatrix;
	/**
	 * Set in setup; it picks the larger cloud, ship, firefly and meteor ranges and a tilt factor
	 * of 1.0 instead of 0.6.
	 */
	private boolean largeScreen;
	/**
	 * Draw list; updateSceneObjects sorts it by depth, and drawFrame draws it in that order.
	 */
	private SpriteList sceneObjects = new SpriteList();
	/**
	 * Lookup cache filled lazily by getSceneObject. removeSceneObject drops single entries from
	 * it, and destroy clears it.
	 */
	private Hashtable sceneObjectsByName = new Hashtable();
	/**
	 * Holds one task for each scene object, plus tasks for the cloud scroll sequences, the firefly
	 * particle system and the meteor spawner.
	 */
	private WallpaperTaskList renderTasks = new WallpaperTaskList();
	/**
	 * Uptime of the last RandomRange reseed; updateFrame reseeds when 10 000 ms have passed since
	 * then.
	 */
	private long lastReseedMillis = 0L;
	/**
	 * Uptime of the last GPS-driven sky refresh, which limits those refreshes to one every 5000
	 * ms.
	 */
	private long lastGpsUpdateMillis = 0L;
	private Display display = null;
	/**
	 * The gyro state applied to the current scene objects; gyroPreference holds the value just
	 * read, and the two are compared to decide on a full rebuild.
	 */
	private boolean gyroEnabled = true;
	private boolean gyroPreference = true;
	/**
	 * Sensor activity and strength as they were at the last full rebuild, so a later change to
	 * either one triggers another rebuild.
	 */
	private boolean lastGyroSupported = false;
	private float lastGyroStrength = 0.0F;
	/**
	 * Preference percentage scaled to a factor, for example 100 gives 1.0 and 50 gives 0.5.
	 */
	private float gyroStrength = 1.0F;
	private String dayTimeMode = "day";
	/**
	 * Starts empty, so the first refreshBackground call always applies backgroundName to the
	 * MiddleBackground object.
	 */
	private String currentBackground = "";
	private String backgroundName = "mountains";
	/**
	 * Each setting below comes as a pair: the plain field holds the value just read, and the
	 * last... field holds what the scene shows now. applyPreferences rebuilds a layer only when
	 * the two differ or a full rebuild happened.
	 */
	private boolean planetEnabled;
	private boolean lastPlanetEnabled = false;
	private boolean rightIslandEnabled;
	private boolean lastRightIslandEnabled = false;
	private boolean leftIslandEnabled;
	private boolean lastLeftIslandEnabled = false;
	private boolean stonesEnabled;
	private boolean lastStonesEnabled = false;
	private String element = "none";
	private String lastElement = "";
	private boolean spaceshipsEnabled;
	private boolean lastSpaceshipsEnabled = false;
	private int shipsSpeed = 4;
	/**
	 * -1 can never equal a read speed, so the speed is pushed to the ships on the next pass.
	 */
	private int lastShipsSpeed = -1;
	private boolean firefliesEnabled;
	private boolean lastFirefliesEnabled = false;
	private boolean meteorsEnabled;
	/**
	 * Starts true while meteorsEnabled starts false, so the first comparison differs whenever the
	 * meteors preference reads false.
	 */
	private boolean lastMeteorsEnabled = true;

	/**
	 * Defaults that stand until applyPreferences reads the real values; meteors start off here.
	 */
	public FloatingIslandsScene() {
		this.planetEnabled = true;
		this.rightIslandEnabled = true;
		this.leftIslandEnabled = true;
		this.stonesEnabled = true;
		this.element = "none";
		this.spaceshipsEnabled = true;
		this.shipsSpeed = 4;
		this.firefliesEnabled = true;
		this.meteorsEnabled = false;
		this.executor = Executors.newCachedThreadPool();
	}

	/**
	 * Increments the static FloatingShip.instanceCount and removes any scene object already named
	 * baseName plus that count, so calling it again after the counter reset replaces the old ship
	 * in the same slot. When add is true it builds a large cargo ship with that number and adds it
	 * to the scene. Otherwise it returns null, and FloatingShip.updateShip receives that null. It
	 * calls getSurfaceView() without a null check, so the view must still exist.
	 */
	private FloatingShip createLargeCargoShip(boolean add, int colorMode) {
		++FloatingShip.instanceCount;
		String name = FloatingShip.baseName + FloatingShip.instanceCount;
		this.removeSceneObjectByName(name);
		CargoShipLarge object = null;
		if(add) {
			object = new CargoShipLarge(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), FloatingShip.instanceCount, colorMode, this.largeScreen, this.gyroEnabled && OrientationSensor.isActive());
			object.setMatrices(this.viewMatrix, this.projectionMatrix);
			this.addSceneObject(object);
		}

		return object;
	}

	/**
	 * Spreads count slots evenly across screenWidth: slot i gets (i + 1) * width / count, passed
	 * to placeSlot together with startX. For 3 slots over 370 this gives about 123.3, 246.7 and
	 * 370. A count of 0 returns at once, which avoids the division by zero.
	 */
	private void distributeSprites(ScrollSequence scroller, int count, float screenWidth, float startX) {
		if(count != 0) {
			float spacing = screenWidth / (float)count;

			for(int i = 0; i < count; ++i) {
				scroller.placeSlot(i, startX, (float)(i + 1) * spacing);
			}

		}
	}

	/**
	 * Same slot naming and replace rule as createLargeCargoShip, but builds a CargoShipSmall.
	 */
	private FloatingShip createSmallCargoShip(boolean add, int colorMode) {
		++FloatingShip.instanceCount;
		String name = FloatingShip.baseName + FloatingShip.instanceCount;
		this.removeSceneObjectByName(name);
		CargoShipSmall object = null;
		if(add) {
			object = new CargoShipSmall(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), FloatingShip.instanceCount, colorMode, this.largeScreen, this.gyroEnabled && OrientationSensor.isActive());
			object.setMatrices(this.viewMatrix, this.projectionMatrix);
			this.addSceneObject(object);
		}

		return object;
	}

	/**
	 * Same slot naming and replace rule as createLargeCargoShip, but builds a LargePatrolShip.
	 */
	private FloatingShip createLargePatrolShip(boolean add, int colorMode) {
		++FloatingShip.instanceCount;
		String name = FloatingShip.baseName + FloatingShip.instanceCount;
		this.removeSceneObjectByName(name);
		LargePatrolShip object = null;
		if(add) {
			object = new LargePatrolShip(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), FloatingShip.instanceCount, colorMode, this.largeScreen, this.gyroEnabled && OrientationSensor.isActive());
			object.setMatrices(this.viewMatrix, this.projectionMatrix);
			this.addSceneObject(object);
		}

		return object;
	}

	/**
	 * Same slot naming and replace rule as createLargeCargoShip, but builds a SmallPatrolShip.
	 */
	private FloatingShip createSmallPatrolShip(boolean add, int colorMode) {
		++FloatingShip.instanceCount;
		String name = FloatingShip.baseName + FloatingShip.instanceCount;
		this.removeSceneObjectByName(name);
		SmallPatrolShip object = null;
		if(add) {
			object = new SmallPatrolShip(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), FloatingShip.instanceCount, colorMode, this.largeScreen, this.gyroEnabled && OrientationSensor.isActive());
			object.setMatrices(this.viewMatrix, this.projectionMatrix);
			this.addSceneObject(object);
		}

		return object;
	}

	/**
	 * Returns null before setup has run, or once the view has been collected.
	 */
	private LeenSurfaceView getSurfaceView() {
		return this.viewRef == null?null:(LeenSurfaceView)this.viewRef.get();
	}

	/**
	 * Runs only when all four solar times exist. The morning span is 1.5 times (sunrise - civil
	 * dawn), split into thirds that start at civil dawn, so SUNRISE ends exactly at sunrise. For
	 * example, civil dawn at 06:00 and sunrise at 06:30 give a 45-minute span: dawn lasts to
	 * 06:15, sunrise to 06:30 and morning to 06:45. On the evening side, DAY ends one third of the
	 * span before sunset and DUSK ends exactly at civil dusk.
	 */
	private void updateSunFromGps() {
		if(LocationThread.getSunrise() != null && LocationThread.getCivilDawn() != null && LocationThread.getCivilDusk() != null && LocationThread.getSunset() != null) {
			long morningSpanMs = Math.round((double)ClockTime.diffMillis(LocationThread.getSunrise(), LocationThread.getCivilDawn()) * 1.5D);
			long eveningSpanMs = Math.round((double)ClockTime.diffMillis(LocationThread.getCivilDusk(), LocationThread.getSunset()) * 1.5D);
			ClockTime dawnStart = new ClockTime(LocationThread.getCivilDawn());
			ClockTime dawnEnd = (new ClockTime(dawnStart)).addMillis(morningSpanMs / 3L);
			ClockTime sunriseEnd = (new ClockTime(dawnEnd)).addMillis(morningSpanMs / 3L);
			ClockTime morningEnd = (new ClockTime(sunriseEnd)).addMillis(morningSpanMs / 3L);
			ClockTime dayEnd = (new ClockTime(LocationThread.getSunset())).addMillis(-eveningSpanMs / 3L);
			ClockTime afternoonEnd = (new ClockTime(dayEnd)).addMillis(eveningSpanMs / 3L);
			ClockTime sunsetEnd = (new ClockTime(afternoonEnd)).addMillis(eveningSpanMs / 3L);
			ClockTime duskEnd = (new ClockTime(sunsetEnd)).addMillis(eveningSpanMs / 3L);
			SkyClock.setSegment(SkyColorKey.DAWN, dawnStart, dawnEnd, true);
			SkyClock.setSegment(SkyColorKey.SUNRISE, dawnEnd, sunriseEnd, true);
			SkyClock.setSegment(SkyColorKey.MORNING, sunriseEnd, morningEnd, true);
			SkyClock.setSegment(SkyColorKey.DAY, morningEnd, dayEnd, true);
			SkyClock.setSegment(SkyColorKey.AFTERNOON, dayEnd, afternoonEnd, true);
			SkyClock.setSegment(SkyColorKey.SUNSET, afternoonEnd, sunsetEnd, true);
			SkyClock.setSegment(SkyColorKey.DUSK, sunsetEnd, duskEnd, true);
			// NIGHT wraps past midnight, from the end of dusk back to civil dawn.
			SkyClock.setSegment(SkyColorKey.NIGHT, duskEnd, dawnStart, true);
			SkyClock.setTime(ClockTime.now());
		}
	}

	// Fireflies only fly from dusk until dawn.
	private void updateFireflyVisibility() {
		// Tests the applied flag, lastFirefliesEnabled, so a preference that has been read but not
		// yet built cannot start particles that have no Firefly objects. It calls start or stop on
		// every check, not only when the sky key changes.
		if(this.lastFirefliesEnabled && (SkyClock.currentKey().equals(SkyColorKey.DUSK) || SkyClock.currentKey().equals(SkyColorKey.NIGHT) || SkyClock.currentKey().equals(SkyColorKey.DAWN))) {
			ParticleSystem.start("fireflies", this);
		} else {
			ParticleSystem.stop("fireflies", this);
		}

	}

	@Override
	protected int getSingleTexProgram(Context context) {
		// Built on first use into slot 0; like every program getter here, it must run on the
		// thread that holds the GL context.
		if(this.programIds[0] == -1) {
			this.programIds[0] = ShaderLoader.createProgram(context, R.raw.single_tex_vs, R.raw.single_tex_fs);
		}

		return this.programIds[0];
	}

	/**
	 * zoomFactor is the object's depth, passed in from drawFrame. Both tilt axes are clamped to
	 * plus or minus 1.3962634 before being handed to WindField.computeForce. The strength is 0.6,
	 * or 1.0 on large screens, times the gyro strength of the last rebuild. For example, a small
	 * screen at 50% gives 0.3.
	 */
	protected Velocity computeCameraOffset(float zoomFactor) {
		Velocity tilt = WindField.getTilt();
		float clampedX = VectorMath.clamp(tilt.x, -1.3962634F, 1.3962634F);
		float clampedY = VectorMath.clamp(tilt.y, -1.3962634F, 1.3962634F);
		float tuningFactor = 0.6F;
		if(this.largeScreen) {
			tuningFactor = 1.0F;
		}

		float effectiveStrength = tuningFactor * this.lastGyroStrength;
		float offsetX = WindField.computeForce(zoomFactor, clampedX, effectiveStrength);
		float offsetY = WindField.computeForce(zoomFactor, clampedY, effectiveStrength);
		return new Velocity(offsetX, offsetY);
	}

	/**
	 * A miss falls back to a search of the list, and only objects that are found are cached. An
	 * object added later under a name that missed before is therefore still found, and the method
	 * returns null when nothing matches.
	 */
	protected Drawable2 getSceneObject(String name) {
		Drawable2 object = null;
		if(!this.sceneObjectsByName.containsKey(name)) {
			object = this.sceneObjects.findByName(name);
			if(object != null) {
				this.sceneObjectsByName.put(name, object);
			}
		} else {
			object = (Drawable2)this.sceneObjectsByName.get(name);
		}

		return object;
	}

	@Override
	protected void applyPreferences(SharedPreferences prefs, boolean force) {
		// Does nothing while the view is gone, because every constructor below needs its context.
		if(this.getSurfaceView() != null) {
			if(this.getSurfaceView() != null) {
				// "auto" builds the segments from four preference times, "gps" takes them from the
				// device location, and any other value picks a single fixed key.
				this.dayTimeMode = prefs.getString("day_time_mode", "day");
				if(this.dayTimeMode.equals("auto")) {
					// Split the dawn-to-day and dusk-to-night spans into thirds for the sky color segments.
					// The two trailing numbers repeat the default hour and minute of each
					// preference.
					ClockTime dawnTime = ClockTime.parse(prefs.getString("dawn_time", "08:00"), 8, 0);
					ClockTime dayTime = ClockTime.parse(prefs.getString("day_time", "10:00"), 10, 0);
					ClockTime duskTime = ClockTime.parse(prefs.getString("dusk_time", "20:00"), 20, 0);
					ClockTime nightTime = ClockTime.parse(prefs.getString("night_time", "22:00"), 22, 0);
					// With the defaults 08:00 and 10:00 and a two-hour span, each third is 40
					// minutes: dawn runs to 08:40, sunrise to 09:20 and morning to 10:00. The
					// 20:00 to 22:00 evening span splits the same way, and NIGHT runs from 22:00
					// back to 08:00.
					long morningSpanMs = ClockTime.diffMillis(dayTime, dawnTime);
					long eveningSpanMs = ClockTime.diffMillis(nightTime, duskTime);
					ClockTime dawnStart = new ClockTime(dawnTime);
					ClockTime dawnEnd = (new ClockTime(dawnTime)).addMillis(morningSpanMs / 3L);
					ClockTime sunriseEnd = (new ClockTime(dawnEnd)).addMillis(morningSpanMs / 3L);
					ClockTime morningEnd = (new ClockTime(sunriseEnd)).addMillis(morningSpanMs / 3L);
					// Unlike the GPS path, DAY here runs right up to the dusk preference time, and
					// the afternoon third starts there.
					ClockTime dayEnd = new ClockTime(duskTime);
					ClockTime afternoonEnd = (new ClockTime(duskTime)).addMillis(eveningSpanMs / 3L);
					ClockTime sunsetEnd = (new ClockTime(afternoonEnd)).addMillis(eveningSpanMs / 3L);
					ClockTime duskEnd = (new ClockTime(sunsetEnd)).addMillis(eveningSpanMs / 3L);
					SkyClock.setSegment(SkyColorKey.DAWN, dawnStart, dawnEnd, true);
					SkyClock.setSegment(SkyColorKey.SUNRISE, dawnEnd, sunriseEnd, true);
					SkyClock.setSegment(SkyColorKey.MORNING, sunriseEnd, morningEnd, true);
					SkyClock.setSegment(SkyColorKey.DAY, morningEnd, dayEnd, true);
					SkyClock.setSegment(SkyColorKey.AFTERNOON, dayEnd, afternoonEnd, true);
					SkyClock.setSegment(SkyColorKey.SUNSET, afternoonEnd, sunsetEnd, true);
					SkyClock.setSegment(SkyColorKey.DUSK, sunsetEnd, duskEnd, true);
					SkyClock.setSegment(SkyColorKey.NIGHT, duskEnd, dawnStart, true);
					SkyClock.setTime(ClockTime.now());
					// Fixed times replace location, so location updates are stopped.
					LocationThread.stopLocating();
				} else if(this.dayTimeMode.equals("gps")) {
					// When there is no fix yet, updateFrame applies the GPS segments later,
					// checking every 5000 ms while locating runs and a fix exists.
					LocationThread.startLocating();
					if(LocationThread.hasFix()) {
						this.updateSunFromGps();
					}
				} else {
					// Each fixed mode turns on a single key; a value that matches none of these
					// four turns on no key here, but location is still stopped.
					if(this.dayTimeMode.equals("sunrise")) {
						SkyClock.setKeyActive(SkyColorKey.SUNRISE, true);
					}

					if(this.dayTimeMode.equals("day")) {
						SkyClock.setKeyActive(SkyColorKey.DAY, true);
					}

					if(this.dayTimeMode.equals("sunset")) {
						SkyClock.setKeyActive(SkyColorKey.SUNSET, true);
					}

					if(this.dayTimeMode.equals("night")) {
						SkyClock.setKeyActive(SkyColorKey.NIGHT, true);
					}

					LocationThread.stopLocating();
				}
			}

			// An unknown wind value leaves the oscillator scale as it was.
			String wind = prefs.getString("wind", "moderate");
			if(wind.equals("light")) {
				Oscillator.setScale(0.2F);
			}

			if(wind.equals("moderate")) {
				Oscillator.setScale(1.0F);
			}

			if(wind.equals("strong")) {
				Oscillator.setScale(3.0F);
			}

			if(wind.equals("storm")) {
				Oscillator.setScale(6.0F);
			}

			this.backgroundName = prefs.getString("background", "mountains");
			this.planetEnabled = prefs.getBoolean("planet", true);
			this.rightIslandEnabled = prefs.getBoolean("right_island", true);
			this.leftIslandEnabled = prefs.getBoolean("left_island", true);
			this.stonesEnabled = prefs.getBoolean("stones", true);
			// The element default here is "tree", while the field starts as "none"; a value other
			// than "tree" or "fountain" adds no element object.
			this.element = prefs.getString("element", "tree");
			this.spaceshipsEnabled = prefs.getBoolean("spaceships", true);
			this.shipsSpeed = prefs.getInt("ships_speed", 4);
			// Fireflies need the tree element, so choosing "fountain" turns them off even when
			// their own preference is on.
			this.firefliesEnabled = prefs.getBoolean("fireflies", true) && this.element.equals("tree");
			this.meteorsEnabled = prefs.getBoolean("meteors", true);
			this.gyroPreference = prefs.getBoolean("useGyro3d", true);
			this.gyroStrength = (float)prefs.getInt("gyro3d_strength", 100) * 0.01F;
			LeenSurfaceView view = this.getSurfaceView();
			if(view != null) {
				// display stays null when the view is gone, which turns tilt off in drawFrame.
				this.display = ((WindowManager)view.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			}

			// Any change to the gyro settings rebuilds the whole scene.
			boolean gyroChanged = force;
			// There are three triggers: the gyro preference was toggled; gyro is on and the
			// sensor's activity has changed since the last rebuild; or gyro is on and the strength
			// changed. For example, a new strength with gyro off causes no rebuild.
			if(!force && (this.gyroEnabled != this.gyroPreference || this.gyroEnabled && this.lastGyroSupported != OrientationSensor.isActive() || this.gyroEnabled && this.lastGyroStrength != this.gyroStrength)) {
				gyroChanged = true;
			}

			if(gyroChanged) {
				// Clears all objects, tasks, scroll sequences and spawners but keeps the programs
				// and the executor. The base layers are then rebuilt, and because gyroChanged is
				// now true, every optional block below rebuilds too.
				this.destroy(false);
				this.gyroEnabled = this.gyroPreference;
				this.lastGyroStrength = this.gyroStrength;
				this.lastGyroSupported = OrientationSensor.isActive();
				SkyScene sky = new SkyScene(this.getSurfaceView(), this.getSingleTexProgram(this.getSurfaceView().getContext()), this.getTwoTexBlendProgram(this.getSurfaceView().getContext()), this.largeScreen);
				sky.setMatrices(this.viewMatrix, this.projectionMatrix);
				this.addSceneObject(sky);
				SunScene sun = new SunScene(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
				sun.setMatrices(this.viewMatrix, this.projectionMatrix);
				this.addSceneObject(sun);
				ScrollSequence.clearAll(this);
				// Removes any leftover objects named Cloud before the new cloud layers are added.
				Iterator cloudIterator = this.getSceneObjects("Cloud").iterator();

				while(cloudIterator.hasNext()) {
					Drawable2 cloud = (Drawable2)cloudIterator.next();
					this.removeSceneObject(cloud);
				}

				ScrollSequence largeClouds;
				ScrollSequence smallClouds;
				ScrollSequence upperClouds;
				// The three sequences have 3, 4 and 5 slots, which match the layer loops below. On
				// a small screen, for example, the small clouds get 4 slots over 240 with spacing
				// 60, placed at 60, 120, 180 and 240 from start -60.
				if(this.largeScreen) {
					largeClouds = ScrollSequence.create("large_clouds", this, 3, 370.0F, -185.0F, 0.0F, 6.0F, 0.002F);
					this.distributeSprites(largeClouds, 3, 370.0F, -185.0F);
					smallClouds = ScrollSequence.create("small_clouds", this, 4, 460.0F, -230.0F, 45.0F, 60.0F, 0.007F);
					this.distributeSprites(smallClouds, 4, 460.0F, -115.0F);
					upperClouds = ScrollSequence.create("small_upper_clouds", this, 5, 460.0F, -230.0F, 35.0F, 45.0F, 0.0055F);
					this.distributeSprites(upperClouds, 5, 460.0F, -115.0F);
				} else {
					largeClouds = ScrollSequence.create("large_clouds", this, 3, 180.0F, -90.0F, -3.0F, 3.0F, 0.001F);
					this.distributeSprites(largeClouds, 3, 180.0F, -90.0F);
					smallClouds = ScrollSequence.create("small_clouds", this, 4, 240.0F, -120.0F, 35.0F, 50.0F, 0.004F);
					this.distributeSprites(smallClouds, 4, 240.0F, -60.0F);
					upperClouds = ScrollSequence.create("small_upper_clouds", this, 5, 460.0F, -230.0F, 25.0F, 35.0F, 0.003F);
					this.distributeSprites(upperClouds, 5, 460.0F, -115.0F);
				}

				// Each sequence gets its own task so that it advances every frame alongside the
				// sprites that read it.
				this.renderTasks.add(new WallpaperTask(largeClouds));
				this.renderTasks.add(new WallpaperTask(smallClouds));
				this.renderTasks.add(new WallpaperTask(upperClouds));

				// The layers find their sequence by the name given here, so it must match the name
				// used in ScrollSequence.create; the indices run from 1 to 3.
				for(int i = 0; i < 3; ++i) {
					LargeCloudLayer cloud = new LargeCloudLayer(this.getSurfaceView(), this, this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, i + 1, "large_clouds");
					cloud.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(cloud);
				}

				for(int i = 0; i < 4; ++i) {
					SmallCloudScene cloud = new SmallCloudScene(this.getSurfaceView(), this, this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, i + 1, "small_clouds");
					cloud.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(cloud);
				}

				// The upper cloud slots use TreeVariantScene objects with indices 5 to 9, read
				// from "small_upper_clouds".
				for(int i = 0; i < 5; ++i) {
					TreeVariantScene cloud = new TreeVariantScene(this.getSurfaceView(), this, this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, i + 5, "small_upper_clouds");
					cloud.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(cloud);
				}

				// This layer uses the hue-color program without opacity; refreshBackground later
				// sets its background name.
				MiddleBackgroundLayer middleBackground = new MiddleBackgroundLayer(this.getSurfaceView(), this.getHueColorProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
				middleBackground.setMatrices(this.viewMatrix, this.projectionMatrix);
				this.addSceneObject(middleBackground);
				// MainIsland has to exist before the element block, which looks it up by name to
				// attach the tree or the fountain.
				MainIsland mainIsland = new MainIsland(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
				mainIsland.setMatrices(this.viewMatrix, this.projectionMatrix);
				this.addSceneObject(mainIsland);
			}

			boolean backgroundChanged;
			// backgroundChanged becomes true only when the planet is rebuilt, and it then forces
			// refreshBackground to refresh the sky, planet and background.
			if(!gyroChanged && this.lastPlanetEnabled == this.planetEnabled) {
				backgroundChanged = false;
			} else {
				this.lastPlanetEnabled = this.planetEnabled;
				this.removeSceneObjectByName("Planet");
				if(this.lastPlanetEnabled) {
					PlanetLayer planet = new PlanetLayer(this.getSurfaceView(), this.getOpacityInvProgram(this.getSurfaceView().getContext()), this.getTriTexBlendOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, 0.5F);
					planet.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(planet);
				}

				backgroundChanged = true;
			}

			// Same pattern as the planet: store the new state first, remove the old object by
			// name, and add a new one only when the layer is enabled.
			if(gyroChanged || this.lastRightIslandEnabled != this.rightIslandEnabled) {
				this.lastRightIslandEnabled = this.rightIslandEnabled;
				this.removeSceneObjectByName("RightIsland");
				if(this.lastRightIslandEnabled) {
					RightIsland rightIsland = new RightIsland(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					rightIsland.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(rightIsland);
				}
			}

			if(gyroChanged || this.lastLeftIslandEnabled != this.leftIslandEnabled) {
				this.lastLeftIslandEnabled = this.leftIslandEnabled;
				this.removeSceneObjectByName("LeftIsland");
				if(this.lastLeftIslandEnabled) {
					LeftIsland leftIsland = new LeftIsland(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					leftIsland.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(leftIsland);
				}
			}

			if(gyroChanged || this.lastStonesEnabled != this.stonesEnabled) {
				this.lastStonesEnabled = this.stonesEnabled;
				this.removeSceneObjectByName("FloatingStones");
				if(this.lastStonesEnabled) {
					FloatingStones stones = new FloatingStones(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					stones.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(stones);
				}
			}

			if(gyroChanged || !this.lastElement.equals(this.element)) {
				// Removes the objects of the element in use before the switch, which is why
				// lastElement is read before it is overwritten. After a full rebuild these
				// removals find nothing and return false.
				if(this.lastElement.equals("fountain")) {
					this.removeSceneObjectByName("Fountain");
					this.removeSceneObjectByName("FloodingWater");
				}

				if(this.lastElement.equals("tree")) {
					this.removeSceneObjectByName("Tree");
				}

				this.lastElement = this.element;
				Fountain fountain;
				if(this.lastElement.equals("fountain")) {
					fountain = new Fountain(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					fountain.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(fountain);
					FloodingWater floodingWater = new FloodingWater(this.getSurfaceView(), this.getFloodingWaterProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					floodingWater.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(floodingWater);
					// Links the fountain to its water, and the island to the fountain when the
					// island exists.
					fountain.attachWater(floodingWater);
					MainIsland fountainIsland = (MainIsland)this.getSceneObject("MainIsland");
					if(fountainIsland != null) {
						fountainIsland.setFountain(fountain);
					}
				}

				if(this.lastElement.equals("tree")) {
					TreeScene tree = new TreeScene(this.getSurfaceView(), this.getHueColorOpacityProgram(this.getSurfaceView().getContext()), this.largeScreen, this.gyroEnabled && OrientationSensor.isActive(), this.lastGyroStrength);
					tree.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(tree);
					MainIsland treeIsland = (MainIsland)this.getSceneObject("MainIsland");
					if(treeIsland != null) {
						treeIsland.setTree(tree);
					}
				}
			}

			if(gyroChanged || this.lastSpaceshipsEnabled != this.spaceshipsEnabled) {
				this.lastSpaceshipsEnabled = this.spaceshipsEnabled;
				boolean shipsVisible = this.lastSpaceshipsEnabled;
				// Resets the counter so the ten ships below take names baseName1 to baseName10 and
				// replace any earlier set slot by slot.
				FloatingShip.instanceCount = 0;
				// New ships start at the base speed, so the chosen speed is pushed to them below.
				this.lastShipsSpeed = -1;
				// Flight ranges and speeds depend on screen size and whether tilt parallax is active.
				float largeShipSpeed;
				float middleShipMaxY;
				float smallShipSpeed;
				float patrolShipSpeed;
				float smallShipMaxY;
				float smallShipMaxX;
				float smallShipMinX;
				float largeShipMinY;
				float cargoShipSpeed;
				float largeShipSlowSpeed;
				float largeShipMaxX;
				float largeShipMinX;
				float middleShipMinY;
				float middleShipMaxX;
				float largeShipMaxY;
				float middleShipMinX;
				float smallShipSecondarySpeed;
				if(this.largeScreen) {
					if(this.gyroEnabled && OrientationSensor.isActive()) {
						largeShipSpeed = 0.001F;
						middleShipMaxY = 24.0F;
						smallShipSpeed = 0.0043F;
						patrolShipSpeed = 0.013F;
						smallShipMaxY = 3.0F;
						smallShipMaxX = 16.0F;
						smallShipMinX = -16.0F;
						largeShipMinY = 35.0F;
						cargoShipSpeed = 0.0015F;
						largeShipSlowSpeed = 0.001F;
						largeShipMaxX = 200.0F;
						largeShipMinX = -200.0F;
						middleShipMinY = 16.0F;
						middleShipMaxX = 90.0F;
						largeShipMaxY = 55.0F;
						middleShipMinX = -90.0F;
						smallShipSecondarySpeed = 0.0029F;
					} else {
						largeShipSpeed = 0.001F;
						middleShipMaxY = 24.0F;
						smallShipSpeed = 0.0043F;
						patrolShipSpeed = 0.013F;
						smallShipMaxY = 3.0F;
						smallShipMaxX = 16.0F;
						smallShipMinX = -16.0F;
						largeShipMinY = 35.0F;
						cargoShipSpeed = 0.0015F;
						largeShipSlowSpeed = 0.001F;
						largeShipMaxX = 140.0F;
						largeShipMinX = -140.0F;
						middleShipMinY = 16.0F;
						middleShipMaxX = 75.0F;
						largeShipMaxY = 55.0F;
						middleShipMinX = -75.0F;
						smallShipSecondarySpeed = 0.0029F;
					}
				} else if(this.gyroEnabled && OrientationSensor.isActive()) {
					largeShipSpeed = 7.0E-4F;
					middleShipMaxY = 22.0F;
					smallShipSpeed = 0.003F;
					patrolShipSpeed = 0.009F;
					smallShipMaxY = 2.0F;
					smallShipMaxX = 8.0F;
					smallShipMinX = -8.0F;
					largeShipMinY = 7.0F;
					cargoShipSpeed = 0.001F;
					largeShipSlowSpeed = 9.0E-4F;
					largeShipMaxX = 100.0F;
					largeShipMinX = -100.0F;
					middleShipMinY = 1.5F;
					middleShipMaxX = 38.0F;
					largeShipMaxY = 50.0F;
					middleShipMinX = -38.0F;
					smallShipSecondarySpeed = 0.002F;
				} else {
					largeShipSpeed = 7.0E-4F;
					middleShipMaxY = 17.0F;
					smallShipSpeed = 0.003F;
					patrolShipSpeed = 0.009F;
					smallShipMaxY = 2.0F;
					smallShipMaxX = 7.0F;
					smallShipMinX = -7.0F;
					largeShipMinY = 7.0F;
					cargoShipSpeed = 0.001F;
					largeShipSlowSpeed = 9.0E-4F;
					largeShipMaxX = 50.0F;
					largeShipMinX = -50.0F;
					middleShipMinY = 1.5F;
					middleShipMaxX = 28.0F;
					largeShipMaxY = 45.0F;
					middleShipMinX = -28.0F;
					smallShipSecondarySpeed = 0.002F;
				}

				// Creates ten ships: three large cargo ships in the large range, two small cargo
				// ships and three large patrol ships in the middle range, and two small patrol
				// ships between y -2 and smallShipMaxY. When ships are off, each call only removes
				// the old ship in its slot and passes null to updateShip.
				FloatingShip.updateShip(this.createLargeCargoShip(shipsVisible, RandomRange.between(1, 3)), largeShipMinX, largeShipMaxX, largeShipMinY, largeShipMaxY, largeShipSpeed, 0.0F, false);
				FloatingShip.updateShip(this.createLargeCargoShip(shipsVisible, RandomRange.between(1, 3)), largeShipMinX, largeShipMaxX, largeShipMinY, largeShipMaxY, largeShipSpeed, 0.0F, true);
				FloatingShip.updateShip(this.createLargeCargoShip(shipsVisible, RandomRange.between(1, 3)), largeShipMinX, largeShipMaxX, largeShipMinY, largeShipMaxY, largeShipSlowSpeed, 0.0F, false);
				FloatingShip.updateShip(this.createSmallCargoShip(shipsVisible, RandomRange.between(1, 3)), middleShipMinX, middleShipMaxX, middleShipMinY, middleShipMaxY, cargoShipSpeed, 0.0F, false);
				FloatingShip.updateShip(this.createSmallCargoShip(shipsVisible, RandomRange.between(1, 3)), middleShipMinX, middleShipMaxX, middleShipMinY, middleShipMaxY, cargoShipSpeed, 0.0F, true);
				FloatingShip.updateShip(this.createLargePatrolShip(shipsVisible, RandomRange.between(1, 3)), middleShipMinX, middleShipMaxX, middleShipMinY, middleShipMaxY, patrolShipSpeed, 0.0F, false);
				FloatingShip.updateShip(this.createLargePatrolShip(shipsVisible, RandomRange.between(1, 3)), middleShipMinX, middleShipMaxX, middleShipMinY, middleShipMaxY, patrolShipSpeed, 0.0F, true);
				FloatingShip.updateShip(this.createLargePatrolShip(shipsVisible, RandomRange.between(1, 3)), middleShipMinX, middleShipMaxX, middleShipMinY, middleShipMaxY, patrolShipSpeed, 0.0F, true);
				FloatingShip.updateShip(this.createSmallPatrolShip(shipsVisible, RandomRange.between(1, 3)), smallShipMinX, smallShipMaxX, -2.0F, smallShipMaxY, smallShipSpeed, smallShipSecondarySpeed, false);
				FloatingShip.updateShip(this.createSmallPatrolShip(shipsVisible, RandomRange.between(1, 3)), smallShipMinX, smallShipMaxX, -2.0F, smallShipMaxY, smallShipSpeed, smallShipSecondarySpeed, true);
				// Leaves the counter at 0 while no ships exist.
				if(!shipsVisible) {
					FloatingShip.instanceCount = 0;
				}
			}

			// Runs only while ships are shown. A speed changed while ships are hidden is still
			// applied later, because re-enabling them sets lastShipsSpeed to -1.
			if(this.lastSpaceshipsEnabled && this.lastShipsSpeed != this.shipsSpeed) {
				this.lastShipsSpeed = this.shipsSpeed;
				Iterator shipIterator = this.getSceneObjects(FloatingShip.baseName).iterator();

				while(shipIterator.hasNext()) {
					Drawable2 ship = (Drawable2)shipIterator.next();
					((FloatingShip)ship).setProgress((float)this.lastShipsSpeed / 4.0F);
				}
			}

			if(gyroChanged || this.lastFirefliesEnabled != this.firefliesEnabled) {
				this.lastFirefliesEnabled = this.firefliesEnabled;
				// Tears down the old task, the particle system and every Firefly object before any
				// rebuild, so no listener is left pointing at a removed object.
				this.renderTasks.removeByName("fireflies");
				ParticleSystem.destroy("fireflies", this);
				Iterator fireflyIterator = this.getSceneObjects("Firefly").iterator();

				while(fireflyIterator.hasNext()) {
					Drawable2 firefly = (Drawable2)fireflyIterator.next();
					this.removeSceneObject(firefly);
				}

				this.lastFirefliesEnabled = this.firefliesEnabled;
				if(this.lastFirefliesEnabled) {
					Bounds bounds;
					if(this.largeScreen) {
						bounds = new Bounds(-9.0F, 7.0F, 9.0F, -1.0F);
					} else {
						bounds = new Bounds(-4.0F, 2.5F, 4.0F, -2.4F);
					}

					// The "large" count is used on both screen sizes; only the bounds differ.
					int fireflyCount = ParticleSystem.countForSize("large");
					ParticleSystem fireflySystem = ParticleSystem.create("fireflies", this, bounds, -16.0F, -14.0F, fireflyCount, 3.0E-4F, 3000);
					// The system gets its own task so the particles move every frame, and each
					// Firefly then reads its particle through the listener added below.
					this.renderTasks.add(new WallpaperTask(fireflySystem));

					// Each firefly is registered as the listener for its own index, and its depth
					// of -14 matches the size given to ParticleSystem.create.
					for(int i = 0; i < fireflyCount; ++i) {
						Firefly particle = new Firefly(this.getSurfaceView(), this, this.getFireflyProgram(this.getSurfaceView().getContext()), this.largeScreen, i, "fireflies");
						particle.setDepth(-14.0F);
						particle.setMatrices(this.viewMatrix, this.projectionMatrix);
						ParticleSystem.addListener("fireflies", this, i, particle);
						this.addSceneObject(particle);
					}
				}
			}

			if(gyroChanged || this.lastMeteorsEnabled != this.meteorsEnabled) {
				this.lastMeteorsEnabled = this.meteorsEnabled;
				// The old spawner, its task and the Meteor layer are always removed first, and
				// they are recreated only when meteors are enabled.
				LeafSpawner.destroy("meteors", this);
				this.renderTasks.removeByName("meteors");
				this.removeSceneObjectByName("Meteor");
				if(this.lastMeteorsEnabled) {
					Bounds meteorBounds;
					if(this.largeScreen) {
						meteorBounds = new Bounds(-100.0F, 100.0F, 100.0F, -60.0F);
					} else {
						meteorBounds = new Bounds(-60.0F, 100.0F, 60.0F, -100.0F);
					}

					// Large screens spawn at rate 0.08 with interval 5000, small screens at 0.05
					// with interval 3000.
					float meteorRate = this.largeScreen?0.08F:0.05F;
					int meteorInterval = this.largeScreen?5000:3000;
					LeafSpawner meteorSpawner = LeafSpawner.create("meteors", this, meteorBounds, 5, meteorRate, 2, meteorInterval);
					this.renderTasks.add(new WallpaperTask(meteorSpawner));
					// The layer finds the spawner by the name "meteors", so the two names must
					// match.
					MeteorLayer meteorLayer = new MeteorLayer(this.getSurfaceView(), this, this.getMultiTexProgram(this.getSurfaceView().getContext()), this.largeScreen, "meteors", "Sky/Meteors/meteor", 2);
					meteorLayer.setMatrices(this.viewMatrix, this.projectionMatrix);
					this.addSceneObject(meteorLayer);
					LeafSpawner.start("meteors", this);
				}
			}

			// Sorts once, after all additions, so drawFrame draws by depth. refreshBackground then
			// uses the Sky, MiddleBackground and Sun objects without null checks, so they must
			// come from an earlier full rebuild.
			this.updateSceneObjects();
			this.refreshBackground(backgroundChanged);
		}
	}

	/**
	 * The object has to be a FrameSink, or the cast throws. Adding does not sort the list, so
	 * callers run updateSceneObjects afterwards.
	 */
	protected void addSceneObject(Drawable2 object) {
		this.sceneObjects.add(object);
		this.renderTasks.add(new WallpaperTask((FrameSink)object));
	}

	@Override
	protected void setup(LeenSurfaceView view, boolean largeScreen) {
		this.largeScreen = largeScreen;
		// Clears the old weak reference before replacing it with the new view.
		if(this.viewRef != null) {
			this.viewRef.clear();
		}

		this.viewRef = new WeakReference(view);
		// Sets the base palette: DAWN and NIGHT share one color, SUNRISE and MORNING share one,
		// DAY and AFTERNOON are white, and SUNSET and DUSK share one.
		SkyClock.setColor(SkyColorKey.DAWN, new float[]{0.439F, 0.635F, 0.878F});
		SkyClock.setColor(SkyColorKey.SUNRISE, new float[]{1.0F, 0.914F, 0.655F});
		SkyClock.setColor(SkyColorKey.MORNING, new float[]{1.0F, 0.914F, 0.655F});
		SkyClock.setColor(SkyColorKey.DAY, new float[]{1.0F, 1.0F, 1.0F});
		SkyClock.setColor(SkyColorKey.AFTERNOON, new float[]{1.0F, 1.0F, 1.0F});
		SkyClock.setColor(SkyColorKey.SUNSET, new float[]{0.996F, 0.737F, 0.486F});
		SkyClock.setColor(SkyColorKey.DUSK, new float[]{0.996F, 0.737F, 0.486F});
		SkyClock.setColor(SkyColorKey.NIGHT, new float[]{0.439F, 0.635F, 0.878F});
		// DAY is the starting key until applyPreferences chooses a mode.
		SkyClock.setKeyActive(SkyColorKey.DAY, true);
		SkyClock.update(0L);
		Oscillator.tick();
	}

	@Override
	protected void destroy(boolean releaseContext) {
		// Resets each object before the list is cleared, so each object gets reset before the
		// scene drops it.
		if(this.isReady()) {
			this.renderTasks.clear();
			Iterator iterator = this.sceneObjects.iterator();

			while(iterator.hasNext()) {
				Drawable2 object = (Drawable2)iterator.next();
				if(object != null) {
					object.reset();
				}
			}

			this.sceneObjects.clear();
			this.sceneObjectsByName.clear();
			ScrollSequence.clearAll(this);
			LeafSpawner.clearAll(this);
			// Only a context release deletes the GL programs and stops the executor;
			// destroy(false) keeps both so the scene can be rebuilt at once.
			if(releaseContext) {
				if(this.executor != null) {
					this.executor.shutdown();
					this.executor = null;
				}

				for(int i = 0; i < this.programIds.length; ++i) {
					GLES20.glDeleteProgram(this.programIds[i]);
					this.programIds[i] = -1;
				}
			}

		}
	}

	@Override
	protected void setMatrices(float[] view, float[] proj) {
		// Stored for objects created later, and pushed to the ones that already exist.
		this.viewMatrix = view;
		this.projectionMatrix = proj;
		Iterator iterator = this.sceneObjects.iterator();

		while(iterator.hasNext()) {
			Drawable2 object = (Drawable2)iterator.next();
			if(object != null) {
				object.setMatrices(view, proj);
			}
		}

	}

	@Override
	public boolean drawFrame() {
		boolean result = true;
		// Returns false, and draws nothing, while any object is not yet ready.
		if(this.isReady() && this.sceneObjects.allReady()) {
			// Runs every task to completion before anything is drawn, so each object draws from
			// state that is already advanced.
			this.updateFrame();
			// Tilt also needs display, which only applyPreferences sets.
			boolean tiltActive = this.gyroEnabled && OrientationSensor.isActive() && this.display != null;
			Iterator iterator = this.sceneObjects.iterator();

			while(iterator.hasNext()) {
				Drawable2 object = (Drawable2)iterator.next();
				if(object != null && object.isEnabled()) {
					// Only LayoutScene objects are shifted, each by an offset computed from its
					// own depth.
					if(tiltActive && object instanceof LayoutScene) {
						float depth = object.getDepth();
						Velocity motion = this.computeCameraOffset(depth);
						((LayoutScene)object).translate(motion.x, motion.y);
					}

					object.draw();
				}
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	protected int getMultiTexProgram(Context context) {
		// Slot 1; used by the meteor layer.
		if(this.programIds[1] == -1) {
			this.programIds[1] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.multi_tex_fs);
		}

		return this.programIds[1];
	}

	/**
	 * Returns a list of all objects with the given name, which callers iterate while removing
	 * items from sceneObjects.
	 */
	protected ArrayList getSceneObjects(String name) {
		return this.sceneObjects.filterByName(name);
	}

	protected void refreshBackground(boolean force) {
		// The sky and planet refresh only on force or a sky clock change, while the Sun gets
		// setName(null) on every call.
		if(force || SkyClock.hasChanged()) {
			this.getSceneObject("Sky").setName(null);
			Drawable2 planet = this.getSceneObject("Planet");
			if(planet != null) {
				planet.setName(null);
			}
		}

		// For example, switching the background preference updates MiddleBackground on the next
		// call, even without force.
		if(force || !this.currentBackground.equals(this.backgroundName)) {
			this.currentBackground = this.backgroundName;
			this.getSceneObject("MiddleBackground").setName(this.currentBackground);
		}

		this.getSceneObject("Sun").setName(null);
		this.updateFireflyVisibility();
	}

	protected boolean isReady() {
		// Checks only that the list exists.
		return this.sceneObjects != null;
	}

	protected boolean removeSceneObject(Drawable2 object) {
		boolean result;
		if(object == null) {
			result = false;
		} else {
			// The cache entry is dropped even when the object was not in the list. The task
			// removal and reset happen only on an actual removal, so an object is never reset
			// twice by this method.
			result = this.sceneObjects.remove(object);
			this.sceneObjectsByName.remove(object.getName());
			if(result) {
				this.renderTasks.removeTarget((FrameSink)object);
				object.reset();
			}
		}

		return result;
	}

	protected int getHueColorProgram(Context context) {
		// Slot 3; used by MiddleBackgroundLayer.
		if(this.programIds[3] == -1) {
			this.programIds[3] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_fs);
		}

		return this.programIds[3];
	}

	protected void updateFrame() {
		Oscillator.tick();
		// Uptime is used, not wall-clock time, so changing the clock does not affect the 10-second
		// and 5-second intervals below.
		long currentTimeMs = SystemClock.uptimeMillis();
		if(currentTimeMs - this.lastReseedMillis >= 10000L) {
			RandomRange.reseed();
			this.lastReseedMillis = currentTimeMs;
		}

		// At most once every 5000 ms while locating with a fix. Missing sunrise or dawn times
		// select NIGHT, missing sunset or dusk times select DAY, and otherwise the full segments
		// are built.
		if(LocationThread.isRunning() && LocationThread.hasFix() && currentTimeMs - this.lastGpsUpdateMillis >= 5000L) {
			if(LocationThread.getSunrise() != null && LocationThread.getCivilDawn() != null) {
				if(LocationThread.getSunset() != null && LocationThread.getCivilDusk() != null) {
					this.updateSunFromGps();
				} else {
					SkyClock.setKeyActive(SkyColorKey.DAY, true);
				}
			} else {
				SkyClock.setKeyActive(SkyColorKey.NIGHT, true);
			}

			PreferenceManager.getDefaultSharedPreferences(this.getSurfaceView().getContext());
			// Not forced, so the sky and planet refresh only if SkyClock reports a change.
			this.refreshBackground(false);
			this.lastGpsUpdateMillis = currentTimeMs;
		}

		// A change in the sky key turns fireflies on or off right away.
		boolean skyChanged = SkyClock.update(0L);
		if(skyChanged) {
			this.updateFireflyVisibility();
		}

		WallpaperTask task;
		// The loop's update clause sets the frame time after the body, so every task gets both the
		// sky flag and the current time before invokeAll.
		for(Iterator iterator = this.renderTasks.iterator(); iterator.hasNext(); task.setFrameTime(currentTimeMs)) {
			task = (WallpaperTask)iterator.next();
			task.setSkyChanged(skyChanged);
		}

		try {
			// invokeAll blocks until every task is done. If the thread is interrupted, unfinished
			// tasks are cancelled and the frame goes on to draw.
			this.executor.invokeAll(this.renderTasks);
		} catch (InterruptedException ignored) {
		}

	}

	protected boolean removeSceneObjectByName(String name) {
		Drawable2 object = this.getSceneObject(name);
		// Returns false when no object has that name.
		return object == null?false:this.removeSceneObject(object);
	}

	protected int getHueColorOpacityProgram(Context context) {
		// Slot 4; shared by most layers, the clouds and the ships.
		if(this.programIds[4] == -1) {
			this.programIds[4] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.multi_tex_hue_color_opacity_fs);
		}

		return this.programIds[4];
	}

	public void updateSceneObjects() {
		// Holds the list's monitor while sorting.
		synchronized(this.sceneObjects) {
			this.sceneObjects.sortByDepth();
		}
	}

	protected int getTwoTexBlendProgram(Context context) {
		// Slot 5; the second program given to SkyScene.
		if(this.programIds[5] == -1) {
			this.programIds[5] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.two_tex_blend_fs);
		}

		return this.programIds[5];
	}

	protected int getFireflyProgram(Context context) {
		// Slot 6; used only by Firefly objects.
		if(this.programIds[6] == -1) {
			this.programIds[6] = ShaderLoader.createProgram(context, R.raw.single_tex_vs, R.raw.firefly_fs);
		}

		return this.programIds[6];
	}

	protected int getFloodingWaterProgram(Context context) {
		// Slot 7; used only by FloodingWater.
		if(this.programIds[7] == -1) {
			this.programIds[7] = ShaderLoader.createProgram(context, R.raw.single_tex_vs, R.raw.flooding_water_fs);
		}

		return this.programIds[7];
	}

	protected int getTriTexBlendOpacityProgram(Context context) {
		// Slot 8; the second program given to PlanetLayer.
		if(this.programIds[8] == -1) {
			this.programIds[8] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.tri_tex_blend_opacity_fs);
		}

		return this.programIds[8];
	}

	protected int getOpacityInvProgram(Context context) {
		// Slot 9; the first program given to PlanetLayer.
		if(this.programIds[9] == -1) {
			this.programIds[9] = ShaderLoader.createProgram(context, R.raw.multi_tex_vs, R.raw.multi_tex_opacity_fs_inv);
		}

		return this.programIds[9];
	}
}
