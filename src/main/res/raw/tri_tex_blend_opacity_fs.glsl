// Mask on unit 0 (red = alpha) scaled by opacity; the colour on unit 1 blends into unit 2 as
// transitionFactor goes from 0 to 1; premultiplied output.
precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform sampler2D u_Texture2;
uniform float transitionFactor;
uniform float opacity;
varying vec2 v_TexCoord;

void main() {
	float alpha = texture2D(u_Texture0, v_TexCoord).r * opacity;
	vec3 from = texture2D(u_Texture1, v_TexCoord).rgb;
	vec3 to = texture2D(u_Texture2, v_TexCoord).rgb;
	gl_FragColor = vec4(mix(from, to, transitionFactor) * alpha, alpha);
}
