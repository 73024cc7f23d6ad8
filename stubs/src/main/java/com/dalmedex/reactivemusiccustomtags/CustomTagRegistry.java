// Stand-in for the optional reactive-music custom tags add-on: CustomTagRegistry.
package com.dalmedex.reactivemusiccustomtags;

public class CustomTagRegistry {
}
