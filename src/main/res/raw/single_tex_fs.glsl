// Sky by day: one opaque texture on unit 0.
precision mediump float;
uniform sampler2D u_Texture0;
varying vec2 v_TexCoord;

void main() {
	gl_FragColor = vec4(texture2D(u_Texture0, v_TexCoord).rgb, 1.0);
}
