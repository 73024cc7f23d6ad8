package com.dalmedex.client;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.renderer.RenderType;

/**
 * Tipo de render translucido para las estelas de la montura, con color por vertice.
 * La subclase solo da acceso a la fabrica protegida de RenderType.
 */
public final class TrailRenderType extends RenderType {

    /**
     * Built once through the protected RenderType factory: quads, a buffer of 256, no crumbling,
     * sorted on upload.
     */
    public static final RenderType WING_TRAIL = m_173215_(
            "dalmedex_wing_trail",
            DefaultVertexFormat.f_85815_,
            VertexFormat.Mode.QUADS,
            256,
            false,
            true,
            CompositeState.m_110628_()
                    .m_173292_(f_173104_)
                    .m_110685_(f_110139_)
                    .m_110661_(f_110110_)
                    .m_110687_(f_110115_)
                    .m_110671_(f_110153_)
                    .m_110691_(false)
    );

    private TrailRenderType(String name, VertexFormat format, VertexFormat.Mode mode,
                            int buffer, boolean crumbling, boolean sort,
                            Runnable setup, Runnable clear) {
        super(name, format, mode, buffer, crumbling, sort, setup, clear);
        // Never instantiated. The subclass only needs a constructor to compile, and this one
        // throws if it is ever called.
        throw new UnsupportedOperationException("Solo existe para poder llamar a create()");
    }
}
