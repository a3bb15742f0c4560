/*
 * Draws the live wallpaper each frame: the scene, two extra layers and an optional on-screen
 * button that opens the wallpaper settings when tapped. GL objects are built in onSurfaceCreated,
 * which sets layersCreated at the end; tap and reload handling do nothing before that.
 * onSurfaceChanged rebuilds the scene and button when the orientation flips. setReloadPending
 * rereads the shared preferences and starts a license check on a separate thread, whose result
 * reaches the GL thread through RendererCallback. stop releases the scene, layers and checker and
 * leaves sceneState null.
 */
package com.quatevo.wallpaper.floatingislands;

import android.content.Context;
import android.content.SharedPreferences;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.input.OrientationSensor;
import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.wallpaper.LeenRenderer;
import com.quatevo.wallpaper.licensing.DeviceCipher;
import com.quatevo.wallpaper.licensing.LicenseChecker;
import com.quatevo.wallpaper.licensing.PreferencePolicy;
import com.quatevo.wallpaper.utils.NativeGL;
import com.quatevo.wallpaper.utils.NativeGLThread;
import com.quatevo.wallpaper.utils.SO1;
import com.quatevo.wallpaper.utils.SO2;
import com.quatevo.wallpaper.widgets.DirectButton;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class FloatingRenderer extends LeenRenderer {
    private static String secret = "";
    private static final byte[] salt = {};
    private boolean landscape;
    private SO1 layerOne;
    private SO2 layerTwo;
    private DirectButton buttonLayer;
    /**
     * Set only at the end of onSurfaceCreated; it keeps onTap and setReloadPending away from
     * buttonLayer and layerTwo before they exist.
     */
    private boolean layersCreated = false;
    /**
     * Reread from "show_direct_button" on each reload; it decides both whether the button is drawn
     * and whether taps on it count.
     */
    private boolean showDirectButton = true;
    private FloatingIslandsScene sceneState;
    private SharedPreferences prefs;
    /**
     * License checker built in the constructor; RendererStartTask runs its check on a worker
     * thread, and stop releases it.
     */
    LicenseChecker resourceLoader;
    RendererCallback renderCallback;

    public FloatingRenderer(Context context) {
        super(context);
        this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.sceneState = new FloatingIslandsScene();
        NativeGL.init(context, this);
        this.renderCallback = new RendererCallback(this);
        // The package name and this Android ID are given to the DeviceCipher, which the
        // PreferencePolicy then uses.
        String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
        DeviceCipher cipher = new DeviceCipher(salt, context.getPackageName(), androidId);
        this.resourceLoader = new LicenseChecker(context, new PreferencePolicy(context, cipher), secret);
        (new NativeGLThread(this.getContext(), 257)).start();
        (new NativeGLThread(this.getContext(), 771)).start();
    }

    private void initButtonLayer(boolean isLandscape) {
        // Landscape gets a larger button placed further out: size 0.5 at offsets (3.9, 2.0),
        // against 0.3 at (1.35, 1.9) in portrait.
        float size = isLandscape?0.5F:0.3F;
        float offsetX = isLandscape?3.9F:1.35F;
        float offsetY = isLandscape?2.0F:1.9F;
        this.buttonLayer = new DirectButton(this.getSurfaceView(), size, this.sceneState.getMultiTexProgram(this.getContext()), offsetX, offsetY);
    }

    @Override
    public void onTap(float x, float y) {
        if(this.layersCreated) {
            if(this.isRunning()) {
                if(this.hasSurfaceView()) {
                    // The tap point is unprojected through the button's transform, the current
                    // view and projection matrices and the viewport, with near 1 and far 100 taken
                    // from getNearPlane and getFarPlane, and the result is tested against the
                    // button.
                    ScrollSlot hit = VectorMath.unproject(x, y, this.buttonLayer.getTransform(), this.viewMatrix, this.projectionMatrix, this.viewport, this.getNearPlane(), this.getFarPlane());
                    // Same condition under which onDrawFrame draws the button, so the renderer
                    // ignores taps on a button it is not showing.
                    if(!this.preview && this.showDirectButton && this.buttonLayer.contains(hit)) {
                        this.openWallpaperSettings();
                    }

                }
            }
        }
    }

    @Override
    protected float getNearPlane() {
        return 1.0F;
    }

    @Override
    public void setReloadPending(boolean force) {
        // Until onSurfaceCreated has built the layers, the whole reload does nothing.
        if(this.layersCreated) {
            if(this.isRunning()) {
                if(this.hasSurfaceView()) {
                    (new Thread(new RendererStartTask(this))).start();
                    // The page count comes from "virt_screens" and defaults to 5.
                    this.getController().setPageCount(this.prefs.getInt("virt_screens", 5));
                    (new NativeGLThread(this.getContext(), 257)).start();
                    this.setFrameLimited(this.prefs.getBoolean("limit_fps", false));
                    this.setFrameRate(this.prefs.getInt("fps", 30));
                    this.showDirectButton = this.prefs.getBoolean("show_direct_button", true);
                    this.buttonLayer.setPosition(this.prefs.getString("button_position", "topright"), this.prefs.getInt("h_adjustment", 0), this.prefs.getInt("v_adjustment", 0));
                    Locale locale = this.getContext().getResources().getConfiguration().locale;
                    this.layerTwo.setLocale(locale.toString());
                    // The scene gets a full reapply when forced or when surfaceReady is set;
                    // surfaceReady is then cleared, so later unforced reloads pass false.
                    this.sceneState.applyPreferences(this.prefs, force || this.surfaceReady);
                    if(this.surfaceReady) {
                        this.surfaceReady = false;
                    }

                    (new NativeGLThread(this.getContext(), 771)).start();
                }
            }
        }
    }

    @Override
    protected float getFarPlane() {
        return 100.0F;
    }

    @Override
    protected void onPause() {
        OrientationSensor.pause();
    }

    @Override
    protected void onResume() {
        OrientationSensor.resumeSensor();
    }

    /**
     * The layers are null-checked because they exist only after onSurfaceCreated; sceneState is
     * not checked and is null after this returns.
     */
    @Override
    public void stop() {
        super.stop();
        this.sceneState.destroy(true);
        this.sceneState = null;
        if(this.layerTwo != null) {
            this.layerTwo.release();
            this.layerTwo = null;
        }

        if(this.layerOne != null) {
            this.layerOne.release();
            this.layerOne = null;
        }

        if(this.buttonLayer != null) {
            this.buttonLayer.release();
            this.buttonLayer = null;
        }

        this.resourceLoader.release();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if(this.isRunning()) {
            if(this.hasSurfaceView()) {
                long frameStart = SystemClock.uptimeMillis();
                // The scroll offset moves the camera along the x axis.
                float cameraX = -2.0F + 4.0F * this.getController().computeScroll();
                // If computeScroll returns 0, 0.5 or 1, then cameraX becomes -2, 0 or 2, panning
                // the camera across four units.
                this.setCameraPos(cameraX);
                // When render returns false, the button is drawn at offset 0 rather than following
                // the camera, even though the view matrix was already moved.
                if(!NativeGL.render(this.getContext(), this.sceneState, this.layerOne, this.layerTwo)) {
                    cameraX = 0.0F;
                }

                if(!this.preview && this.showDirectButton) {
                    this.buttonLayer.setCameraOffset(cameraX);
                    this.buttonLayer.draw();
                }

                this.throttleFrame(frameStart, SystemClock.uptimeMillis());
            }
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        if(this.isRunning()) {
            if(this.hasSurfaceView()) {
                // Only a strictly wider surface counts as landscape, so a square surface is
                // treated as portrait.
                this.landscape = width > height;
                // This reads the viewport before super.onSurfaceChanged runs, using entries 2 and
                // 3 as width and height; a null viewport counts as portrait. Going from 1080x1920
                // to 1920x1080 gives landscape true and wasLandscape false, so the rebuild below
                // runs.
                boolean wasLandscape = this.viewport != null && this.viewport[2] > this.viewport[3];
                // The scene and button are rebuilt because setup and initButtonLayer both take the
                // orientation; nothing is rebuilt while surfaceReady is set.
                if(!this.surfaceReady && this.landscape != wasLandscape) {
                    this.sceneState.destroy(false);
                    this.sceneState.setup(this.getSurfaceView(), this.landscape);
                    this.buttonLayer.release();
                    this.initButtonLayer(this.landscape);
                    // A forced reload gives the rebuilt scene and button all current preferences,
                    // including the button position.
                    this.setReloadPending(true);
                }

                // The setMatrices calls come after this, so every part is handed the matrix fields
                // as they stand once the base class has handled the new size.
                super.onSurfaceChanged(gl, width, height);
                this.buttonLayer.setMatrices(this.viewMatrix, this.projectionMatrix);
                this.layerOne.setMatrices(this.viewMatrix, this.projectionMatrix);
                this.layerTwo.setMatrices(this.viewMatrix, this.projectionMatrix);
                this.sceneState.setMatrices(this.viewMatrix, this.projectionMatrix);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        super.onSurfaceCreated(gl, config);
        if(this.isRunning()) {
            if(this.hasSurfaceView()) {
                // Depth testing is off and blending uses (ONE, ONE_MINUS_SRC_ALPHA), the
                // premultiplied-alpha form, so draw order decides what ends up in front.
                GLES20.glDisable(GLES20.GL_DEPTH_TEST);
                GLES20.glDisable(6406);
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
                DisplayMetrics displayMetrics = this.getContext().getResources().getDisplayMetrics();
                // onSurfaceCreated gets no surface size, so the orientation comes from the display
                // metrics here.
                this.landscape = displayMetrics.widthPixels > displayMetrics.heightPixels;
                this.sceneState.setup(this.getSurfaceView(), this.landscape);
                this.initButtonLayer(this.landscape);
                // Both layers and the button share the scene's multi-texture program, so
                // sceneState.setup has to come first.
                this.layerOne = new SO1(this.getSurfaceView(), this.sceneState.getMultiTexProgram(this.getContext()));
                this.layerTwo = new SO2(this.getSurfaceView(), this.sceneState.getMultiTexProgram(this.getContext()));
                // Set last, so that onTap and setReloadPending only see fully built layers.
                this.layersCreated = true;
            }
        }
    }

    @Override
    public void setCameraPos(float cameraX) {
        // The eye sits at (x, 0, 0) and looks at (x, 0, -1) with y up, so scrolling slides the
        // view sideways without turning it.
        Matrix.setLookAtM(this.viewMatrix, 0, cameraX, 0.0F, 0.0F, cameraX, 0.0F, -1.0F, 0.0F, 1.0F, 0.0F);
        this.cameraPos = cameraX;
    }
}
