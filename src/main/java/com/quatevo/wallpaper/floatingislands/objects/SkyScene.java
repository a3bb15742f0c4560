package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;
import com.quatevo.wallpaper.sprites.SceneNode;

/**
 * Full-screen sky quad. Outside a transition it shows one texture with the single-texture program.
 * While the clock's current key blends toward the next, texture unit 1 is enabled and the blend
 * program blends the two textures.
 */
public class SkyScene extends LayoutScene {

	private boolean large;
	private int singleTexProgram;
	private int blendProgram;

	public SkyScene(LeenSurfaceView surface, int singleTexProgram,
			int blendProgram, boolean large) {
		super(0);
		this.large = large;
		this.singleTexProgram = singleTexProgram;
		this.blendProgram = blendProgram;
		// The large layout uses a 640-unit quad and the others use 400.
		float size = large ? 640 : 400;
		addQuad(surface, "main", size, size);
		anchorQuadTo(getLastQuadName(), Anchor.RightOf, null);
		setDepth(-100f);
		setProgram(singleTexProgram);
	}
	
	@Override
	protected BaseSprite createQuad(LeenSurfaceView surface, float width, float height) {
		return new SceneNode(surface,width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		if ( !skyChanged ){
			return;
		}
		
		// Runs only on frames where the clock moved on to another key. A key that does not blend
		// drops the texture it was blended from and appends its own target, so the next
		// transition starts from the right pair.
		if ( !SkyClock.currentKey().isBlending() ){
			getSprite("main").enableTexture(1, false);
			removeQuadTexture("main", 0);
			appendTextures("main", new String[]{SkyClock.targetTexture()});
			setProgram(singleTexProgram);
			
		} else {
			getSprite("main").enableTexture(1, true);
			setProgram(blendProgram);
		}
	}
	
	@Override
	protected void onDrawQuad(String quadName) {
		// transitionFactor is only written while a transition runs, and the blend program is only
		// bound then.
		if ( SkyClock.currentKey().isBlending() ) {
			setUniform1f("transitionFactor", SkyClock.progress(0));
		}
	}

	@Override
	public String getName() {
		return "Sky";
	}

	@Override
	public BaseSprite getQuad(String name) {
		return getSprite(name);
	}
	
	@Override
	public void setName(String folder) {
		// Each key gets its own texture and the texture it blends into. The two keys of a pair
		// (SUNRISE and MORNING, DAY and AFTERNOON, ...) share the same textures.
		SkyClock.register(SkyColorKey.SUNRISE,"Sky/sky_sunrise.pkm","Sky/sky_day.pkm");
		SkyClock.register(SkyColorKey.MORNING,"Sky/sky_sunrise.pkm","Sky/sky_day.pkm");
		SkyClock.register(SkyColorKey.DAY,"Sky/sky_day.pkm","Sky/sky_sunset.pkm");
		SkyClock.register(SkyColorKey.AFTERNOON,"Sky/sky_day.pkm","Sky/sky_sunset.pkm");
		SkyClock.register(SkyColorKey.SUNSET,"Sky/sky_sunset.pkm","Sky/sky_night.pkm");
		SkyClock.register(SkyColorKey.DUSK,"Sky/sky_sunset.pkm", "Sky/sky_night.pkm");
		SkyClock.register(SkyColorKey.NIGHT, "Sky/sky_night.pkm","Sky/sky_sunrise.pkm");
		SkyClock.register(SkyColorKey.DAWN, "Sky/sky_night.pkm", "Sky/sky_sunrise.pkm");
		
		reloadQuads();
		
		// This runs after all eight keys are registered and the quads are reloaded, so the
		// SkyClock lookups have an entry for every key.
		setQuadTextures("main", SkyClock.currentTexture(), SkyClock.targetTexture());
		getSprite("main").bindTexture(0, 0);
		getSprite("main").bindTexture(1, 1);
		// This mirrors the branch in onFrame so the first frame after loading uses the matching
		// program and texture units.
		if ( SkyClock.currentKey().isBlending() ) {
			setProgram(blendProgram);
			getSprite("main").enableTexture(1, true);
		} else {
			setProgram(singleTexProgram);
			getSprite("main").enableTexture(1, false);
		}
	}
	
	public SceneNode getSprite(String name){
		return (SceneNode)super.getQuad(name);
	}
	
	@Override
	public void draw() {
		// The large layout shifts the sky down by 40 units.
		setCameraOffset(0f, large ? -40f : 0f);
		super.draw();
	}
}
