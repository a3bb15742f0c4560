// Sky in a transition: unit 0 blends into unit 1 as transitionFactor goes from 0 to 1.
precision mediump float;
uniform sampler2D u_Texture0;
uniform sampler2D u_Texture1;
uniform float transitionFactor;
varying vec2 v_TexCoord;

void main() {
	vec3 from = texture2D(u_Texture0, v_TexCoord).rgb;
	vec3 to = texture2D(u_Texture1, v_TexCoord).rgb;
	gl_FragColor = vec4(mix(from, to, transitionFactor), 1.0);
}
