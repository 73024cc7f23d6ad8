// Stand-in for KopperLib: BoneAnchorRequest (one anchor: the bone names to try in order and the locator to publish).
package com.kopperlib.boneanchor;

import java.util.List;

/**
 * @param restLocator          also publish the chain's own transform (start to bone) under this name; null for none
 * @param respectNativeLocator a chain name that is already a native locator wins, and nothing is published
 * @param tipTokens            when no chain name resolves, the deepest bone whose name holds a token of every group
 * @param extendToTip          follow the found bone down to the tip of its deepest branch
 */
public record BoneAnchorRequest(List<String> chain, String locator, String restLocator, boolean respectNativeLocator,
                                List<String[]> tipTokens, boolean extendToTip) {

    public static BoneAnchorRequest chain(List<String> chain, String locator) {
        return new BoneAnchorRequest(chain, locator, null, false, null, false);
    }

    public static BoneAnchorRequest tip(List<String> chain, String locator, List<String[]> tipTokens) {
        return new BoneAnchorRequest(chain, locator, null, false, tipTokens, true);
    }
}
