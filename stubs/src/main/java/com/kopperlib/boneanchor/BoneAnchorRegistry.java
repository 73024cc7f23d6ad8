// Stand-in for KopperLib: BoneAnchorRegistry.
package com.kopperlib.boneanchor;

public class BoneAnchorRegistry {
}
