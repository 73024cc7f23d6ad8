// Stand-in for Minecraft: ServerboundPlayerInputPacket, a riding player's movement input.
package net.minecraft.network.protocol.game;

public class ServerboundPlayerInputPacket {
    private final float xxa, zza;
    private final boolean jumping, shiftKeyDown;

    public ServerboundPlayerInputPacket(float xxa, float zza, boolean jumping, boolean shiftKeyDown) {
        this.xxa = xxa;
        this.zza = zza;
        this.jumping = jumping;
        this.shiftKeyDown = shiftKeyDown;
    }

    public float m_134349_() { return xxa; }
    public float m_134350_() { return zza; }
    public boolean m_134351_() { return jumping; }
    public boolean m_134352_() { return shiftKeyDown; }
}
