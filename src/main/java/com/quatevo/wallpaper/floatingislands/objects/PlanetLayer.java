/*
 * Draws one planet quad whose textures and shader program follow the sky clock. setName fills two
 * tables that map each sky key to a primary and a secondary texture path, loads the alpha, primary
 * and secondary textures, and picks a program. setName must come first, because both tables are
 * empty until it runs. onFrame reacts only to key changes. During a blend it enables the third
 * texture and switches to the blend program. Otherwise it swaps the second texture for the current
 * key's secondary and returns to the idle program.
 */
package com.quatevo.wallpaper.floatingislands.objects;

import com.quatevo.leengl.wallpaper.Anchor;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyClock;
import com.quatevo.wallpaper.floatingislands.effects.sky.SkyColorKey;

import java.util.Hashtable;

/**
 * Single planet quad. Unit 0 holds the alpha mask, unit 1 the current sky key's texture and unit 2
 * the next one's. While blending, the blend program mixes units 1 and 2.
 */
public class PlanetLayer extends LayoutScene {
	/**
	 * Both tables map a SkyColorKey to a texture path without its .pkm extension.
	 */
	private Hashtable primaryTextures = new Hashtable();
	private Hashtable secondaryTextures = new Hashtable();
	private boolean large;

	private int idleProgram;
	/**
	 * The two programs are switched by setProgram in setName and onFrame.
	 */
	private int blendProgram;

	public PlanetLayer(LeenSurfaceView leensurfaceview, int idleProgram, int blendProgram, boolean large, float scale) {
		// The program passed to the base class is replaced by setProgram before any texture is
		// shown.
		super(0);

		this.large = large;
		this.idleProgram = idleProgram;
		this.blendProgram = blendProgram;

		// The size is scaled by the factor given. For example, scale 0.5 gives 135 when large and
		// 90 otherwise.
		float size = large ? (270.0f * scale) : (180.0f * scale);
		addQuad(leensurfaceview, "main", size, size);
		anchorQuadTo(getLastQuadName(), Anchor.RightOf, null);
		setDepth(-89.0F);
	}

	private void registerStateTextures(SkyColorKey skycolorkey, String primaryTexture, String secondaryTexture) {
		primaryTextures.put(skycolorkey, primaryTexture);
		secondaryTextures.put(skycolorkey, secondaryTexture);
	}

	private String currentSecondaryTexture() {
		SkyColorKey skycolorkey = SkyClock.currentKey();

		// Returns null for a key that has not been registered, which covers every key before
		// setName runs.
		return secondaryTextures.containsKey(skycolorkey) ? (String) secondaryTextures.get(skycolorkey) : null;
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}

	@Override
	public void onFrame(long time, boolean skyChanged) {
		// Program and texture state change only on frames where the sky key changed.
		if (skyChanged) {
			if (SkyClock.currentKey().isBlending()) {
				// Unit 2 holds the next phase's texture, and the blend program mixes it with unit
				// 1.
				getSprite("main").enableTexture(2, true);
				setProgram(blendProgram);
			} else {
				getSprite("main").enableTexture(2, false);
				// Drops texture 1 and appends the current key's secondary texture, then goes back
				// to the single-texture program.
				removeQuadTexture("main", 1);
				appendTextures("main", new String[] { currentSecondaryTexture() + ".pkm" });
				setProgram(idleProgram);
			}
		}
	}

	@Override
	protected void onDrawQuad(String quadName) {
		setUniform1f("opacity", 1.0f);

		if (SkyClock.currentKey().isBlending()) {
			// transitionFactor is sent only while blending, from the clock's progress value.
			setUniform1f("transitionFactor", SkyClock.progress(0));
		}
	}

	@Override
	public String getName() {
		return "Planet";
	}

	@Override
	public BaseSprite getQuad(String quadName) {
		return getSprite(quadName);
	}

	@Override
	public void setName(String newName) {
		// set up texture table
		registerStateTextures(SkyColorKey.SUNRISE, "Sky/Planet/" + ("planet_blue_sunrise"), "Sky/Planet/" + ("planet_blue_day"));
		registerStateTextures(SkyColorKey.MORNING, "Sky/Planet/" + ("planet_blue_sunrise"), "Sky/Planet/" + ("planet_blue_day"));

		registerStateTextures(SkyColorKey.DAY, "Sky/Planet/" + ("planet_blue_day"), "Sky/Planet/" + ("planet_blue_sunset"));
		registerStateTextures(SkyColorKey.AFTERNOON, "Sky/Planet/" + ("planet_blue_day"), "Sky/Planet/" + ("planet_blue_sunset"));

		registerStateTextures(SkyColorKey.SUNSET, "Sky/Planet/" + ("planet_blue_sunset"), "Sky/Planet/" + ("planet_blue_night"));
		registerStateTextures(SkyColorKey.DUSK, "Sky/Planet/" + ("planet_blue_sunset"), "Sky/Planet/" + ("planet_blue_night"));

		registerStateTextures(SkyColorKey.NIGHT, "Sky/Planet/" + ("planet_blue_night"), "Sky/Planet/" + ("planet_blue_sunrise"));
		registerStateTextures(SkyColorKey.DAWN, "Sky/Planet/" + ("planet_blue_night"), "Sky/Planet/" + ("planet_blue_sunrise"));

		// The quad is reloaded before the three textures are set.
		reloadQuads();

		setQuadTextures("main", new String[] { "Sky/Planet/" + "planet_blue_alpha.pkm",
				String.valueOf(primaryTextures.containsKey(SkyClock.currentKey()) ? (String) primaryTextures.get(SkyClock.currentKey()) : null)
						+ ".pkm", String.valueOf(currentSecondaryTexture()) + ".pkm" });
		// Texture i is bound to unit i: 0 for the alpha mask, 1 for the primary and 2 for the
		// secondary.
		getSprite("main").bindTexture(0, 0);
		getSprite("main").bindTexture(1, 1);
		getSprite("main").bindTexture(2, 2);

		// Same program and unit-2 choice as onFrame uses when the sky key changes.
		if (SkyClock.currentKey().isBlending()) {
			setProgram(blendProgram);
			getSprite("main").enableTexture(2, true);
		} else {
			setProgram(idleProgram);
			getSprite("main").enableTexture(2, false);
		}
	}

	public SceneNode getSprite(String quadName) {
		return (SceneNode) super.getQuad(quadName);
	}

	@Override
	public void draw() {
		// camera offset depends on size
		if (large) {
			// The offset is chosen by size on every draw: (-80, 25) when large, (-30, 0)
			// otherwise.
			setCameraOffset(-80.0f, 25.0f);
		} else {
			setCameraOffset(-30.0f, 0.0f);
		}

		super.draw();
	}
}
