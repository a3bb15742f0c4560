package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.math.Velocity;
import com.quatevo.leengl.solar.ClockTime;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.sprites.SceneNode;

import java.util.Calendar;

/**
 * Sun disc and rotating streak on a parabolic path that is driven by the wall clock between
 * sunrise and the end of SUNSET.
 */
public class SunScene extends LayoutScene {

	private boolean large;
	private boolean gyroActive;
	private float height;
	private float x;
	private float gyroStrength;
	private float radius;
	private float baseHeight;
	private float limit;
	private float curvature;
	private float direction;
	private float progress = 1f;
	private float streakAngle;
	private float xPerMs;
	private float speed;
	private long lastTime = 0;
	private long now;
	private boolean visible = true;
	private boolean animating = false;
		
	public SunScene(LeenSurfaceView surface, int program, boolean large, boolean gyroActive, float gyroStrength){
		super(program);
		this.large = large;
		this.gyroActive = gyroActive;
		this.gyroStrength = gyroStrength;
		
		float size = large ? 23 : 15;
		float streak = large ? 120 : 80;
		
		addQuad(surface, "sun", size, size);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), null);
		setQuadDepth(getLastQuadName(), -99f);
		setQuadTextures(getLastQuadName(), "Sky/Sun/sun.pkm","Sky/Sun/sun_alpha.pkm");
		
		addQuad(surface, "streak", streak, streak);
		setQuadPosition(getLastQuadName(), ScrollSlot.zero(), getPreviousQuadName());
		setQuadDepth(getLastQuadName(), -98.999f);
		setQuadTextures(getLastQuadName(), "Sky/Sun/sun_streak.pkm","Sky/Sun/sun_streak_alpha.pkm");
	
		for ( int i=0 ; i < getQuadCount() ; i++ ){
			String name = getQuadNameAt(i);
			getSprite(name).bindTexture(0, 0);
			getSprite(name).bindTexture(1, 1);
		}
		
		float bottom;
		if ( gyroActive ){
			if ( large ){
				// With gyro active the radius grows with gyroStrength. For example, large with
				// gyroStrength 0.5 gives radius 200 and baseHeight 57.5.
				radius = 150f + 100f*gyroStrength;
				baseHeight = 55f + 5f*gyroStrength;
				bottom = -130f;
			} else {
				radius = 70f + 60f*gyroStrength;
				baseHeight = 55f + 5f*gyroStrength;
				bottom = -120f;
			}
		} else {
			if ( large ){
				radius = 150f;
				baseHeight = 55f;
				bottom = -45f;
			} else {
				radius = 70f;
				baseHeight = 55f;
				bottom = -52f;
			}
		}
		// Chosen so height is baseHeight at x 0 and reaches bottom at x ±radius. For
		// example, small without gyro gives (−52−55)/4900 ≈ −0.0218.
		curvature = (bottom - baseHeight)/(radius*radius);
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView surface, float width, float height) {
		return new SceneNode(surface,width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		now = time;
		
		if ( lastTime == 0 ){
			lastTime = time;
		}
		
		if ( animating ){
			progress += ((now-lastTime)*speed*direction);
			
			if ( (direction > 0f && progress >= limit) || 
					( direction < 0f && progress <= limit ) ){
				progress = limit;
				animating = false;
			}
		}
		
		// With a fixed clock, visibility is set in setName and draw uses a constant position.
		if ( SkyClock.isFixed() ) return;
		
		// The sun is shown from SUNRISE through SUNSET.
		visible = SkyClock.currentKey().equals(SkyColorKey.SUNRISE) ||
				SkyClock.currentKey().equals(SkyColorKey.MORNING) ||
				SkyClock.currentKey().equals(SkyColorKey.DAY) ||
				SkyClock.currentKey().equals(SkyColorKey.AFTERNOON) ||
				SkyClock.currentKey().equals(SkyColorKey.SUNSET);
		
		if ( visible ){
			Calendar cal = Calendar.getInstance();
			// Milliseconds since midnight minus the sunrise time, which is negative before
			// sunrise. x goes from −radius at sunrise to +radius at the end of SUNSET.
			long offset = (cal.get(Calendar.HOUR_OF_DAY)*3600000 +
				cal.get(Calendar.MINUTE)*60000 +
				cal.get(Calendar.SECOND)*1000) + cal.get(Calendar.MILLISECOND) -
					SkyColorKey.SUNRISE.getTime().toMillis();
			// sun follows a parabola, moving with the time elapsed since sunrise
			x = -radius + offset*xPerMs;
			height = baseHeight + curvature*x*x;
		}
	}

	@Override
	protected void onDrawQuad(String quadName) {
		setUniform1f("opacity", progress);
		setUniformVec3("hueColor", 1f,1f,1f);
	}

	@Override
	public String getName() {
		return "Sun";
	}
	
	@Override
	protected void onPreDrawQuad(String quadName){
		if ( quadName.equals("streak") ){
			SceneNode streak = getSprite(quadName);
			// draw sets lastTime after drawing, so this is the time since the previous frame. At
			// 0.001 per ms, one turn takes 6 minutes.
			long elapsed = now - lastTime;
			streakAngle -= ((elapsed)*0.001f);
			if ( Math.abs(streakAngle) >= 360 ){
				streakAngle = 0;
			}
			streak.rotateAround(0f, 0f, streakAngle);
		}
	}

	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	@Override
	public void setName(String folder) { 
		if ( SkyClock.isFixed() ){
			if ( SkyClock.currentKey().equals(SkyColorKey.DAY) ){
				visible = true;
			} else {
				visible = false;
			}
		} else {
			long total = ClockTime.diffMillis( SkyColorKey.SUNSET.getEndTime(), 
					SkyColorKey.SUNRISE.getTime() );
			// total must be nonzero.
			xPerMs = (radius*2f)/(total);
		}
	}
	
	public SceneNode getSprite(String name){
		return (SceneNode)super.getQuad(name);
	}

	@Override
	public void draw() {
		// A fixed clock puts the sun at a constant offset at baseHeight.
		Velocity currentPos = SkyClock.isFixed() ?
				new Velocity(large ? 70f : 20f, baseHeight) : 
				new Velocity(x,height);
		setCameraOffset(currentPos.x, currentPos.y);
		super.draw();
		// Updated after super.draw, so onPreDrawQuad still sees the previous frame's time.
		lastTime = now;
	}
	
	@Override
	public boolean isEnabled(){
		return visible;
	}
}
