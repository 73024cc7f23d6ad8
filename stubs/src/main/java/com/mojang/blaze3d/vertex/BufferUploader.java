// Stand-in for Minecraft: BufferUploader.
package com.mojang.blaze3d.vertex;

public class BufferUploader {
}
