/*
 * Builds the Floating Islands scene through WallpaperHost and checks texture loading, depth order,
 * matrices, animation, sensor tilt, and how settings change the scene's objects. build() creates a
 * host, sizes the surface, grants the licence and takes the FloatingIslandsScene from the
 * renderer's sceneState field; show() waits for textures, makes the engine visible and draws. Most
 * checks read private state by reflection through peek and setStatic and compare snapshots of quad
 * model matrices taken before and after frames. apply() writes one preference and hands the
 * preferences straight to the scene, without the visibility cycle the engine needs.
 */
package com.quatevo.wallpaper.floatingislands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.input.OrientationSensor;
import com.quatevo.leengl.solar.ClockTime;
import com.quatevo.leengl.solar.LocationThread;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Drawable2;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.TextureManager;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.objects.FloatingShip;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	private WallpaperHost host;
	private FloatingIslandsScene scene;

	/**
	 * Reads a private field declared on type; owner is null for a static field.
	 */
	private static Object peek(Object owner, Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private void build() throws Exception {
		build(false);
	}

	private void build(boolean preview) throws Exception {
		host = new WallpaperHost(preview);
		host.surfaceCreated(1080, 1920);
		host.allowAfterRefusals();
		// The host's renderer is read as a FloatingRenderer, whose sceneState field holds the
		// scene it built.
		scene = (FloatingIslandsScene)peek(host.renderer, FloatingRenderer.class, "sceneState");
	}

	@After
	public void releaseSensor() {
		// Releases the OrientationSensor after every test, so the next test starts without its
		// registration.
		OrientationSensor.release();
	}

	private void awaitTextures() throws Exception {
		// settle(20) sleeps 20 ms once, so 250 rounds wait about 5 s before giving up, after which
		// the caller's assertions fail.
		for(int i = 0; i < 250 && !ready(); i++) host.settle(20);
	}

	private boolean ready() {
		// An empty object list counts as ready.
		for(Object object : scene.getSceneObjects("")) {
			if(!((Drawable2)object).isReady()) return false;
		}
		return true;
	}

	private SharedPreferences apply(String key, Object value) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.service);
		SharedPreferences.Editor editor = prefs.edit();
		if(value instanceof Integer) editor.putInt(key, (Integer)value);
		else if(value instanceof Boolean) editor.putBoolean(key, (Boolean)value);
		else editor.putString(key, (String)value);
		editor.commit();
		// The preference is committed and then passed to the scene directly, so the change takes
		// effect without any visibility change.
		scene.applyPreferences(prefs, false);
		return prefs;
	}

	/** Model matrices of every quad of the scene's layers, by layer and quad name. */
	private Map<String, float[]> models() {
		Map<String, float[]> models = new HashMap<>();
		for(Object object : scene.getSceneObjects("")) {
			LayoutScene layer = (LayoutScene)object;
			for(int i = 0; i < layer.getQuadCount(); i++) {
				// The matrix is cloned so later frames cannot change the snapshot; each key is the
				// layer name, a slash and the quad name.
				models.put(layer.getName() + "/" + layer.getQuadNameAt(i), layer.getQuad(layer.getQuadNameAt(i)).getModelMatrix().clone());
			}
		}
		return models;
	}

	/** The quads of before that have moved since. */
	private Set<String> moved(Map<String, float[]> before) {
		Map<String, float[]> now = models();
		Set<String> moved = new HashSet<>();
		for(String quad : before.keySet()) {
			// A quad gone from the scene compares against null and counts as moved.
			if(!Arrays.equals(before.get(quad), now.get(quad))) moved.add(quad);
		}
		return moved;
	}

	/** Draws a frame that does not move the clock and returns the quads it left in place (a cloud waiting at its entry edge respawns at a new height every frame). */
	private Map<String, float[]> stillQuads() throws Exception {
		Map<String, float[]> before = models();
		host.frame(0);
		// removeAll on the key set also drops those entries from the map.
		before.keySet().removeAll(moved(before));
		return before;
	}

	/** Once the textures are in, shows the wallpaper, opens the gate after the check that sets off, and draws a frame. */
	private void show() throws Exception {
		awaitTextures();
		host.engine.onVisibilityChanged(true);
		host.allowAfterRefusals();
		host.frame(33);
	}

	private static void setStatic(Class type, String name, Object value) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	/** The scene the renderer builds (again, on turning to landscape) draws only once the GL thread has uploaded its textures. */
	@Test
	public void sceneBecomesReadyOnceTexturesLoad() throws Exception {
		build();
		host.renderer.onSurfaceChanged(null, 1920, 1080);
		assertFalse(ready());
		assertFalse(scene.drawFrame());
		awaitTextures();
		assertTrue(ready());
		assertTrue(scene.drawFrame());
	}

	/** Whether the GL thread has uploaded any texture of the scene's quads. */
	private boolean anyTextureUploaded() throws Exception {
		for(Object object : scene.getSceneObjects("")) {
			LayoutScene layer = (LayoutScene)object;
			for(int i = 0; i < layer.getQuadCount(); i++) {
				for(Object id : (List)peek(layer.getQuad(layer.getQuadNameAt(i)), BaseSprite.class, "textureIds")) {
					// A texture id of 0 is OpenGL's name for no texture, so any other id means an
					// upload took place.
					if((Integer)id != 0) return true;
				}
			}
		}
		return false;
	}

	/** While other textures hold the whole load budget, turning the screen frees the old scene's textures but loads none of the new one's; they load once the held bytes are freed. */
	@Test
	public void texturesWaitForRoomInTheLoadBudget() throws Exception {
		build();
		awaitTextures();
		Field counted = TextureManager.class.getDeclaredField("loadedBytes");
		counted.setAccessible(true);
		// loadedBytes is changed inside TextureManager's own lock, and notifyAll on the same lock
		// later wakes whatever waits on it.
		Object lock = peek(null, TextureManager.class, "lock");
		synchronized(lock) {
			// Adding 5242880 to the count makes the budget look full.
			counted.setInt(null, counted.getInt(null) + 5242880);
		}
		host.renderer.onSurfaceChanged(null, 1920, 1080);
		// 500 ms of settling gives the loads time to start, if they could.
		host.settle(500);
		assertFalse(anyTextureUploaded());
		synchronized(lock) {
			counted.setInt(null, counted.getInt(null) - 5242880);
			// notifyAll needs the lock held, and it wakes the loads waiting for room.
			lock.notifyAll();
		}
		awaitTextures();
		assertTrue(ready());
	}

	/** Switching the fixed time of day reloads the sky with the new key's texture, and frames keep it. */
	@Test
	public void skyFollowsTimeOfDaySetting() throws Exception {
		build();
		awaitTextures();
		apply("day_time_mode", "night");
		awaitTextures();
		// Three more frames check that drawing keeps the night texture rather than switching back.
		for(int i = 0; i < 3; i++) scene.drawFrame();
		String[] textures = (String[])peek(((LayoutScene)scene.getSceneObject("Sky")).getQuad("main"), BaseSprite.class, "textures");
		assertEquals("Sky/sky_night.pkm", textures[0]);
	}

	/** Objects are drawn far to near: the list is sorted by depth, Sky before MiddleBackground before MainIsland. */
	@Test
	public void objectsAreInDepthOrder() throws Exception {
		build();
		ArrayList objects = scene.getSceneObjects("");
		// Neighbours may share a depth, but no object may come after one of greater depth.
		for(int i = 1; i < objects.size(); i++) {
			assertTrue(((Drawable2)objects.get(i - 1)).getDepth() <= ((Drawable2)objects.get(i)).getDepth());
		}
		assertTrue(objects.indexOf(scene.getSceneObject("Sky")) < objects.indexOf(scene.getSceneObject("MiddleBackground")));
		assertTrue(objects.indexOf(scene.getSceneObject("MiddleBackground")) < objects.indexOf(scene.getSceneObject("MainIsland")));
	}

	/** A scene quad draws with projection x view x model, the renderer's matrices handed on uncrossed. */
	@Test
	public void quadDrawsWithProjectionViewModel() throws Exception {
		build();
		show();
		// Offset 0.25 with step 0.25 puts the camera at −1, so the view matrix is moved and a
		// product in the wrong order would differ.
		host.engine.onOffsetsChanged(0.25F, 0, 0.25F, 0, 0, 0);
		host.frame(33);
		LayoutScene island = (LayoutScene)scene.getSceneObject("MainIsland");
		BaseSprite quad = island.getQuad(island.getQuadNameAt(0));
		float[] view = (float[])peek(host.renderer, LeenRenderer.class, "viewMatrix");
		float[] projection = (float[])peek(host.renderer, LeenRenderer.class, "projectionMatrix");
		assertEquals(-1.0F, (Float)peek(host.renderer, LeenRenderer.class, "cameraPos"), 1e-6F);
		float[] viewModel = new float[16];
		float[] expected = new float[16];
		// Android's Matrix multiplies left by right, so the expected value is projection × (view ×
		// model).
		Matrix.multiplyMM(viewModel, 0, view, 0, quad.getModelMatrix(), 0);
		Matrix.multiplyMM(expected, 0, projection, 0, viewModel, 0);
		assertArrayEquals(expected, (float[])peek(quad, BaseSprite.class, "mvpMatrix"), 1e-5F);
	}

	/** Element fountain swaps the tree and its fireflies for Fountain and FloodingWater. */
	@Test
	public void elementFountainReplacesTree() throws Exception {
		build();
		assertNotNull(scene.getSceneObject("Tree"));
		assertNotNull(scene.getSceneObject("firefliesFirefly1"));
		apply("element", "fountain");
		assertNotNull(scene.getSceneObject("Fountain"));
		assertNotNull(scene.getSceneObject("FloodingWater"));
		assertNull(scene.getSceneObject("Tree"));
		for(int i = 1; i <= 13; i++) assertNull(scene.getSceneObject("firefliesFirefly" + i));
	}

	/** Over a second of frames the clouds and the ships move and the tree's branches sway. */
	@Test
	public void sceneAnimates() throws Exception {
		build();
		show();
		// Clouds waiting at their entry edge are left out, so their respawn on every frame cannot
		// make the cloud check pass.
		Map<String, float[]> still = stillQuads();
		// 30 frames of 33 ms move the clock about one second.
		for(int i = 0; i < 30; i++) host.frame(33);
		Set<String> moved = moved(still);
		assertTrue(moved.stream().anyMatch(quad -> quad.contains("Cloud")));
		assertTrue(moved.stream().anyMatch(quad -> quad.startsWith("SpaceShip")));
		// a sway turns a branch, which changes more than the translation column (all the island's bobbing changes)
		Map<String, float[]> now = models();
		// Android's 4x4 matrices are column-major, so the first 12 floats hold the rotation and
		// scale columns and leave out the translation in elements 12 to 14.
		assertTrue(moved.stream().anyMatch(quad -> quad.startsWith("Tree/") && !Arrays.equals(Arrays.copyOf(still.get(quad), 12), Arrays.copyOf(now.get(quad), 12))));
	}

	/** With a gyroscope the service starts the rotation sensor; its event tilts the layers in a frame that does not move the clock, none move without it. */
	@Test
	public void rotationEventTiltsLayers() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The gyroscope feature and both sensors are set up before build creates the service.
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_GYROSCOPE, true);
		SensorManager sensors = (SensorManager)app.getSystemService(Context.SENSOR_SERVICE);
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
		shadowOf(sensors).addSensor(rotation);
		// Released before build, so the service sets up a fresh OrientationSensor against these
		// sensors.
		OrientationSensor.release();
		build();
		show();
		// The rotation listener may register after show, so this polls for up to about 4 s.
		for(int i = 0; i < 200 && !shadowOf(sensors).hasListener(OrientationSensor.getInstance(), rotation); i++) Thread.sleep(20);
		Map<String, float[]> still = stillQuads();
		// A second frame with no event and no clock change must move none of the still quads.
		host.frame(0);
		assertEquals(Collections.emptySet(), moved(still));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] { 0.1F, 0.1F, 0, 0.99F }).setTimestamp(1).build());
		host.frame(0);
		assertFalse(moved(still).isEmpty());
	}

	/** Spaceships off removes all ten ships. */
	@Test
	public void spaceshipsOffRemovesAllShips() throws Exception {
		build();
		// Ships are found by the SpaceShip name prefix; ten exist by default.
		assertEquals(10, scene.getSceneObjects("SpaceShip").size());
		apply("spaceships", false);
		assertTrue(scene.getSceneObjects("SpaceShip").isEmpty());
	}

	/** ships_speed reaches each ship through setProgress: 8 of 4 gives the ship its base speed plus one span. */
	@Test
	public void shipsSpeedReachesShips() throws Exception {
		build();
		apply("ships_speed", 8);
		FloatingShip ship = (FloatingShip)scene.getSceneObject("SpaceShip9");
		float base = (Float)peek(ship, FloatingShip.class, "minStart");
		float span = (Float)peek(ship, FloatingShip.class, "span");
		assertTrue(span > 0);
		// minStart and span are read from the ship itself, so the check holds whatever base and
		// span the ship was given.
		assertEquals(base + span, (Float)peek(ship, FloatingShip.class, "current"), 1e-7F);
	}

	/** Ships built again (ships off and on, a gyro change) take the chosen ships_speed too. */
	@Test
	public void rebuiltShipsKeepTheChosenSpeed() throws Exception {
		build();
		apply("ships_speed", 8);
		// The ships are switched off first, so the first change in the loop builds them again.
		apply("spaceships", false);
		// Each change rebuilds the ships, and each rebuilt SpaceShip9 must still have current
		// equal to minStart plus span.
		for(Object[] change : new Object[][] { { "spaceships", true }, { "useGyro3d", false } }) {
			apply((String)change[0], change[1]);
			FloatingShip ship = (FloatingShip)scene.getSceneObject("SpaceShip9");
			assertEquals((Float)peek(ship, FloatingShip.class, "minStart") + (Float)peek(ship, FloatingShip.class, "span"), (Float)peek(ship, FloatingShip.class, "current"), 1e-7F);
		}
	}

	/** In the preview, or with the direct button turned off, a tap where it would be opens nothing. */
	@Test
	public void hiddenDirectButtonIgnoresTaps() throws Exception {
		// The preview host comes first; the second build makes a fresh host that is not a preview,
		// to show the button does open settings there.
		build(true);
		show();
		assertNull(host.tap(1058, 230));
		build();
		show();
		assertNotNull(host.tap(1058, 230));
		host.engine.onVisibilityChanged(false);
		// The setting is changed while hidden and taken up when the engine becomes visible again.
		PreferenceManager.getDefaultSharedPreferences(host.service).edit().putBoolean("show_direct_button", false).commit();
		host.engine.onVisibilityChanged(true);
		host.frame(33);
		assertNull(host.tap(1058, 230));
	}

	/** In gps mode a fix whose civil dusk is unknown (white nights) leaves the sky as it was. */
	@Test
	public void gpsFixWithoutCivilDuskLeavesTheSky() throws Exception {
		build();
		// The statics hold a location with sunrise, civil dawn and sunset known but civilDusk
		// null; hasFix set to true marks that location as present.
		setStatic(LocationThread.class, "sunrise", new ClockTime(3, 30));
		setStatic(LocationThread.class, "civilDawn", new ClockTime(2, 0));
		setStatic(LocationThread.class, "sunset", new ClockTime(22, 30));
		setStatic(LocationThread.class, "civilDusk", null);
		setStatic(LocationThread.class, "hasFix", true);
		try {
			apply("day_time_mode", "gps");
			assertTrue(SkyClock.isFixed());
		} finally {
			// the locating thread the mode started needs its handler before it can be stopped
			for(int i = 0; i < 200 && peek(null, LocationThread.class, "handler") == null; i++) Thread.sleep(10);
			LocationThread.stopLocating();
			// hasFix and the times are cleared so later tests in the same sandbox start without a
			// location; civilDusk is already null.
			setStatic(LocationThread.class, "hasFix", false);
			for(String time : new String[] { "sunrise", "civilDawn", "sunset" }) setStatic(LocationThread.class, time, null);
		}
	}
}
