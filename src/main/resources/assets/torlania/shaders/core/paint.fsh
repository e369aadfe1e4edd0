#version 150

uniform sampler2D Sampler0;
uniform vec4 ColorModulator;
uniform vec3 PaintBase;
uniform vec3 PaintDark;
uniform vec3 PaintLight;
uniform vec3 Fleck0;
uniform vec3 Fleck1;
uniform vec3 Fleck2;
uniform float FleckChance;
uniform float DiffuseFloor;
uniform float Coverage;
uniform float NoiseScale;
uniform float Seed;
uniform float Blink;
uniform float Coat;
uniform vec3 PaintMid;
uniform vec3 PaintDeep;
uniform float Gradient;
uniform float Gray;

in vec4 vertexColor;
in vec2 texCoord0;

out vec4 fragColor;

void main() {
    vec4 base = texture(Sampler0, texCoord0);
    if (base.a < 0.1) discard;
    fragColor = vec4(PaintBase * max(DiffuseFloor, 1.0), Coverage) * ColorModulator;
}
