// Stand-in for KopperLib: BoneAnchorProvider.
package com.kopperlib.boneanchor;

public interface BoneAnchorProvider {
}
