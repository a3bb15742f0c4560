/*
 * Builds a tree from textured quads placed relative to each other, tints it with the sky colour
 * from SkyClock and makes four branches sway. Each onFrame updates the tint and advances one
 * ValueTween per swaying quad, reversing it when a swing ends. onPreDrawQuad then rotates that
 * quad about its anchor by the tween's value, onDrawQuad sets the tint and opacity, and draw
 * applies a camera offset chosen by size and gyro.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.solar.Oscillator;
import com.quatevo.leengl.solar.ValueTween;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;

import java.util.Hashtable;
import java.util.Iterator;

public class TreeScene extends LayoutScene {

    /**
     * Selects quad sizes, relative positions and camera offsets for either the large or the small
     * layout.
     */
    private boolean large;

    private boolean gyroActive;
    private float gyroStrength;
    private float offsetX;
    private float offsetY;

    private float[] hueRgb = new float[3];

    /**
     * Maps a quad name to its sway tween; only quads with an entry are rotated before drawing.
     */
    private Hashtable sways = new Hashtable(4);

    private float swayBase = 0.01f;
    private float swayScale = 1.2f;

    private long lastTime = 0;

    public TreeScene(LeenSurfaceView surf, int program, boolean large, boolean gyroActive, float gyroStrength) {
        super(program);

        this.large = large;
        this.gyroActive = gyroActive;
        this.gyroStrength = gyroStrength;

        float size = large ? 10.f : 6.f;

        addQuad(surf, "branch1", size, size);
        // Each quad is placed relative to a named quad, mostly the one added before it, so the
        // order of these calls matters; depths rise from -14.999 to -14.992 and no two quads share
        // one.
        setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
        setQuadTextures(getLastQuadName(), "Elements/branch_1.pkm", "Elements/branch_1_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.999f);

        // Quads whose name ends in "still" are drawn at 0.65 opacity; the swaying copies of
        // branches 2 and 3 are added after the trunk and use the same textures.
        addQuad(surf, "branch2_still", size, size);
        setQuadPosition(getLastQuadName(), large ? new ScrollSlot(2.0f, 1.4f) : new ScrollSlot(1.36f, 0.95f), getPreviousQuadName());
        setQuadTextures(getLastQuadName(), "Elements/branch_2.pkm", "Elements/branch_2_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.998f);

        addQuad(surf, "branch3_still", size, size);
        setQuadPosition(getLastQuadName(), large ? new ScrollSlot(2.3f, 1.20f) : new ScrollSlot(1.33f, 0.75f), getPreviousQuadName());
        setQuadTextures(getLastQuadName(), "Elements/branch_3.pkm", "Elements/branch_3_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.997f);

        addQuad(surf, "branch4", size, size);
        setQuadPosition(getLastQuadName(), large ? new ScrollSlot(3.30f, -1.6f) : new ScrollSlot(2.0f, -1.0f), getPreviousQuadName());
        setQuadTextures(getLastQuadName(), "Elements/branch_4.pkm", "Elements/branch_4_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.996f);

        size = large ? 20.f : 12.f;
        addQuad(surf, "trunk", size, size);
        setQuadPosition(getLastQuadName(), large ? new ScrollSlot(3.3f, -1.3f) : new ScrollSlot(2.1f, -0.7f), "branch1");
        setQuadTextures(getLastQuadName(), "Elements/trunk.pkm", "Elements/trunk_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.995f);

        size = large ? 10.f : 6.f;
        addQuad(surf, "branch2_moving", size, size);
        setQuadPosition(getLastQuadName(), new ScrollSlot(-0.1f, 0.0f), "branch2_still");
        setQuadTextures(getLastQuadName(), "Elements/branch_2.pkm", "Elements/branch_2_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.993f);

        addQuad(surf, "branch3_moving", size, size);
        setQuadPosition(getLastQuadName(), new ScrollSlot(0.1f, 0.0f), "branch3_still");
        setQuadTextures(getLastQuadName(), "Elements/branch_3.pkm", "Elements/branch_3_alpha.pkm");
        setQuadDepth(getLastQuadName(), -14.992f);

        // Binds slots 0 and 1 on every quad that exists at this point, so all quads must be added
        // before this loop.
        for (int i = 0; i < getQuadCount(); ++i) {
            SceneNode s = getElement(getQuadNameAt(i));
            s.bindTexture(0, 0);
            s.bindTexture(1, 1);
        }

        // Sets the camera offset from size and gyro before the first draw.
        resetOffsets();

        // Each tween starts at 0 and heads toward a random amplitude, which is negative for
        // branches 2 and 3. The anchor is the pivot for rotateAround and comes from the quad's
        // size, so a width of 10 gives x = -10 / 4.830, about -2.07.
        ValueTween b1 = new ValueTween(0.0f, randomSpeed());
        b1.setTarget(randomAmplitude());
        b1.anchor = new ScrollSlot(- getElement("branch1").getSize().x / 4.830f,
                getElement("branch1").getSize().y / 7.420f);
        sways.put("branch1", b1);

        ValueTween b4 = new ValueTween(0.0f, randomSpeed());
        b4.setTarget(randomAmplitude());
        b4.anchor = new ScrollSlot(getElement("branch4").getSize().x / 5.818f,
                getElement("branch4").getSize().y / 6.919f);
        sways.put("branch4", b4);

        ValueTween b2 = new ValueTween(0.0f, randomSpeed());
        b2.setTarget(-randomAmplitude());
        b2.anchor = new ScrollSlot(- getElement("branch2_moving").getSize().x / 11.378f,
                getElement("branch2_moving").getSize().y / 4.414f);
        sways.put("branch2_moving", b2);

        ValueTween b3 = new ValueTween(0.0f, randomSpeed());
        b3.setTarget(-randomAmplitude());
        b3.anchor = new ScrollSlot(- getElement("branch3_moving").getSize().x / 25.6f,
                getElement("branch3_moving").getSize().y / 4.491f);
        sways.put("branch3_moving", b3);

    }

    /**
     * An active gyro lowers the vertical offset. Large with gyroStrength 0.5 gives 6.3 - 0.5 = 5.8;
     * small gives 2.2 - 0.75 = 1.45.
     */
    private void resetOffsets() {
        if (large) {
            offsetX = -0.6f;
            offsetY = (gyroActive ? (6.3f + -1.0f * gyroStrength) : 6.3f);
        }
        else {
            offsetX = -0.3f;
            offsetY = (gyroActive ? (2.2f + -1.5f * gyroStrength) : 2.2f);
        }
    }

    /**
     * The base speed varies by a third, so 0.01 gives 0.00667 to 0.01333; it is then scaled by
     * VectorMath.lerp of Oscillator.getValue() with bounds 0.1 and 2.0.
     */
    private float randomSpeed() {
        float speed = swayBase + swayBase * RandomRange.between(-0.333f, 0.333f);
        return speed * VectorMath.lerp(Oscillator.getValue(), 0.1f, 2.0f);
    }

    /**
     * The amplitude is swayScale times one plus a lerp of the oscillator's value, so a lerp result
     * of 0.5 gives 1.2 + 0.6 = 1.8.
     */
    private float randomAmplitude() {
        return swayScale + swayScale * VectorMath.lerp(Oscillator.getValue(), 0.3f, 1.0f);
    }

    @Override
    protected BaseSprite createQuad(LeenSurfaceView surf, float width, float height) {
        return new SceneNode(surf, width, height);
    }

    @Override
    public void onFrame(long timeInMillis, boolean skyChanged) {
        // Outside a sky transition the current colour is copied; during one it is blended linearly
        // toward the next key's colour, so progress 0.25 gives 75% current and 25% next.
        if (!SkyClock.currentKey().isBlending()) {
            System.arraycopy(SkyClock.currentColor(), 0, hueRgb, 0, 3);
        }
        else {
            float blendValue = SkyClock.progress(0l);
            float[] colorA = SkyClock.currentColor();
            float[] colorB = SkyClock.colorOf(SkyClock.currentKey().next());

            for (int i = 0; i < 3; ++i) {
                hueRgb[i] = (1.0f - blendValue) * colorA[i] + blendValue * colorB[i];
            }
        }

        if (lastTime == 0) {
            lastTime = timeInMillis;
        }
        Iterator iter = sways.values().iterator();
        while (iter.hasNext()) {
            ValueTween vt = (ValueTween) iter.next();
            // When a swing finishes, swing back the other way with a new amplitude and speed
            if (vt.advance(timeInMillis, lastTime)) {
                // The finished swing's target becomes the new start, and the new target takes the
                // sign of -getDirection(), so the branch swings back.
                vt.setEnd(vt.getTarget());
                vt.setTarget(randomAmplitude() * -vt.getDirection());
                vt.setSpeed(randomSpeed());
            }
        }
        // Stored after every tween has advanced, so the next frame passes this frame's time as the
        // previous one.
        lastTime = timeInMillis;
    }

    @Override
    protected void onDrawQuad(String key) {
        setUniformVec3("hueColor", hueRgb[0], hueRgb[1], hueRgb[2]);
        if (key.endsWith("still")) {
            setUniform1f("opacity", 0.65f);
        }
        else {
            setUniform1f("opacity", 1.0f);
        }
    }

    @Override
    public String getName() {
        return "Tree";
    }

    @Override
    public void setName(String name) {
    }

    @Override
    protected void onPreDrawQuad(String key) {
        ValueTween vt = (ValueTween) sways.get(key);
        if (vt != null) {
            getElement(key).rotateAround(vt.anchor.x, vt.anchor.y, vt.value);
        }
    }

    @Override
    public BaseSprite getQuad(String key) {
        return getElement(key);
    }

    /**
     * Calls super.getQuad so that it does not recurse into the getQuad override above, which
     * delegates here.
     */
    public SceneNode getElement(String key) {
        return (SceneNode) super.getQuad(key);
    }

    /**
     * Recomputes the base offset first, so calls do not accumulate: shifting by 1 twice leaves
     * offsetY at base + 1.
     */
    public void shiftVertical(float dy) {
        resetOffsets();
        offsetY += dy;
    }

    @Override
    public void draw() {
        setCameraOffset(offsetX, offsetY);
        super.draw();
    }


}
