// Stand-in for KopperLib: BoneCatalog.
package com.kopperlib.boneanchor;

public class BoneCatalog {
}
