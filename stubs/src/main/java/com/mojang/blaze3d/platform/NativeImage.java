// Stand-in for com.mojang.blaze3d.platform.NativeImage: skeleton, members to come.
package com.mojang.blaze3d.platform;

public class NativeImage {
}
