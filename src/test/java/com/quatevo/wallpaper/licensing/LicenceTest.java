/*
 * Robolectric tests for the licensing classes and for their effect on drawing. check builds a new
 * LicenseChecker and PreferencePolicy each time, calls checkAccess, idles the main looper so the
 * callback is delivered, and returns how many answers of each kind came back. One DeviceCipher is
 * shared by every policy and by stored(), so what a policy writes can be read back. drawn tells
 * from the sprites' model matrices whether a frame drew the notice or the scene.
 */
package com.quatevo.wallpaper.licensing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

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
	/**
	 * The action the checker binds to; it is used both to route the binding to
	 * RefusingLicensingService and to make that binding fail.
	 */
	private static final String SERVICE = "com.android.vending.licensing.ILicensingService";
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The same cipher is used by every policy the tests create and by stored();
	 * deviceCipherRejectsAnotherDevice varies only the third argument.
	 */
	private final DeviceCipher cipher = new DeviceCipher(new byte[0], app.getPackageName(), null);

	/**
	 * Counts every callback, so a test can check both that exactly one answer came and which kind
	 * it was.
	 */
	private static class Answers implements LicenseListener {
		int licensed, notLicensed, errors;
		public void onLicensed() { licensed++; }
		public void onNotLicensed() { notLicensed++; }
		public void onError() { errors++; }
	}

	/**
	 * Routes a bind for this action, scoped to the com.android.vending package, to a
	 * RefusingLicensingService instance built by Robolectric.
	 */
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
		// PreferencePolicy keeps its data in a preferences file named after its class. The key
		// name is also passed to decrypt, so it has to match the one used when the value was
		// encrypted.
		String value = app.getSharedPreferences(PreferencePolicy.class.getName(), Context.MODE_PRIVATE).getString("lastResponse", null);
		return cipher.decrypt(value, "lastResponse");
	}

	private static Object peek(Object owner, String name) throws Exception {
		// Only finds fields declared on the owner's own runtime class, not inherited ones.
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** Draws one frame and tells whose quads it drew: the notice's, the scene's sky or both. */
	private static String drawn(WallpaperHost host, BaseSprite notice, BaseSprite sky) throws Exception {
		// After the reset, a frame has to set index 14 of a sprite's matrix, the z translation of
		// a column-major 4×4, for that sprite to count as drawn. The result is "notice", "scene",
		// both joined together, or empty.
		notice.resetModelMatrix();
		sky.resetModelMatrix();
		host.frame(33);
		return (notice.getModelMatrix()[14] != 0f ? "notice" : "") + (sky.getModelMatrix()[14] != 0f ? "scene" : "");
	}

	/** The notice is drawn from the start, before and after the refusal; an allowing answer draws the scene, the next refusal the notice again. */
	@Test
	public void sceneDrawsOnlyWhileTheCheckAllows() throws Exception {
		WallpaperHost host = new WallpaperHost(false);
		host.engine.onVisibilityChanged(true);
		host.surfaceCreated(1080, 1920);
		host.settle(1000);
		Object scene = peek(host.renderer, "sceneState");
		Method object = scene.getClass().getDeclaredMethod("getSceneObject", String.class);
		object.setAccessible(true);
		// The sky quad of the scene and the main sprite of layerOne are compared across frames.
		BaseSprite sky = ((LayoutScene)object.invoke(scene, "Sky")).getQuad("main");
		BaseSprite notice = ((SO1)peek(host.renderer, "layerOne")).getSprite("main");
		assertEquals("notice", drawn(host, notice, sky));
		host.awaitRefusals();
		assertEquals("notice", drawn(host, notice, sky));
		((LicenseListener)peek(host.renderer, "renderCallback")).onLicensed();
		assertEquals("scene", drawn(host, notice, sky));
		// Hiding and showing the engine again runs the check once more, and the refusal brings the
		// notice back.
		host.engine.onVisibilityChanged(false);
		host.engine.onVisibilityChanged(true);
		host.awaitRefusals();
		assertEquals("notice", drawn(host, notice, sky));
	}

	/** The policy's stored decision holds for a new checker and policy: a stored LICENSED (set by the test) answers without the service. */
	@Test
	public void storedDecisionHoldsForANewChecker() throws Exception {
		// The policy stores the answer in its preferences file, so the new policy inside check
		// reads it without any service being bound.
		new PreferencePolicy(app, cipher).processResponse(256);
		Answers answers = check("");
		assertEquals(1, answers.licensed);
		assertEquals(0, answers.notLicensed + answers.errors);
	}

	/** A licensing service that cannot be reached is answered as RETRY (a stored refusal), not a crash. */
	@Test
	public void unreachableServiceCountsAsRetry() throws Exception {
		// No service is bound here, so the binding fails; stored() shows that the policy still
		// persisted a value the shared cipher can decrypt.
		Answers answers = check("");
		assertEquals(1, answers.notLicensed);
		assertEquals("291", stored());

		// Declaring the action unbindable makes bindService itself fail; the answer is still
		// exactly one refusal.
		shadowOf(app).declareActionUnbindable(SERVICE);
		answers = check("");
		assertEquals(1, answers.notLicensed);
		assertEquals(0, answers.licensed);
	}

	/** A public key that fails to decode (one Base64 character too many) is no crash: the refusal still arrives. */
	@Test
	public void undecodableKeyIsNoCrash() {
		// The service is reachable here, so the error count reflects the key that cannot be
		// decoded, not a failed binding.
		bindRefusingService();
		Answers answers = check("AAAAA");
		assertEquals(0, answers.licensed);
		assertEquals(1, answers.errors);
	}

	/** DeviceCipher round-trips a value and rejects one sealed on another device. */
	@Test
	public void deviceCipherRejectsAnotherDevice() throws Exception {
		// Encrypting and decrypting under the same key name gives back the original value.
		String sealed = cipher.encrypt("561", "lastResponse");
		assertEquals("561", cipher.decrypt(sealed, "lastResponse"));
		// Differs from cipher only in its third argument, and decrypting the value sealed by
		// cipher throws CryptoException.
		DeviceCipher other = new DeviceCipher(new byte[0], app.getPackageName(), "another-device");
		assertThrows(CryptoException.class, () -> other.decrypt(sealed, "lastResponse"));
	}
}
