/*
 * Keeps a base offset from the constructor and a current position derived from it. setPosition
 * mirrors the offset's signs into one of four corners and adds a fine shift. setCameraOffset adds
 * the camera's x each frame, so the quad moves with the view. contains tests a point already
 * expressed in the quad's model space.
 */
package com.quatevo.wallpaper.widgets;

import com.quatevo.leengl.math.ScrollSlot;
import com.quatevo.leengl.wallpaper.BaseSprite;
import com.quatevo.leengl.wallpaper.LayoutScene;
import com.quatevo.leengl.wallpaper.LeenSurfaceView;
import com.quatevo.wallpaper.sprites.SceneNode;

/**
 * On-screen settings button: one square quad, colour on texture unit 0 and its mask on unit 1. It
 * sits in a corner of the screen and stays there while the camera scrolls.
 */
public class DirectButton extends LayoutScene {

	/**
	 * Side of the square quad in units, and also the extent of the hit test.
	 */
	private float size;
	private float offsetX;
	private float offsetY;
	/**
	 * Current corner position; it starts at the top-right offsets until setPosition is called.
	 */
	private float positionX;
	private float positionY;

	/**
	 * The offsets place the centre of the button from the centre of the screen, in units at the
	 * button's depth of -2.5, where the screen is 5 units high.
	 */
	public DirectButton(LeenSurfaceView view, float size, int program, float offsetX, float offsetY) {
		super(program);
		this.size = size;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.positionX = offsetX;
		this.positionY = offsetY;
		addQuad(view, "main", size, size);
		setQuadPosition("main", ScrollSlot.zero(), null);
		setDepth(-2.5f);
		setQuadTextures("main", "Button/direct_button.pkm", "Button/direct_button_alpha.pkm");
		getSprite("main").bindTexture(0, 0);
		getSprite("main").bindTexture(1, 1);
	}

	@Override
	protected BaseSprite createQuad(LeenSurfaceView view, float width, float height) {
		return new SceneNode(view, width, height);
	}

	@Override
	protected void onDrawQuad(String quadName) {}

	@Override
	public String getName() {
		return "DirectButton";
	}

	@Override
	public void setName(String name) {
		// The name is fixed and the textures are loaded by the constructor, so this is ignored.
	}

	/**
	 * Position is "topleft", "topright", "bottomleft" or "bottomright"; anything else counts as
	 * top right. h and v move the button right and up in hundredths of a unit.
	 */
	public void setPosition(String position, int h, int v) {
		// endsWith and startsWith are case-sensitive. Example: offsets 1.5 and 2.0 with
		// bottomleft, h 20 and v −10 give x = −1.5 + 0.2 = −1.3 and y = −2.0 − 0.1 = −2.1.
		positionX = (position.endsWith("left") ? -offsetX : offsetX) + h / 100f;
		positionY = (position.startsWith("bottom") ? -offsetY : offsetY) + v / 100f;
	}

	/**
	 * Model matrix of the button's quad as used by the last draw.
	 */
	public float[] getTransform() {
		return getSprite("main").getModelMatrix();
	}

	/**
	 * The point is in the quad's model coordinates, where the quad is centred on the origin.
	 */
	public boolean contains(ScrollSlot point) {
		// Inclusive at the edges: a 0.5-unit button accepts x from −0.25 to 0.25.
		return Math.abs(point.x) <= size / 2 && Math.abs(point.y) <= size / 2;
	}

	/**
	 * Follows the camera's x position, so the button keeps its place on screen.
	 */
	public void setCameraOffset(float cameraX) {
		// Only x takes the camera's position; y is never scrolled.
		setCameraOffset(cameraX + positionX, positionY);
	}

	public void release() {
		clearQuads();
	}

	public SceneNode getSprite(String name) {
		// The cast holds because createQuad only ever makes SceneNodes.
		return (SceneNode)super.getQuad(name);
	}
}
