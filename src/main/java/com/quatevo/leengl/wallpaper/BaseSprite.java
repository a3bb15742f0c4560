/*
 * Keeps one textured quad: its corner and texture-coordinate buffers, its model matrix and, per
 * texture index, the asset path, GL id, delivered load and load token. appendTextures starts one
 * load per new index with a fresh token, and onTextureLoaded finds the index again by that token
 * and records the id. Texture changes and draw all take the object lock, so the GL thread and
 * callers see the lists in step. createBuffers, setProgram, setProjection and setViewMatrix must
 * all have run before draw.
 */
package com.quatevo.leengl.wallpaper;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.quatevo.leengl.math.Point2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

/**
 * A textured quad of its size, centred on its model origin and drawn with projection x view x
 * model. Its textures are ETC1 assets, loaded off the GL thread through TextureManager and
 * uploaded on it; the quad counts as loaded once every requested texture is uploaded. Each texture
 * index is drawn on the unit bindTexture gave it, and an index without a unit is not bound.
 */
public class BaseSprite implements TextureLoadCallback {

	/**
	 * Asset paths by texture index; null until textures are requested and after releaseTextures.
	 */
	protected String[] textures;
	/**
	 * Unit and on/off state per texture index. They belong to the index, not to the texture, so
	 * they stay when textures are removed, released or appended.
	 */
	protected int[] textureUnits = new int[0];
	protected boolean[] textureEnabled = new boolean[0];
	protected FloatBuffer vertexBuffer;
	protected FloatBuffer texCoordBuffer;

	/**
	 * Package-visible so MultiTextureSprite.setSize can replace it; the buffers follow only after
	 * createBuffers runs.
	 */
	Point2 size;

	private final LeenSurfaceView view;
	private int program;
	/**
	 * Held by reference, not copied, so changes the caller makes to these arrays show in the next
	 * draw.
	 */
	private float[] projectionMatrix;
	private float[] viewMatrix;
	private float[] modelMatrix = new float[16];
	private float[] viewModelMatrix = new float[16];
	private float[] mvpMatrix = new float[16];
	/**
	 * GL texture id (0 until uploaded), delivered load and load payload, by texture index. A
	 * delivered load keeps its bytes counted in the load budget until it is cancelled.
	 */
	private ArrayList<Integer> textureIds = new ArrayList<Integer>();
	/**
	 * These three lists always hold one entry per element of textures, in the same order.
	 */
	private ArrayList<TextureLoadTask> loads = new ArrayList<TextureLoadTask>();
	private ArrayList<Object> loadTokens = new ArrayList<Object>();

	public BaseSprite(LeenSurfaceView view, float width, float height) {
		this.view = view;
		this.size = new Point2(width, height);
		Matrix.setIdentityM(modelMatrix, 0);
	}

	public Point2 getSize() {
		return size;
	}

	public void setProgram(int program) {
		this.program = program;
	}

	/**
	 * Four corners as a triangle strip; texture v runs down from the top edge.
	 */
	public void createBuffers() {
		// Example: a size of 4 by 2 gives corners at x ±2 and y ±1 in the z = 0 plane.
		float halfWidth = size.x / 2.0F;
		float halfHeight = size.y / 2.0F;
		// The order is bottom-left, bottom-right, top-left, top-right, so the strip forms the two
		// triangles of the quad.
		vertexBuffer = createFloatBuffer(new float[] {
				-halfWidth, -halfHeight, 0.0F,
				halfWidth, -halfHeight, 0.0F,
				-halfWidth, halfHeight, 0.0F,
				halfWidth, halfHeight, 0.0F });
		texCoordBuffer = createFloatBuffer(new float[] {
				0.0F, 1.0F,
				1.0F, 1.0F,
				0.0F, 0.0F,
				1.0F, 0.0F });
	}

	private static FloatBuffer createFloatBuffer(float[] values) {
		// Direct and in native order, as glVertexAttribPointer needs for a client buffer; 4 bytes
		// per float.
		FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
		buffer.put(values);
		buffer.position(0);
		return buffer;
	}

	public void setProjection(float[] proj) {
		this.projectionMatrix = proj;
	}

	public void setViewMatrix(float[] viewMatrix) {
		this.viewMatrix = viewMatrix;
	}

	/**
	 * Replaces every texture.
	 */
	public synchronized void loadTextures(String... paths) {
		// Clears every current texture first, so the new paths start at index 0 while units and
		// on/off states stay by index.
		releaseTextures();
		appendTextures(paths);
	}

	/**
	 * Adds textures after the existing ones and starts loading them.
	 */
	public synchronized void appendTextures(String... paths) {
		// Example: with 2 textures and 3 new paths, start is 2 and the new paths take indexes 2 to
		// 4.
		int start = textures == null ? 0 : textures.length;
		String[] all = new String[start + paths.length];
		if(textures != null) System.arraycopy(textures, 0, all, 0, start);
		System.arraycopy(paths, 0, all, start, paths.length);
		textures = all;
		// Grows the unit and on/off arrays to cover the last index; with no paths and none before,
		// index -1 changes nothing.
		ensureSlot(all.length - 1);
		
		TextureManager manager = TextureManager.forView(view);
		manager.setReceiver(this);
		for(int i = start; i < all.length; i++) {
			// A fresh object per index comes back as the task's payload; Object equality is
			// identity, so it matches only this slot.
			Object token = new Object();
			// Id 0 marks a texture not yet uploaded, which keeps isLoaded false until every load
			// arrives.
			textureIds.add(0);
			loads.add(null);
			loadTokens.add(token);
			manager.startLoad(all[i], token);
		}
	}

	/**
	 * The textures after index move down by one; units and on/off states stay with their index.
	 */
	public synchronized void removeTexture(int index) {
		// Reached from the scene's frame tasks, which hold no GL context: the delete is queued to
		// the GL thread, as the uploads are.
		final int id = textureIds.set(index, 0);
		// The id is zeroed before freeTexture runs, so there it only cancels the load and the
		// texture is not deleted twice.
		if(id != 0) {
			view.queueEvent(new Runnable() {
				public void run() {
					GLES20.glDeleteTextures(1, new int[] { id }, 0);
				}
			});
		}
		freeTexture(index);
		textureIds.remove(index);
		loads.remove(index);
		loadTokens.remove(index);
		String[] rest = new String[textures.length - 1];
		System.arraycopy(textures, 0, rest, 0, index);
		System.arraycopy(textures, index + 1, rest, index, rest.length - index);
		textures = rest;
	}

	public synchronized void releaseTextures() {
		for(int i = 0; i < textureIds.size(); i++) {
			freeTexture(i);
		}
		textureIds.clear();
		loads.clear();
		loadTokens.clear();
		textures = null;
	}

	private void freeTexture(int index) {
		int id = textureIds.get(index);
		// A texture still loading has id 0 and a null load here, so neither step applies; its late
		// upload is deleted by onTextureLoaded once its token is gone.
		if(id != 0) GLES20.glDeleteTextures(1, new int[] { id }, 0);
		TextureLoadTask load = loads.get(index);
		if(load != null) load.setCancelled(true);
	}

	public synchronized void destroy() {
		releaseTextures();
		vertexBuffer = null;
		texCoordBuffer = null;
	}

	/**
	 * Called on the GL thread. A texture whose index was removed or released meanwhile is
	 * deleted at once.
	 */
	@Override
	public synchronized void onTextureLoaded(TextureLoadTask task, int textureId) {
		// Looked up by token rather than by the index at start, because removals may have shifted
		// that index since.
		int index = loadTokens.indexOf(task.payload);
		if(index < 0) {
			GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
			// Cancelling releases the task's bytes from the load budget.
			task.setCancelled(true);
			return;
		}
		textureIds.set(index, textureId);
		loads.set(index, task);
	}

	/**
	 * Binds the texture at textureIndex to the given unit when drawn.
	 */
	public synchronized void bindTexture(int textureIndex, int unit) {
		// Indexes beyond the current arrays are added first, so a unit can be set before its
		// texture is requested.
		ensureSlot(textureIndex);
		textureUnits[textureIndex] = unit;
	}

	/**
	 * New indexes start without a unit and switched on.
	 */
	protected void ensureSlot(int index) {
		int oldLength = textureUnits.length;
		if(index < oldLength) return;
		int[] units = new int[index + 1];
		boolean[] enabled = new boolean[index + 1];
		System.arraycopy(textureUnits, 0, units, 0, oldLength);
		System.arraycopy(textureEnabled, 0, enabled, 0, oldLength);
		for(int i = oldLength; i <= index; i++) {
			units[i] = -1;
			enabled[i] = true;
		}
		textureUnits = units;
		textureEnabled = enabled;
	}

	public boolean isEnabled() {
		return true;
	}

	/**
	 * A quad with no textures requested has nothing to show.
	 */
	public boolean isVisible() {
		return textures != null;
	}

	public synchronized boolean isLoaded() {
		// A request with no paths leaves no zeros in the list, so it counts as loaded at once.
		return textures != null && !textureIds.contains(0);
	}

	public void resetModelMatrix() {
		Matrix.setIdentityM(modelMatrix, 0);
	}

	public void translate(float x, float y, float z) {
		Matrix.translateM(modelMatrix, 0, x, y, z);
	}

	/**
	 * The model matrix of the last draw until the next reset.
	 */
	public float[] getModelMatrix() {
		return modelMatrix;
	}

	public synchronized void draw() {
		GLES20.glUseProgram(program);
		// MVP is projection times view times model, so the model matrix acts on the vertices
		// first.
		Matrix.multiplyMM(viewModelMatrix, 0, viewMatrix, 0, modelMatrix, 0);
		Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, viewModelMatrix, 0);
		GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "u_MVPMatrix"), 1, false, mvpMatrix, 0);
		
		for(int i = 0; i < textureIds.size() && i < textureUnits.length; i++) {
			int unit = textureUnits[i];
			// Switched-off indexes are skipped but keep their unit for when they are on again.
			if(unit < 0 || !textureEnabled[i]) continue;
			GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
			GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds.get(i));
			// The sampler name follows the unit: unit 1 sets u_Texture1 to 1.
			GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "u_Texture" + unit), unit);
		}
		
		// The program's shaders must declare a_Position, a_TexCoord and u_MVPMatrix under these
		// names.
		int position = GLES20.glGetAttribLocation(program, "a_Position");
		GLES20.glEnableVertexAttribArray(position);
		GLES20.glVertexAttribPointer(position, 3, GLES20.GL_FLOAT, false, 0, vertexBuffer);
		int texCoord = GLES20.glGetAttribLocation(program, "a_TexCoord");
		GLES20.glEnableVertexAttribArray(texCoord);
		GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 0, texCoordBuffer);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

}
