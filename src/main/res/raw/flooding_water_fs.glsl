// Water in hueColor, shaped by the mask on unit 0 (red = alpha) scaled by opacity. The mask is
// read with a small sideways ripple that moves along v as displacementFactor runs from 1 to 0.
precision mediump float;
uniform sampler2D u_Texture0;
uniform vec3 hueColor;
uniform float opacity;
uniform float displacementFactor;
varying vec2 v_TexCoord;

void main() {
	vec2 coord = v_TexCoord + vec2(0.01 * sin(6.2832 * (v_TexCoord.y + displacementFactor) * 4.0), 0.0);
	float alpha = texture2D(u_Texture0, coord).r * opacity;
	gl_FragColor = vec4(hueColor * alpha, alpha);
}
