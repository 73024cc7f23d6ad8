// Stand-in for Minecraft: Camera.
package net.minecraft.client;

public class Camera {
}
