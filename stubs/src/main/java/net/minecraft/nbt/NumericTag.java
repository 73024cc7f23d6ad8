// Stand-in for Minecraft: NumericTag, an NBT number.
package net.minecraft.nbt;

public abstract class NumericTag implements Tag {
    public abstract Number m_8103_();

    public int m_7047_() { return m_8103_().intValue(); }

    public byte m_7063_() { return m_8103_().byteValue(); }

    @Override public Tag m_6426_() { return this; }

    @Override public boolean equals(Object o) { return o != null && o.getClass() == getClass() && ((NumericTag) o).m_8103_().equals(m_8103_()); }

    @Override public int hashCode() { return m_8103_().hashCode(); }

    @Override public String toString() { return m_7916_(); }
}
