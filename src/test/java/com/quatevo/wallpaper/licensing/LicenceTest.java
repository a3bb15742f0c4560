package com.quatevo.wallpaper.licensing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.opengl.Matrix;

import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.WallpaperHost;
import com.quatevo.stubs.RefusingLicensingService;
import com.quatevo.wallpaper.utils.SO1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
	private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
	private final Application app = RuntimeEnvironment.getApplication();
	private final DeviceCipher cipher = new DeviceCipher(new byte[0], app.getPackageName(), null);

	private static class Answers implements LicenseListener {
		int licensed, notLicensed, errors;
		public void onLicensed() { licensed++; }
		public void onNotLicensed() { notLicensed++; }
		public void onError() { errors++; }
	}

	private void bindRefusingService() {
		Intent licensing = new Intent(SERVICE).setPackage("com.android.vending");
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(licensing,
				new ComponentName("com.android.vending", RefusingLicensingService.class.getName()),
				Robolectric.setupService(RefusingLicensingService.class).onBind(licensing));
	}

	private Answers check(String key) {
		Answers answers = new Answers();
		new LicenseChecker(app, new PreferencePolicy(app, cipher), key).checkAccess(answers);
		ShadowLooper.idleMainLooper();
		return answers;
	}

	private String stored() throws CryptoException {
		String value = app.getSharedPreferences(PreferencePolicy.class.getName(), Context.MODE_PRIVATE).getString("lastResponse", null);
		return cipher.decrypt(value, "lastResponse");
	}

	private static Object peek(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** With the refusing stand-in bound, the reload's check closes the gate: the next frame draws the notice, not the scene. */
	@Test
	public void refusalDrawsTheNoticeInsteadOfTheScene() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.engine.onVisibilityChanged(true);
		host.surfaceCreated(1080, 1920);
		host.settle(300);
		Object scene = peek(host.renderer, "sceneState");
		Method object = scene.getClass().getDeclaredMethod("getSceneObject", String.class);
		object.setAccessible(true);
		BaseSprite sky = ((LayoutScene)object.invoke(scene, "Sky")).getQuad("main");
		BaseSprite notice = ((SO1)peek(host.renderer, "layerOne")).getSprite("main");
		host.frame(33);
		assertEquals(0f, notice.getModelMatrix()[14], 0f);
		assertEquals(-100f, sky.getModelMatrix()[14], 0f);

		for(int i = 0; i < 100 && notice.getModelMatrix()[14] == 0f; i++) {
			Thread.sleep(20);
			host.idleMain();
			host.frame(33);
		}
		float[] identity = new float[16];
		Matrix.setIdentityM(identity, 0);
		sky.resetModelMatrix();
		host.frame(33);
		assertEquals(-5f, notice.getModelMatrix()[14], 0f);
		assertArrayEquals(identity, sky.getModelMatrix(), 0f);
	}

	/** A refusal PreferencePolicy stored is still a refusal for a new checker with a new policy. */
	@Test
	public void storedRefusalStaysARefusal() throws Exception {
		bindRefusingService();
		new PreferencePolicy(app, cipher).processResponse(561);
		assertEquals("561", stored());
		Answers answers = check("");
		assertEquals(0, answers.licensed);
		assertEquals(1, answers.notLicensed + answers.errors);
	}

	/** A licensing service that cannot be reached is answered as RETRY (a stored refusal), not a crash. */
	@Test
	public void unreachableServiceCountsAsRetry() throws Exception {
		Answers answers = check("");
		assertEquals(1, answers.notLicensed);
		assertEquals("291", stored());

		shadowOf(app).declareActionUnbindable(SERVICE);
		answers = check("");
		assertEquals(1, answers.notLicensed);
		assertEquals(0, answers.licensed);
	}

	/** An undecodable public key is no crash: the refusal still arrives. */
	@Test
	public void undecodableKeyIsNoCrash() {
		bindRefusingService();
		Answers answers = check("%%not a key%%");
		assertEquals(0, answers.licensed);
		assertEquals(1, answers.errors);
	}

	/** DeviceCipher round-trips a value and rejects one sealed on another device. */
	@Test
	public void deviceCipherRejectsAnotherDevice() throws Exception {
		String sealed = cipher.encrypt("561", "lastResponse");
		assertEquals("561", cipher.decrypt(sealed, "lastResponse"));
		DeviceCipher other = new DeviceCipher(new byte[0], app.getPackageName(), "another-device");
		assertThrows(CryptoException.class, () -> other.decrypt(sealed, "lastResponse"));
	}
}
