// Stand-in for Cobblemon: TransformedModelPart (a bone moved and turned while a pose holds; the stand-in's poses move none).
package com.cobblemon.mod.common.client.render.models.blockbench.pose;

public class TransformedModelPart {
}
