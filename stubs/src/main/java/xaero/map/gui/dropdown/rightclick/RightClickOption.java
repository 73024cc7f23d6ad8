// Stand-in for Xaero's World Map: RightClickOption.
package xaero.map.gui.dropdown.rightclick;

public class RightClickOption {
}
