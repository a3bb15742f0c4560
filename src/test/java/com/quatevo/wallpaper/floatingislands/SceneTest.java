package com.quatevo.wallpaper.floatingislands;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.opengl.Matrix;
import android.preference.PreferenceManager;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.Drawable2;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.wallpaper.floatingislands.objects.FloatingShip;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SceneTest {

	private WallpaperHost host;
	private FloatingIslandsScene scene;

	private static Object peek(Object owner, Class type, String name) throws Exception {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	private void build() throws Exception {
		host = new WallpaperHost(false);
		host.renderer.onSurfaceCreated(null, null);
		host.renderer.onSurfaceChanged(null, 1080, 1920);
		scene = (FloatingIslandsScene)peek(host.renderer, FloatingRenderer.class, "sceneState");
	}

	private void awaitTextures() throws Exception {
		for(int i = 0; i < 250 && !ready(); i++) host.settle(20);
	}

	private boolean ready() {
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
		scene.applyPreferences(prefs, false);
		return prefs;
	}

	/** The scene the renderer builds draws only once the GL thread has uploaded its textures. */
	@Test
	public void sceneBecomesReadyOnceTexturesLoad() throws Exception {
		build();
		assertFalse(ready());
		assertFalse(scene.drawFrame());
		awaitTextures();
		assertTrue(ready());
		assertTrue(scene.drawFrame());
	}

	/** Switching the fixed time of day reloads the sky with the new key's texture, and frames keep it. */
	@Test
	public void skyFollowsTimeOfDaySetting() throws Exception {
		build();
		awaitTextures();
		apply("day_time_mode", "night");
		awaitTextures();
		for(int i = 0; i < 3; i++) scene.drawFrame();
		String[] textures = (String[])peek(((LayoutScene)scene.getSceneObject("Sky")).getQuad("main"), BaseSprite.class, "textures");
		assertEquals("Sky/sky_night.pkm", textures[0]);
	}

	/** Objects are drawn far to near: the list is sorted by depth, Sky before MiddleBackground before MainIsland. */
	@Test
	public void objectsAreInDepthOrder() throws Exception {
		build();
		ArrayList objects = scene.getSceneObjects("");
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
		awaitTextures();
		host.engine.onVisibilityChanged(true);
		host.engine.onOffsetsChanged(0.25F, 0, 0.25F, 0, 0, 0);
		host.frame(33);
		LayoutScene island = (LayoutScene)scene.getSceneObject("MainIsland");
		BaseSprite quad = island.getQuad(island.getQuadNameAt(0));
		float[] view = (float[])peek(host.renderer, LeenRenderer.class, "viewMatrix");
		float[] projection = (float[])peek(host.renderer, LeenRenderer.class, "projectionMatrix");
		assertEquals(-1.0F, (Float)peek(host.renderer, LeenRenderer.class, "cameraPos"), 1e-6F);
		float[] viewModel = new float[16];
		float[] expected = new float[16];
		Matrix.multiplyMM(viewModel, 0, view, 0, quad.getModelMatrix(), 0);
		Matrix.multiplyMM(expected, 0, projection, 0, viewModel, 0);
		assertArrayEquals(expected, (float[])peek(quad, BaseSprite.class, "mvpMatrix"), 1e-5F);
	}

	/** filterByName matches by substring: "Cloud" finds all twelve clouds, LargeCloud2 among them. */
	@Test
	public void filterByNameMatchesSubstring() throws Exception {
		build();
		ArrayList clouds = scene.getSceneObjects("Cloud");
		assertEquals(12, clouds.size());
		assertTrue(clouds.contains(scene.getSceneObject("LargeCloud2")));
	}

	/** Element fountain swaps the tree and its fireflies for Fountain and FloodingWater. */
	@Test
	public void elementFountainReplacesTree() throws Exception {
		build();
		assertNotNull(scene.getSceneObject("Tree"));
		apply("element", "fountain");
		assertNotNull(scene.getSceneObject("Fountain"));
		assertNotNull(scene.getSceneObject("FloodingWater"));
		assertNull(scene.getSceneObject("Tree"));
		assertTrue(scene.getSceneObjects("Firefly").isEmpty());
	}

	/** Spaceships off removes all ten ships. */
	@Test
	public void spaceshipsOffRemovesAllShips() throws Exception {
		build();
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
		assertEquals(base + span, (Float)peek(ship, FloatingShip.class, "current"), 1e-7F);
	}
}
