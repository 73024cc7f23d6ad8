// Stand-in for Minecraft: IntTag, an NBT int.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private final int value;

    private IntTag(int value) { this.value = value; }

    /**
     * Always a new instance; Minecraft hands out cached small values.
     */
    public static IntTag m_128679_(int value) { return new IntTag(value); }

    @Override public Number m_8103_() { return value; }

    @Override public byte m_7060_() { return 3; }

    @Override public String m_7916_() { return Integer.toString(value); }
}
