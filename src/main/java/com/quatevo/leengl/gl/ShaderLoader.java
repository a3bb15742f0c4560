/*
 * Turns two raw GLSL resources into a linked GLES 2.0 program: readRaw loads each source as text,
 * compileShader compiles it, and createProgram attaches both shaders and links them. Each step
 * only logs its failure and carries on, so a bad shader still yields an id and only the log tells
 * the caller. All GL calls need a current context, so createProgram has to run on the GL thread.
 */
package com.quatevo.leengl.gl;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Builds GL programs from GLSL sources kept as raw resources.
 */
public class ShaderLoader {
	
	private static final String TAG = "ShaderLoader";
	
	/**
	 * Compiles both shaders and links them. Returns the program id; failures are logged.
	 */
	public static int createProgram(Context context, int vsRawId, int fsRawId) {
		int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, readRaw(context, vsRawId));
		int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, readRaw(context, fsRawId));
		int program = GLES20.glCreateProgram();
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		
		int[] status = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
		if(status[0] == 0) {
			Log.e(TAG, "link failed: " + GLES20.glGetProgramInfoLog(program));
		}
		
		return program;
	}
	
	private static int compileShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		
		int[] status = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
		if(status[0] == 0) {
			Log.e(TAG, "compile failed: " + GLES20.glGetShaderInfoLog(shader));
		}
		
		return shader;
	}
	
	private static String readRaw(Context context, int rawId) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			InputStream in = context.getResources().openRawResource(rawId);
			byte[] buffer = new byte[1024];
			int read;
			while((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			in.close();
		} catch(IOException ioe) {
			Log.e(TAG, "cannot read shader " + rawId, ioe);
		}
		
		// On a read error whatever was read before it is returned, an empty string if nothing was;
		// the bytes are decoded with the platform's default charset.
		return out.toString();
	}

}
