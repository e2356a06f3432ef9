#extension GL_OES_EGL_image_external : require
precision mediump float;
varying vec2 vTextureCoord;
uniform samplerExternalOES sTexture;
// Gray: the luminance of each pixel.
void main() {
    vec4 color = texture2D(sTexture, vTextureCoord);
    float y = dot(color.rgb, vec3(0.299, 0.587, 0.114));
    gl_FragColor = vec4(y, y, y, 1.0);
}
