/*
 * Draws one firefly glow whose position, colour and opacity are read from ParticleSystem under the
 * key (namePrefix, owner scene, index). The owning scene is held weakly and reached through
 * getOwner, so after reset clears it, draw and onDrawQuad do nothing. onFrame sets visibility from
 * the sky phase, and draw checks it through isEnabled before placing the quad by camera offset. A
 * size change moves the depth and asks the owner to update its scene objects.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.FloatingIslandsScene;
import com.quatevo.wallpaper.floatingislands.effects.ParticleSystem;
import com.quatevo.wallpaper.floatingislands.effects.SizeListener;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.sprites.EffectSprite;

import java.lang.ref.WeakReference;

public class Firefly extends LayoutScene implements SizeListener {
	/**
	 * Held weakly; every use goes through getOwner, and a cleared reference just skips
	 * the work.
	 */
	private WeakReference ownerRef;
	private boolean visible = true;
	private int index;
	private String namePrefix;
	
	public Firefly(LeenSurfaceView view, FloatingIslandsScene owner, int program, boolean large, int index, String namePrefix) {
		super(program);
		this.ownerRef = new WeakReference(owner);
		this.index = index;
		this.namePrefix = namePrefix;
		
		// Width and height are equal, so the quad stays square.
		float size = large ? 0.65F : 0.35F;
		addQuad(view, "firefly", size, size);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
		setQuadTextures(getLastQuadName(), new String[]{"Fireflies/firefly_mask.pkm"});
	}
	
	private FloatingIslandsScene getOwner() {
		WeakReference copy = ownerRef;
		return copy == null ? null : (FloatingIslandsScene) copy.get();
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new EffectSprite(view, width, height);
	}
	
	@Override
	public String getName() {
		// The number is one-based, e.g. prefix "A" and index 0 give "AFirefly1"; since setName
		// does nothing, the name is always built this way.
		return namePrefix + "Firefly" + (index + 1);
	}

	@Override
	public void setName(String name) {
	}

	@Override
	public void onSizeChanged(float newZ) {
		setDepth(newZ);
		FloatingIslandsScene activeScene = getOwner();
		if (activeScene != null) {
			activeScene.updateSceneObjects();
		}
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		// Only night, dusk and dawn show the firefly; any other key hides it until a later frame
		// checks again.
		visible = SkyClock.currentKey().equals(SkyColorKey.NIGHT) 
				|| SkyClock.currentKey().equals(SkyColorKey.DUSK) 
				|| SkyClock.currentKey().equals(SkyColorKey.DAWN);
	}
	
	@Override
	protected void onDrawQuad(String name) {
		FloatingIslandsScene owner = getOwner();
		if (owner != null) {
			float[] clr = ParticleSystem.getParticleColor(namePrefix, owner, index);
			float opacity = ParticleSystem.getParticleAlpha(namePrefix, owner, index);
			// The colour channels are multiplied by opacity, e.g. colour (1, 0.8, 0.2) at opacity
			// 0.5 sends (0.5, 0.4, 0.1, 0.5).
			setUniformVec4("u_Color", clr[0] * opacity, clr[1] * opacity, clr[2] * opacity, opacity);
		}
	}
	
	@Override
	public void draw() {
		FloatingIslandsScene owner = getOwner();
		if (owner != null && isEnabled()) {
			ScrollSlot slot = ParticleSystem.getParticlePosition(namePrefix, owner, index);
			// A null slot skips drawing for this frame only.
			if (slot != null) {
				setCameraOffset(slot.x, slot.y);		
				super.draw();
			}
		}
	}
	
	@Override
	public void reset() {
		FloatingIslandsScene owner = getOwner();
		if (owner != null) {
			// The listener is removed before the reference is cleared, because removal needs the
			// owner as part of its key.
			ParticleSystem.removeListener(namePrefix, owner, index);
			this.ownerRef.clear();
		}
		super.reset();
	}
	
	@Override
	public boolean isEnabled() {
		return visible;
	}
}
