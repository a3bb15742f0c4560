/*
 * Draws a fixed cluster of six stones, each drifting up and down and spinning on its own. Every
 * quad name maps to a StoneMotion in the stones table. onFrame recomputes the sky tint and
 * advances all stones by the same elapsed time, and onPreDrawQuad applies a stone's offset and
 * angle to its sprite just before it is drawn. draw shifts the whole group by one camera offset.
 * StoneMotion reads driftSpeed and spinSpeed when it re-randomises, which is why those two are
 * package-visible.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.sprites.SceneNode;

import java.util.Hashtable;
import java.util.Iterator;

public class FloatingStones extends LayoutScene {
	private boolean gyroActive;
	private float[] hueRgb = new float[3];
	private Hashtable stones;
	
	private float offsetY = 0F;
	private float offsetX = 0F;
	
	float driftSpeed;
	float spinSpeed;
	
	private long lastTime = 0L;
	
	public FloatingStones(LeenSurfaceView view, int program, boolean large, boolean gyroActive, float gyroStrength) {
		super(program);
		this.gyroActive = gyroActive;
		
		// Size and spacing scale together: large stones are 7 units, and every chained offset
		// below is doubled, e.g. (4, -2) against (2, -1).
		float size = large ? 7F : 4F;
		
		addQuad(view, "1", size, size);
		// The first stone sits at the group origin; each later one is placed relative to the
		// previous quad.
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
		// The first three stones get slightly different depths, and the last three share -14.
		setQuadDepth(getLastQuadName(), -14.003F);
		
		addQuad(view, "2", size, size);
		setQuadPosition(getLastQuadName(), large ? new ScrollSlot(4F, -2F) : new ScrollSlot(2F, -1F), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -14.002F);
		
		addQuad(view, "3", size, size);
		setQuadPosition(getLastQuadName(), large ? new ScrollSlot(4F, -2F) : new ScrollSlot(2F, -1F), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -14.001F);
		
		addQuad(view, "4", size, size);
		setQuadPosition(getLastQuadName(), large ? new ScrollSlot(3F, 2.4F) : new ScrollSlot(1.5F, 1.2F), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -14F);
		
		addQuad(view, "5", size, size);
		setQuadPosition(getLastQuadName(), large ? new ScrollSlot(12F, 1F) : new ScrollSlot(6F, 0.5F), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -14F);
		
		addQuad(view, "6", size, size);
		setQuadPosition(getLastQuadName(), large ? new ScrollSlot(5F, 2F) : new ScrollSlot(2.5F, 1.0F), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -14F);
		
		offsetX = 0F;
		// Only with gyro active is the group shifted further by gyroStrength, e.g. gyroStrength 1
		// gives -7 instead of -5.
		offsetY = gyroActive ? -5F + (-2F * gyroStrength) : -5F;
		
		// With the 0.25 limit set below, a stone moving at exactly 0.00007 per time unit takes
		// about 3571 units to drift from 0 to the limit.
		driftSpeed = large ? 0.000105F : 0.00007F;
		spinSpeed = 0.0036F;
		
		stones = new Hashtable(getQuadCount());
		for (int i = 0; i < getQuadCount(); i++) {
			String spriteName = getQuadNameAt(i);
			// Texture paths come from the quad name, e.g. stone "3" loads stone3.pkm and
			// stone3_alpha.pkm under Islands/Stones.
			setQuadTextures(spriteName, "Islands/Stones/stone" + spriteName + ".pkm", "Islands/Stones/stone" + spriteName + "_alpha.pkm");
			getStone(spriteName).bindTexture(0, 0);
			getStone(spriteName).bindTexture(1, 1);
			
			StoneMotion stone = new StoneMotion(this);
			stone.offset = 0F;
			stone.direction = RandomRange.unit() >= 0.5F ? -1.0F : 1.0F;
			stone.speed = driftSpeed + (driftSpeed * RandomRange.between(-0.33F, 0.33F));
			stone.limit = 0.25F;
			stone.angularDirection = RandomRange.unit() >= 0.5F ? -1.0F : 1.0F;
			// At 0.0036 degrees per time unit, a full turn takes 100000 units before StoneMotion
			// resets the angle to 0.
			stone.angularSpeed = spinSpeed + (spinSpeed * RandomRange.between(-0.33F, 0.33F));
			stone.angle = 0.0F;
			stones.put(spriteName, stone);
		}
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}
	
	@Override
	public void draw() {
		setCameraOffset(offsetX, offsetY);
		super.draw();
	}
	
	@Override
	public BaseSprite getQuad(String name) {
		return getStone(name);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		if (!SkyClock.currentKey().isBlending()) {
			System.arraycopy(SkyClock.currentColor(), 0, hueRgb, 0, 3);
		} else {
			float progress = SkyClock.progress(0L);
			float[] startColor = SkyClock.currentColor();
			float[] endColor = SkyClock.colorOf(SkyClock.currentKey().next());
			for (int i = 0; i < 3; i++) {
				hueRgb[i] = startColor[i] * (1F - progress) + endColor[i] * progress;
			}
		}
		
		if (lastTime == 0) {
			lastTime = time;
		}
		
		// All stones share one delta, so each advances over the same interval whatever the table's
		// iteration order.
		long deltaT = (time - lastTime);
		Iterator iterator = stones.values().iterator();
		for (; iterator.hasNext(); ) {
			StoneMotion stone = (StoneMotion) iterator.next();
			stone.advanceOffset(deltaT);
			stone.advanceAngle(deltaT);
		}
		lastTime = time;
	}
	
	@Override
	protected void onDrawQuad(String name) {
		setUniformVec3("hueColor", hueRgb[0], hueRgb[1], hueRgb[2]);
		setUniform1f("opacity", 1F);
	}
	
	@Override
	protected void onPreDrawQuad(String name) {
		// A name with no StoneMotion is drawn with no extra translation or rotation.
		StoneMotion stone = (StoneMotion) stones.get(name);
		if (stone != null) {
			getStone(name).translate(0.0F, stone.offset, 0.0F);
			getStone(name).rotate(stone.angle);
		}
	}

	@Override
	public void setName(String name) {
		// Do nothing
	}

	@Override
	public String getName() {
		return "FloatingStones";
	}
	
	public SceneNode getStone(String name) {
		return (SceneNode) super.getQuad(name);
	}
}
