// Colour on unit 0 tinted by hueColor, mask on unit 1 (red = alpha) scaled by opacity;
// premultiplied output.
precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform vec3 hueColor;
uniform float opacity;
varying vec2 v_TexCoord;

void main() {
	float alpha = texture2D(u_Texture1, v_TexCoord).r * opacity;
	gl_FragColor = vec4(texture2D(u_Texture0, v_TexCoord).rgb * hueColor * alpha, alpha);
}
