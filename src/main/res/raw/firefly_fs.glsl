// Mask on unit 0 (red = alpha) times u_Color, which comes premultiplied.
precision mediump float;
uniform sampler2D u_Texture0;
uniform vec4 u_Color;
varying vec2 v_TexCoord;

void main() {
	gl_FragColor = u_Color * texture2D(u_Texture0, v_TexCoord).r;
}
