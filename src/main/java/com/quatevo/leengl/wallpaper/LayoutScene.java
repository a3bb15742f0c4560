/*
 * Keeps named sprites (quads) in insertion order, places them at absolute positions or edge to
 * edge against another quad, and draws them with one GL program. Each placement recomputes the
 * layout bounds, and their center becomes the origin that draw subtracts from every quad. draw
 * builds each enabled sprite's model matrix from its position and depth, the negated origin and an
 * optional camera offset that absorbs pending translate calls. It then runs the subclass hooks and
 * draws the sprite if visible. The program and matrices are kept and pushed both to current
 * sprites and to sprites added later.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;

import com.quatevo.leengl.math.Point2;
import com.quatevo.leengl.math.ScrollSlot;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class LayoutScene implements FrameSink, Drawable2 {

	/**
	 * Name given to the latest addQuad call.
	 */
	private String lastQuadName;
	/**
	 * Name added just before lastQuadName.
	 */
	private String previousQuadName;
	/**
	 * Maps name to QuadEntry; insertion order sets the draw order and the indexes used by
	 * getQuadNameAt.
	 */
	private LinkedHashMap quads;
	/**
	 * NaN means unset; getDepth then takes a value from the quads.
	 */
	private float depth;
	/**
	 * Center of the quads' position bounds, subtracted from every quad in draw so the layout is
	 * centered.
	 */
	private ScrollSlot origin;
	private int program;
	/**
	 * Null until setCameraOffset; draw applies the offset only once it exists.
	 */
	private float[] cameraOffset;
	/**
	 * Sum of translate calls not yet applied; draw adds it to cameraOffset and zeroes it.
	 */
	private float[] pendingOffset;
	private float[] viewMatrix;
	private float[] projectionMatrix;

	public LayoutScene(int program) {
		origin = new ScrollSlot(0.0F, 0.0F);
		depth = Float.NaN;
		lastQuadName = null;
		previousQuadName = null;
		quads = new LinkedHashMap();
		this.program = program;
	}

	/**
	 * addQuad passes its width and height here as the last two arguments.
	 */
	protected abstract BaseSprite createQuad(LeenSurfaceView surface, float x, float y);
	/**
	 * Called in draw for each enabled quad after onPreDrawQuad, with the model matrix already
	 * built and before the sprite is drawn.
	 */
	protected abstract void onDrawQuad(String quadName);

	/**
	 * topLeft ends with the smallest x and largest y; bottomRight ends with the largest x and
	 * smallest y.
	 */
	private void recalculateBounds() {
		// Callers reach this only after finding an entry, so the map has at least one quad; every
		// quad must have a position by then, since each one is read.
		int num = 0;
		ScrollSlot topLeft = null;
		ScrollSlot bottomRight = null;
		BaseSprite topSprite = null;
		BaseSprite bottomSprite = null;
		BaseSprite leftSprite = null;
		BaseSprite rightSprite = null;
		QuadEntry quad;
		
		for(Iterator iterator = quads.values().iterator(); iterator.hasNext(); ) {
			quad = (QuadEntry)iterator.next();
			if(num == 0) {
				leftSprite = rightSprite = topSprite = bottomSprite = quad.sprite;
			}
			
			// The first entry seeds both corners with its own position.
			if(topLeft == null && bottomRight == null) {
				topLeft = new ScrollSlot(quad.position.x, quad.position.y);
				bottomRight = new ScrollSlot(quad.position.x, quad.position.y);
				continue;
			}
			
			if(topLeft.x > quad.position.x) {
				topLeft.x = quad.position.x;
				leftSprite = quad.sprite;
			}
			
			// Larger y counts as higher, so the top edge keeps the maximum y.
			if(topLeft.y < quad.position.y) {
				topLeft.y = quad.position.y;
				topSprite = quad.sprite;
			}
			
			if(bottomRight.x < quad.position.x) {
				bottomRight.x = quad.position.x;
				rightSprite = quad.sprite;
			}
			
			if(bottomRight.y > quad.position.y) {
				bottomRight.y = quad.position.y;
				bottomSprite = quad.sprite;
			}
			++num;
		}
		
		// Midpoint of the bounds; for x from -1 to 3, centerX = 3 - (3 - -1) / 2 = 1.
		float centerX = bottomRight.x - (bottomRight.x - topLeft.x) / 2.0F;
		float centerY = topLeft.y - (topLeft.y - bottomRight.y) / 2.0F;
		origin.set(centerX, centerY);
		Point2 totalSize = new Point2(bottomRight.x + 
				rightSprite.getSize().x/2 -
				(topLeft.x - leftSprite.getSize().x/2), 
				topLeft.y + topSprite.getSize().y/2 - 
				(bottomRight.y - bottomSprite.getSize().y/2));
	}

	public String getLastQuadName() {
		return lastQuadName;
	}

	/**
	 * Overwrites every quad's depth as well, and a non-NaN value stops getDepth from deriving it
	 * from the quads.
	 */
	public void setDepth(float depth) {
		this.depth = depth;
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry quad = (QuadEntry)iterator.next();
			quad.depth = this.depth;
		}
	}

	/**
	 * The array is allocated once; from then on draw applies the offset, plus any pending
	 * translate, to every quad.
	 */
	public void setCameraOffset(float x, float y) {
		if(cameraOffset == null) {
			cameraOffset = new float[2];
		}
		
		cameraOffset[0] = x;
		cameraOffset[1] = y;
	}

	/**
	 * getUniformLocation and draw use the new program as well.
	 */
	public void setProgram(int program) {
		this.program = program;
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry quad = (QuadEntry)iterator.next();
			quad.sprite.setProgram(this.program);
		}
	}
	
	@Override
	public void onFrame(long currentTime, boolean skyChanged) {}

	/**
	 * A duplicate name throws. The new entry has no position and depth 0, so it must be placed
	 * with setQuadPosition or anchorQuadTo before draw, which reads the position.
	 */
	public void addQuad(LeenSurfaceView surface, String name, float width, float height) {
		if(quads.containsKey(name)) {
			throw new RuntimeException("Duplicate quad name: " + name);
		}
		QuadEntry entry = new QuadEntry();
		entry.sprite = createQuad(surface, width, height);
		entry.sprite.createBuffers();
		entry.sprite.setProgram(program);
		// Passes the matrices stored by setMatrices, which are null if setMatrices has not run
		// yet.
		entry.sprite.setProjection(projectionMatrix);
		entry.sprite.setViewMatrix(viewMatrix);
		quads.put(name, entry);
		
		// After put the size is at least 1, so previousQuadName always takes the old last name;
		// adding "a" then "b" leaves previous "a" and last "b".
		if(quads.size() > 0) {
			previousQuadName = lastQuadName;
		}
		
		lastQuadName = name;
	}



	/**
	 * Expects an existing name.
	 */
	public void setQuadDepth(String name, float depth) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		entry.depth = depth;
	}

	/**
	 * glUniform* writes to the program in use, so these setters belong after draw's glUseProgram,
	 * as in the draw hooks.
	 */
	public void setUniformVec3(String name, float x, float y, float z) {
		GLES20.glUniform3f(getUniformLocation(name), x, y, z);
	}

	public void setUniformVec4(String name, float x, float y, float z, float w) {
		GLES20.glUniform4f(getUniformLocation(name), x, y, z, w);
	}

	public void removeQuadTexture(String name, int textureIndex) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		entry.sprite.removeTexture(textureIndex);
	}

	/**
	 * An unknown name or anchor leaves everything unchanged. Without an anchor the position is
	 * absolute (null becomes zero) and the object is stored as is. With an anchor it is an offset
	 * from the anchor's center, e.g. anchor (2, 1) and offset (0.5, -1) give (2.5, 0).
	 */
	public void setQuadPosition(String name, ScrollSlot position, String anchorTo) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		if(entry == null) return;
		
		if(anchorTo == null) {
			entry.position = position == null ? ScrollSlot.zero() : position;
			recalculateBounds();
			return;
		}
		
		QuadEntry anchorEntry = (QuadEntry)quads.get(anchorTo);
		if(anchorEntry == null) return;
		ScrollSlot newPosition = new ScrollSlot(anchorEntry.position.x + position.x,
				anchorEntry.position.y + position.y);
		entry.position = newPosition;
		recalculateBounds();
	}

	/**
	 * Places the quad edge to edge with the anchor on one axis and shares its other coordinate.
	 * Example for LeftOf: anchor at x 0 with width 2 and quad width 1 give x = 0 - 1 - 0.5 = -1.5.
	 * A null anchorTo puts the quad at zero.
	 */
	public void anchorQuadTo(String name, Anchor anchor, String anchorTo) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		if(entry == null) return;
		
		if(anchorTo == null) {
			((QuadEntry)quads.get(name)).position = ScrollSlot.zero();
			recalculateBounds();
			return;
		}
		
		QuadEntry anchorEntry = (QuadEntry)quads.get(anchorTo);
		if(anchorEntry == null) return;
		
		switch(anchor) {
		case LeftOf:
			float horizPos = anchorEntry.position.x - 
					anchorEntry.sprite.getSize().x / 2;
			horizPos += -entry.sprite.getSize().x / 2;
			entry.position = new ScrollSlot(horizPos, anchorEntry.position.y);
			break;
		case RightOf:
			horizPos = anchorEntry.position.x + anchorEntry.sprite.getSize().x / 2;
			horizPos += entry.sprite.getSize().x / 2;
			entry.position = new ScrollSlot(horizPos, anchorEntry.position.y);
			break;
		case BottomOf:
			float vertPos = anchorEntry.position.y + -anchorEntry.sprite.getSize().y / 2;
			vertPos += -entry.sprite.getSize().y / 2;
			entry.position = new ScrollSlot(anchorEntry.position.x, vertPos);
			break;
		case TopOf:
			vertPos = anchorEntry.position.y + anchorEntry.sprite.getSize().y / 2;
			vertPos += entry.sprite.getSize().y / 2;
			entry.position = new ScrollSlot(anchorEntry.position.x, vertPos);
		}
		
		recalculateBounds();
	}

	/**
	 * Expects an existing name.
	 */
	public void setQuadTextures(String name, String... textures) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		entry.sprite.loadTextures(textures);
	}

	/**
	 * Keeps the matrices for quads added later and hands them to every current sprite.
	 */
	@Override
	public void setMatrices(float[] viewMatrix, float[] projectionMatrix) {
		this.viewMatrix = viewMatrix;
		this.projectionMatrix = projectionMatrix;
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry entry = (QuadEntry)iterator.next();
			entry.sprite.setProjection(this.projectionMatrix);
			entry.sprite.setViewMatrix(this.viewMatrix);
		}
		
	}

	/**
	 * Walks the keys in insertion order, so index 0 is the first quad added; an out-of-range index
	 * gives null.
	 */
	public String getQuadNameAt(int idx) {
		if(idx < 0 || idx >= quads.size()) return null;
		int n = 0;
		
		for(Iterator iterator = quads.keySet().iterator(); iterator.hasNext(); ++n) {
			String key = (String)iterator.next();
			if(n == idx) return key;
		}
		
		return null;
	}

	/**
	 * Calls add up, so translate(1, 0) twice gives (2, 0). The sum stays pending until a draw with
	 * a camera offset set and an enabled quad.
	 */
	public void translate(float dx, float dy) {
		if(pendingOffset == null) {
			pendingOffset = new float[2];
			pendingOffset[0] = dx;
			pendingOffset[1] = dy;
		} else {
			pendingOffset[0] += dx;
			pendingOffset[1] += dy;
		}
	}

	/**
	 * No-op by default; runs just before onDrawQuad for the same quad.
	 */
	protected void onPreDrawQuad(String quadName) {}

	public void setUniform1f(String name, float value) {
		GLES20.glUniform1f(getUniformLocation(name), value);
	}

	public void appendTextures(String name, String... textures) {
		QuadEntry entry = (QuadEntry)quads.get(name);
		entry.sprite.appendTextures(textures);
	}

	/**
	 * Looked up on every call; a name the program lacks gives -1, which glUniform calls ignore.
	 */
	protected int getUniformLocation(String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	public String getPreviousQuadName() {
		return previousQuadName;
	}

	/**
	 * Expects an existing name.
	 */
	public BaseSprite getQuad(String name) {
		return ((QuadEntry)quads.get(name)).sprite;
	}

	/**
	 * Only the map is emptied; lastQuadName, previousQuadName and origin keep their values.
	 */
	public void clearQuads() {
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry entry = (QuadEntry)iterator.next();
			entry.sprite.destroy();
		}
		
		quads.clear();
	}

	/**
	 * Only releases each sprite's textures; loading them again is left to the sprites.
	 */
	public void reloadQuads() {
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry entry = (QuadEntry)iterator.next();
			entry.sprite.releaseTextures();
		}
		
	}

	/**
	 * A quad that is disabled or hidden never blocks readiness, and an empty scene counts as
	 * ready.
	 */
	@Override
	public boolean isReady() {
		boolean baseReady = true;
		Iterator iterator = quads.values().iterator();
		
		while(iterator.hasNext()) {
			QuadEntry entry = (QuadEntry)iterator.next();
			if(entry.sprite.isEnabled() && entry.sprite.isVisible() && !entry.sprite.isLoaded()) {
				baseReady = false;
				break;
			}
		}
		
		return baseReady;
	}

	@Override
	public void draw() {
		// Switches program only when another one is current, so a shared program is not bound
		// again.
		if(getCurrentProgram() != getProgram()) {
			GLES20.glUseProgram(getProgram());
		}

		Iterator iterator = quads.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			QuadEntry quad = (QuadEntry) entry.getValue();
			if (quad.sprite.isEnabled()) {
				quad.sprite.resetModelMatrix();
				quad.sprite.translate(quad.position.x, quad.position.y, quad.depth);
				// Order: quad position and depth, then minus origin, then camera offset.
				quad.sprite.translate(-origin.x, -origin.y, 0);

				if (cameraOffset != null) {
					// The pending sum is folded in at the first enabled quad and zeroed, so later
					// quads in the same pass add nothing extra and all get the same offset.
					if (pendingOffset != null) {
						cameraOffset[0] += pendingOffset[0];
						cameraOffset[1] += pendingOffset[1];
						pendingOffset[0] = 0;
						pendingOffset[1] = 0;
					}

					quad.sprite.translate(cameraOffset[0], cameraOffset[1], 0);
				}

				onPreDrawQuad((String) entry.getKey());
				onDrawQuad((String) entry.getKey());
				// Hidden but enabled quads still get their matrix and hooks; only the draw call is
				// skipped.
				if (quad.sprite.isVisible()) quad.sprite.draw();
			}
		}

	}

	@Override
	public float getDepth() {
		// Keeps the depth of the last quad in the map and caches it; depths 0.1 then 0.5 give 0.5.
		// An empty map leaves NaN, so the next call tries again.
		if(Float.isNaN(depth)) {
			Iterator iterator = quads.values().iterator();
			
			while(iterator.hasNext()) {
				QuadEntry entry = (QuadEntry)iterator.next();
				depth = entry.depth;
			}
		}
		
		return depth;
	}

	public int getProgram() {
		return program;
	}


	/**
	 * Queries GL state, so it needs the GL thread with a current context.
	 */
	public int getCurrentProgram() {
		int[] cur = new int[1];
		GLES20.glGetIntegerv(GLES20.GL_CURRENT_PROGRAM, cur, 0);
		return cur[0];
	}

	public int getQuadCount() {
		return quads.size();
	}

	@Override
	public void reset() {
		clearQuads();
	}

	@Override
	public boolean isEnabled() {
		return true;
	}
}
