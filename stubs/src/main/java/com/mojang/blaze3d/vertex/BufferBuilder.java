// Stand-in for Minecraft: BufferBuilder, collects vertices (position + colour) between begin and end.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<float[]> vertices = new ArrayList<>();
    private final float[] current = new float[7];
    private VertexFormat.Mode mode;
    private VertexFormat format;
    private boolean building;

    /**
     * Capacity is ignored and each vertex is kept as position and colour whatever the format;
     * Minecraft sizes a byte buffer by it and writes the format's elements.
     */
    public BufferBuilder(int capacity) {
    }

    public void m_166779_(VertexFormat.Mode mode, VertexFormat format) {
        if (building) throw new IllegalStateException("Already building!");
        building = true;
        this.mode = mode;
        this.format = format;
        vertices.clear();
    }

    @Override
    public VertexConsumer m_5483_(double x, double y, double z) {
        current[0] = (float) x;
        current[1] = (float) y;
        current[2] = (float) z;
        return this;
    }

    @Override
    public VertexConsumer m_6122_(int r, int g, int b, int a) {
        current[3] = r / 255F;
        current[4] = g / 255F;
        current[5] = b / 255F;
        current[6] = a / 255F;
        return this;
    }

    @Override
    public void m_5752_() {
        if (!building) throw new IllegalStateException("Not building!");
        vertices.add(current.clone());
    }

    public boolean m_85732_() {
        return building;
    }

    public RenderedBuffer m_231175_() {
        if (!building) throw new IllegalStateException("Not building!");
        building = false;
        return new RenderedBuffer(mode, format, List.copyOf(vertices));
    }

    /** A finished batch: its mode, format and vertices as {x, y, z, r, g, b, a}. */
    public record RenderedBuffer(VertexFormat.Mode mode, VertexFormat format, List<float[]> vertices) {
    }
}
