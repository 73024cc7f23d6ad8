// Stand-in for Xaero's World Map: IRightClickableElement.
package xaero.map.gui;

public interface IRightClickableElement {
}
