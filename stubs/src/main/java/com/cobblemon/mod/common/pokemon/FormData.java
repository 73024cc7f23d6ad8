// Stand-in for Cobblemon: FormData.
package com.cobblemon.mod.common.pokemon;

public class FormData {
}
