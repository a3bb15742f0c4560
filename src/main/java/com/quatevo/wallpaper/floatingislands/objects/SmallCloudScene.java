/*
 * Draws one small cloud whose camera offset comes from a ScrollSequence slot, tinted each frame
 * from the sky clock at a fixed 0.6 opacity. While animating, onFrame eases a size factor toward
 * targetFactor, resizes and re-chains the quads, and marks them dirty. draw then pushes the new
 * size to each sprite before looking up the slot and drawing. Textures are chosen by index, and
 * the scene's depth shifts slightly with index.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.Point2;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.solar.ScrollSequence;
import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.leengl.wallpaper.MultiTextureSprite;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.SceneBase;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;

import java.lang.ref.WeakReference;
import java.util.Arrays;

public class SmallCloudScene extends LayoutScene {

	/**
	 * Weak link to the parent scene, used only as part of the slot key and cleared in reset.
	 */
	private WeakReference sceneRef;
	private String sequenceName;
	private float[] hueColor = new float[3];
	private int index;
	private float size;
	/**
	 * Scale applied to size; 1 is the base size.
	 */
	private float factor = 1f;
	private float targetFactor;
	private float rate;
	private boolean animating = false;
	/**
	 * Set after a resize so that draw calls updateQuadSize once; draw then clears it.
	 */
	private boolean dirty = false;
	private long lastTime = 0;
	private long now;

	public SmallCloudScene(LeenSurfaceView surfaceView, SceneBase scene, int program,
			boolean large, int index, String sequenceName) {	
		super(program);
		this.sceneRef = new WeakReference(scene);
		this.index = index;
		this.sequenceName = sequenceName;
		this.size = large ? 67 : 40;
		String prefix = "Clouds/small_cloud"+index;
		
		addQuad(surfaceView, "cloud", size, size);
		anchorQuadTo(getLastQuadName(), Anchor.RightOf, null);
		setQuadTextures(getLastQuadName(),prefix+".pkm",prefix+"_alpha.pkm");
		getSprite(getLastQuadName()).bindTexture(0, 0);
		getSprite(getLastQuadName()).bindTexture(1, 1);
		// Index 1 gives -75.01 and index 2 gives -75.02, so clouds with different indexes never
		// share a depth.
		setDepth(-75f - index/100f);
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView surface, float width, float height) {
		return new MultiTextureSprite(surface, width, height);
	}

	protected int getIndex() {
		return index;
	}
	
	@Override
	public void onFrame(long time, boolean skyChanged) {
		now = time;
		if ( lastTime == 0 ){
			lastTime = time;
		}
		
		if ( animating ){
			// Factor moves by rate per ms, so a rate of 0.001 over 200 ms adds 0.2. The sign of
			// rate sets the direction, and the check below clamps at targetFactor and stops the
			// animation.
			factor += ((now-lastTime)*rate);
			if ( (rate > 0f && factor >= targetFactor) ||
					(rate < 0f && factor <= targetFactor)){
				factor = targetFactor;
				animating = false;
			}
			
			String prevQuad = null;
			// Each quad is anchored to the right of the one before it, and the first is anchored
			// to null, so the chain stays contiguous after resizing.
			for ( int i=0 ; i < getQuadCount() ; i++ ){
				String currentQuad = getQuadNameAt(i);
				getSprite(currentQuad).setSize(new Point2(size*factor,size*factor));
				anchorQuadTo(currentQuad,Anchor.RightOf,prevQuad);
				prevQuad = currentQuad;
			}
			
			dirty = true;
		}
		
		// Tint rules: white by default. Outside a transition, NIGHT takes the clock colour.
		// DUSK fades from white to the colour of the next key. DAWN fades
		// from the current colour back to white.
		if ( !SkyClock.currentKey().isBlending() ) {
			if ( SkyClock.currentKey().equals(SkyColorKey.NIGHT) ){
				System.arraycopy(SkyClock.currentColor(), 0, hueColor, 0, 3);
			} else {
				Arrays.fill(hueColor, 1f);
			}
			
		} else if ( SkyClock.currentKey().equals(SkyColorKey.DUSK) ||
				SkyClock.currentKey().equals(SkyColorKey.DAWN)){
			
			// This local shadows the size factor field and holds the clock's transition progress.
			float factor = SkyClock.progress(0);
			float[] start = SkyClock.currentColor();
			float[] end = new float[]{1f,1f,1f};
			if ( SkyClock.currentKey().equals(SkyColorKey.DUSK) ){
				start = new float[]{1f,1f,1f};
				end = SkyClock.colorOf(SkyClock.currentKey().next());
			}
				
			// interpolate between values
			for ( int i=0 ; i < 3 ; i++ ){
				hueColor[i] = start[i]*(1f - factor) + end[i]*factor;
			}
		} else {
			Arrays.fill(hueColor, 1f);
		}
		// Stored last so that the next frame's size step uses the time since this frame.
		lastTime = time;
	}

	@Override
	protected void onDrawQuad(String quadName) {
		setUniform1f("opacity", 0.6f);
		setUniformVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
	}

	@Override
	public String getName() {
		return "SmallCloud" + index;
	}

	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	@Override
	public void setName(String folder) { }
	
	/**
	 * Slot lookup is zero-based, so index 1 maps to slot 0.
	 */
	protected int getSlotIndex(){
		return index-1;
	}
	
	public MultiTextureSprite getSprite(String name){
		return (MultiTextureSprite)super.getQuad(name);
	}

	@Override
	public void draw() {
		if ( dirty ){
			for ( int i=0 ; i < getQuadCount() ; i++ ){
				getSprite(getQuadNameAt(i)).updateQuadSize();
			}
			dirty = false;
		}
		// The slot is keyed by sequence name, parent scene and slot index.
		ScrollSlot slot = ScrollSequence.getSlot( sequenceName, (SceneBase)sceneRef.get(), getSlotIndex() );
		setCameraOffset(slot.x, slot.y);
		super.draw();
	}
	
	@Override
	public void reset(){
		// Drops the parent link before the base reset.
		sceneRef.clear();
		super.reset();
	}
}
