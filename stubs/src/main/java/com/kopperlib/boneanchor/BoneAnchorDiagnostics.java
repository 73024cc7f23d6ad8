// Stand-in for KopperLib: BoneAnchorDiagnostics.
package com.kopperlib.boneanchor;

public class BoneAnchorDiagnostics {
}
