// Stand-in for KopperLib: BoneAnchorRequest.
package com.kopperlib.boneanchor;

public class BoneAnchorRequest {
}
