#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec3 PaintBase;
uniform vec3 PaintDark;
uniform vec3 PaintLight;
uniform float DiffuseFloor;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 base = texture(Sampler0, texCoord0);
    if (base.a < 0.1) discard;
    fragColor = vec4(PaintBase * max(DiffuseFloor, 1.0), 1.0) * ColorModulator;
}
