/*
 * Moves a two-quad sprite across a horizontal band one leg at a time, with a random pause before
 * each leg. setTarget (or updateShip) sets the band and speed base and places the ship at the
 * start of a leg. onFrame then computes the sky tint and night opacity, and either ends a pause or
 * moves the ship along path, starting a new leg once endPoint is passed. draw applies any pending
 * texture flip and offsets the camera by position.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.VectorMath;
import com.quatevo.leengl.math.RandomRange;
import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.sprites.SceneNode;

import java.util.Hashtable;

/**
 * A ship that travels between minX and maxX at random heights. While waiting is true, the position
 * holds until duration runs out. After that, it steps along path until it reaches endPoint, then
 * picks a new path.
 */
public abstract class FloatingShip extends LayoutScene {

	/**
	 * Last start height for each runtime class, shared by all instances, so that successive legs
	 * of ships of one subclass start at spread-out heights.
	 */
	private static Hashtable lastStartHeights = new Hashtable();
	
	public static int instanceCount = 0;
	public static String baseName = "SpaceShip";
	
	/**
	 * minStart is the speed base given to setTarget, span is how far setProgress can lower it, and
	 * current is the base that randomSpeed draws from.
	 */
	private float minStart;
	private float span;
	private float current;
	private float speed;
	private float[] hueColor = new float[3];
	private float opacity = 1f;
	/**
	 * lastTime marks when the current pause began, and 0 means no frame yet; lastChange marks when
	 * the current movement began and is the origin for the distance travelled.
	 */
	private long now = 0;
	private long lastChange = 0;
	private long lastTime = 0;
	/**
	 * Pause length in ms: 3000 to 15000 for the first pause, 3000 to 10000 after each later leg.
	 */
	private long duration = RandomRange.between(3000, 15000);
	
	private boolean waiting = false;
	/**
	 * flip records the current texture orientation, where true means a minX-to-maxX leg needs no
	 * flip; swapPending asks draw to flip both quads when a new leg's direction disagrees with it.
	 */
	private boolean flip = true;
	private boolean swapPending = false;
	private float minX = 0;
	private float maxX = 0;
	private float minY = 0;
	private float maxY = 0;
	private int shipNumber;
	private int variant;
	private ScrollSlot startPoint = ScrollSlot.zero();
	private ScrollSlot endPoint = ScrollSlot.zero();
	private ScrollSlot position = ScrollSlot.zero();
	private Velocity path;
	
	public FloatingShip(LeenSurfaceView surfaceView, int program, int shipNumber,
			int variant, boolean large, boolean gyroActive) {
		super(program);
		this.shipNumber = shipNumber;
		this.variant = variant;
		float size = computeScale(large,gyroActive);
		String textureName = getTextureName(this.variant);
		
		// The night quad below is placed at zero offset from day quad "1", so both move together.
		addQuad(surfaceView, "1", size, size);
		setQuadPosition(getLastQuadName(), null, null);
		setQuadDepth(getLastQuadName(), computeDepth(shipNumber));
		setQuadTextures("1", textureName+".pkm",textureName+"_alpha.pkm");
		
		addQuad(surfaceView, "1_night", size, size);		
		setQuadPosition(getLastQuadName(),ScrollSlot.zero(), "1");
		setQuadDepth(getLastQuadName(), computeDepth(shipNumber) + 0.001f);
		setQuadTextures("1_night", textureName+"_night.pkm", textureName+"_alpha.pkm");
		// Each quad reads its colour texture from unit 0 and its alpha texture from unit 1.
		for ( int i=0 ; i < getQuadCount() ; i++ ){
			String name = getQuadNameAt(i);
			getSprite(name).bindTexture(0, 0);
			getSprite(name).bindTexture(1, 1);
		}
	}
	
	protected abstract float computeScale(boolean large, boolean gyroActive);
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView surface, float width, float height) {
		return new SceneNode(surface,width, height);
	}
	
	public static void updateShip(FloatingShip ship, float minX, float maxX, float minY, float maxY, float baseSpeed, float span, boolean waiting){
		if ( ship != null ){
			ship.setTarget(minX, maxX, minY, maxY, baseSpeed, span, waiting);
		}
	}
	
	/**
	 * Draws a height in [minY, maxY] and, when the range is not a single value and this class has
	 * a stored height, redraws up to 5 times while the height lies within one sprite height of the
	 * stored one; the last draw is kept even if still close. With sprite height 30 and stored 100,
	 * a draw of 110 is retried.
	 */
	private float randomStartHeight(){
		float value = RandomRange.between(this.minY, this.maxY);
		Float cachedVal = (Float)lastStartHeights.get(getClass());
		if (this.minY != this.maxY && cachedVal != null ){
			float height = getSprite("1").getSize().y;
			int count = 0;
			while ( Math.abs(cachedVal.floatValue() - value) < height && count < 5){
				value = RandomRange.between(this.minY, this.maxY);
				count++;
			}
		}
		lastStartHeights.put(getClass(),value);
		return value;
	}
	
	/**
	 * Resets the speed base to baseSpeed, which discards any setProgress value, and starts a fresh
	 * leg at startPoint; the timers are not touched.
	 */
	public void setTarget( float minX, float maxX, float minY, float maxY, float baseSpeed, float span, boolean waiting ){
		this.waiting = waiting;
		
		this.minX = minX;
		this.maxX = maxX;
		this.minY = minY;
		this.maxY = maxY;
		this.minStart = baseSpeed;
		this.span = span;
		this.current = this.minStart;
		speed = randomSpeed(current);
		
		float startHeight = randomStartHeight();
		if ( RandomRange.unit() >= 0.5f ){
			startPoint.set( this.minX, startHeight ) ;
			endPoint.set( this.maxX, RandomRange.between(this.minY, this.maxY) );
			swapPending = !flip;
		} else {
			startPoint.set( this.maxX, startHeight ) ;
			endPoint.set( this.minX, RandomRange.between(this.minY, this.maxY) );
			swapPending = flip;
		}
		path = VectorMath.normalize( VectorMath.subtract(startPoint, endPoint) );
		position.set(startPoint);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		now = time;
		// During a transition the tint mixes linearly toward the next key's colour; progress 0.25
		// gives 75% current colour and 25% next.
		if ( !SkyClock.currentKey().isBlending() ) {
			System.arraycopy(SkyClock.currentColor(), 0, hueColor, 0, 3);
			
		} else {
			float factor = SkyClock.progress(0);
			float[] start = SkyClock.currentColor();
			float[] end = SkyClock.colorOf( SkyClock.currentKey().next() );
				
			// interpolate between values
			for ( int i=0 ; i < 3 ; i++ ){
				hueColor[i] = start[i]*(1f - factor) + end[i]*factor;
			}
		}
		
		if ( SkyClock.currentKey().equals(SkyColorKey.NIGHT) ){
			opacity = 1f;
		} else if ( SkyClock.currentKey().equals(SkyColorKey.DUSK) ){
			opacity = SkyClock.progress(0);
		} else if ( SkyClock.currentKey().equals(SkyColorKey.DAWN) ){
			opacity = 1f - SkyClock.progress(0);
		} else {
			opacity = 0f;
		}
		
		// The first frame only records the clock, so elapsed times never start from 0.
		if ( lastTime == 0 || lastChange == 0 ){
			lastTime = now;
			lastChange = now;
			return;
		} 
		
		// When the pause ends, movement is timed from now and a new speed is drawn from current,
		// so a setProgress change takes effect here.
		if ( waiting && (now - lastTime) > duration ){
			waiting = false;
			lastChange = now;
			speed = randomSpeed(current);
			
		} else if ( !waiting ){
			// When the leg is done, the next leg is set up the same way as in setTarget and a new
			// pause starts from now.
			if ( position.hasPassed(endPoint, path) ){
				float startHeight = randomStartHeight();
				if ( RandomRange.unit() >= 0.5f ){
					startPoint.set( minX, startHeight ) ;
					endPoint.set( maxX, RandomRange.between(minY, maxY) );
					swapPending = !flip;
				} else {
					startPoint.set( maxX, startHeight ) ;
					endPoint.set( minX, RandomRange.between(minY, maxY) );
					swapPending = flip;
				}
				
				path = VectorMath.normalize( VectorMath.subtract(startPoint, endPoint) );
				position.set(startPoint);
				lastTime = now;
				duration = RandomRange.between(3000, 10000);
				waiting = true;
			} else {
				// Position is recomputed from startPoint rather than accumulated: a speed of 0.02
				// per ms after 500 ms gives 10 units along path.
				position = VectorMath.offsetBy(startPoint, path, speed*(now-lastChange));
			}
		}
	}

	@Override
	protected void onDrawQuad(String quadName) {
		// The day quad is tinted and fully opaque. The night quad is untinted, with opacity 1 in
		// NIGHT, rising through DUSK, falling through DAWN, and 0
		// otherwise.
		if ( !quadName.contains("night") ){
			setUniform1f("opacity", 1f);
			setUniformVec3("hueColor", hueColor[0], hueColor[1], hueColor[2]);
		} else {
			setUniformVec3("hueColor", 1f, 1f, 1f);
			setUniform1f("opacity", opacity);
		}
	}
	
	/**
	 * Uniform in [base/2, 1.5*base]; a base of 0.02 gives 0.01 to 0.03.
	 */
	protected float randomSpeed(float base){
		return RandomRange.between(base - base/2f, base/2f + base);
	}

	@Override
	public String getName() {
		return baseName + getShipNumber();
	}
	
	protected abstract String getTextureName(int variant);
	
	protected abstract float computeDepth(int shipNumber);
	
	/**
	 * Maps value 1 to minStart and 0 to minStart - span; with minStart 0.02 and span 0.01, value
	 * 0.5 gives 0.015. Only the next randomSpeed call sees the change.
	 */
	public void setProgress( float value ){
		current = minStart + (value - 1f) * span;
	}

	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	@Override
	public void setName(String folder) { }
	
	/**
	 * The cast holds because createQuad builds every quad as a SceneNode.
	 */
	public SceneNode getSprite(String name){
		return (SceneNode)super.getQuad(name);
	}

	@Override
	public void draw() {
		// The flip is applied here rather than when the leg starts, and flip toggles so that the
		// next leg's check compares against the new orientation.
		if ( swapPending ){
			for ( int i=0 ; i < getQuadCount() ; i++ ){
				getSprite(getQuadNameAt(i)).flipTexture();
			}
			flip = !flip;
			swapPending = false;
		}
		
		setCameraOffset(position.x, position.y);
		super.draw();
	}
	
	protected int getShipNumber() {
		return shipNumber;
	}
}
