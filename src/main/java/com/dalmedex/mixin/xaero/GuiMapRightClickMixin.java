package com.dalmedex.mixin.xaero;

import com.dalmedex.compat.xaero.XaeroMapBridge;

import java.util.ArrayList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import xaero.map.gui.GuiMap;
import xaero.map.gui.dropdown.rightclick.RightClickOption;

/**
 * Hands the world map's right-click option list to {@link XaeroMapBridge#addOptions}, which
 * appends the two fly-here entries. Listed in its own non-required config because Xaero's World
 * Map is optional.
 */
@Mixin(value = GuiMap.class, remap = false)
public abstract class GuiMapRightClickMixin {

    @Inject(method = "getRightClickOptions", at = @At("RETURN"))
    private void dalmedex$addFlyOptions(CallbackInfoReturnable<ArrayList<RightClickOption>> cir) {
        XaeroMapBridge.addOptions(this, cir.getReturnValue());
    }
}
