// Stand-in for Xaero's World Map: GuiMap.
package xaero.map.gui;

public class GuiMap {
}
