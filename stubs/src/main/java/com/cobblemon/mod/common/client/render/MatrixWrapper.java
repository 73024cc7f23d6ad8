// Stand-in for Cobblemon: MatrixWrapper.
package com.cobblemon.mod.common.client.render;

public class MatrixWrapper {
}
