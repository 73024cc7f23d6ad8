// Stand-in for Minecraft: Options, the client's key mappings and view settings.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import java.io.File;

public class Options {
    public final KeyMapping f_92085_ = key("key.forward", 87, "key.categories.movement");
    public final KeyMapping f_92086_ = key("key.left", 65, "key.categories.movement");
    public final KeyMapping f_92087_ = key("key.back", 83, "key.categories.movement");
    public final KeyMapping f_92088_ = key("key.right", 68, "key.categories.movement");
    public final KeyMapping f_92089_ = key("key.jump", 32, "key.categories.movement");
    public final KeyMapping f_92090_ = key("key.sneak", 340, "key.categories.movement");
    public final KeyMapping f_92093_ = key("key.swapOffhand", 70, "key.categories.inventory");
    public final KeyMapping f_92095_ = key("key.use", 1, "key.categories.gameplay", InputConstants.Type.MOUSE);
    public final KeyMapping f_92096_ = key("key.attack", 0, "key.categories.gameplay", InputConstants.Type.MOUSE);
    public boolean f_92062_;
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /**
     * Both arguments are ignored and nothing is read from the game directory's options file, as
     * Minecraft's Options does, so every binding keeps its default.
     */
    public Options(Minecraft minecraft, File gameDirectory) {
    }

    private static KeyMapping key(String name, int code, String category) {
        return key(name, code, category, InputConstants.Type.KEYSYM);
    }

    private static KeyMapping key(String name, int code, String category, InputConstants.Type type) {
        return new KeyMapping(name, type, code, category);
    }

    public CameraType m_92176_() {
        return cameraType;
    }

    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }
}
