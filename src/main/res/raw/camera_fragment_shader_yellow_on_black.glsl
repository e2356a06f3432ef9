#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
// Yellow on black: dark ink in the first colour, light paper in the second.
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float paper = step(0.5, dot(color.rgb, vec3(0.299, 0.587, 0.114)));
    gl_FragColor = vec4(mix(vec3(1.0, 1.0, 0.0), vec3(0.0, 0.0, 0.0), paper), 1.0);
}
