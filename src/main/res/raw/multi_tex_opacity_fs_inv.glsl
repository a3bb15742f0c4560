// Units the other way round: mask on unit 0 (red = alpha), colour on unit 1; alpha scaled by
// opacity; premultiplied output.
precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform float opacity;
varying vec2 v_TexCoord;

void main() {
	float alpha = texture2D(u_Texture0, v_TexCoord).r * opacity;
	gl_FragColor = vec4(texture2D(u_Texture1, v_TexCoord).rgb * alpha, alpha);
}
