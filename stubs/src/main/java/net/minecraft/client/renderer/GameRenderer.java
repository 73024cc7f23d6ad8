// Stand-in for Minecraft: GameRenderer, sets up the camera and draws the open screen each frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FogType;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.common.MinecraftForge;
import org.joml.Matrix4f;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;

public class GameRenderer {
    private static final ShaderInstance POSITION_COLOR = new ShaderInstance("position_color");
    private final Minecraft f_109059_;
    private final Camera f_109054_ = new Camera();
    private GuiGraphics lastGui;
    private final ForgeGui hud = new ForgeGui();
    private GuiGraphics lastHud;
    private double lastFov = 70.0;
    private float lastRoll;
    private float[] lastFog = {168.0F, 192.0F};
    private final Map<Entity, Matrix4f> lastEntities = new LinkedHashMap<>();
    // The player renderer's model: each player is drawn through it between the player render events.
    private final PlayerModel<Player> playerModel = new PlayerModel<>(new ModelPart(humanoidParts()), false);

    public GameRenderer(Minecraft minecraft) {
        this.f_109059_ = minecraft;
    }

    public static ShaderInstance m_172811_() {
        return POSITION_COLOR;
    }

    public Camera m_109153_() {
        return f_109054_;
    }

    /** What the crosshair points at: the nearest block within 4.5 blocks of the camera entity's eyes, or an entity
     *  (not a spectator, not the viewer) holding the eyes or within 3 if nearer; the miss at reach when neither. */
    public void m_109087_(float partialTick) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_();
        if (viewer == null || mc.f_91073_ == null) return;
        Vec3 eye = viewer.m_146892_(), view = viewer.m_20252_(partialTick);
        HitResult block = mc.f_91073_.m_45547_(new ClipContext(eye, eye.m_82549_(view.m_82490_(4.5)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, viewer));
        double blockDist = block.m_6662_() == HitResult.Type.MISS ? Double.MAX_VALUE : eye.m_82557_(block.m_82450_());
        Vec3 to = eye.m_82549_(view.m_82490_(3.0));
        EntityHitResult entity = ProjectileUtil.m_37287_(viewer, eye, to,
                viewer.m_20191_().m_82369_(view.m_82490_(3.0)).m_82400_(1.0), e -> !e.m_5833_(), blockDist);
        mc.f_91077_ = entity != null && eye.m_82557_(entity.m_82450_()) < blockDist ? entity : block;
    }

    /** One frame: the camera follows the camera entity, the HUD (Forge's overlays in order, unless F1 hides it) and
     *  then the open screen are drawn (no pixels). */
    public void m_109093_(float partialTick, long nanoTime, boolean renderLevel) {
        Minecraft mc = f_109059_;
        Entity viewer = mc.m_91288_();
        if (renderLevel && mc.f_91073_ != null && viewer != null) {
            f_109054_.m_90575_(mc.f_91073_, viewer, !mc.f_91066_.m_92176_().m_90612_(),
                    mc.f_91066_.m_92176_().m_90613_(), partialTick);
            renderLevel(partialTick);
        }
        if (renderLevel && mc.f_91073_ != null && !mc.f_91066_.f_92062_) {
            lastHud = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            for (NamedGuiOverlay o : GuiOverlayManager.getOverlays())
                o.overlay().render(hud, lastHud, partialTick, mc.guiWidth(), mc.guiHeight());
            lastHud.m_280262_();
        }
        if (mc.f_91080_ != null) {
            lastGui = new GuiGraphics(mc, mc.m_91269_().m_110104_());
            mc.f_91080_.m_88315_(lastGui, (int) mc.f_91067_.m_91589_(), (int) mc.f_91067_.m_91594_(), partialTick);
            lastGui.m_280262_();
        }
    }

    /** The level as Forge sees it drawn: camera angles, field of view and fog through the viewport events, each living
     *  entity in view inside its render events (players inside the player events too), then the level stages. */
    private void renderLevel(float partialTick) {
        Minecraft mc = f_109059_;
        Camera camera = f_109054_;
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(camera, partialTick,
                camera.m_90590_(), camera.m_90589_(), 0.0F);
        MinecraftForge.EVENT_BUS.post(angles);
        camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
        lastRoll = angles.getRoll();
        ViewportEvent.ComputeFov fov = new ViewportEvent.ComputeFov(camera, partialTick, 70.0);
        MinecraftForge.EVENT_BUS.post(fov);
        lastFov = fov.getFOV();
        // Water fog ends at 96 blocks times the player's water vision, which starts at its floor (a quarter) on diving.
        boolean water = camera.m_167685_() == FogType.WATER;
        float[] vanilla = water ? new float[] {-8.0F, 24.0F} : new float[] {168.0F, 192.0F};
        ViewportEvent.RenderFog fog = new ViewportEvent.RenderFog(camera, partialTick, vanilla[0], vanilla[1]);
        MinecraftForge.EVENT_BUS.post(fog);
        lastFog = fog.isCanceled() ? new float[] {fog.getNearPlaneDistance(), fog.getFarPlaneDistance()} : vanilla;
        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252403_.m_252977_(lastRoll));
        pose.m_252781_(Axis.f_252529_.m_252977_(camera.m_90589_()));
        pose.m_252781_(Axis.f_252436_.m_252977_(camera.m_90590_() + 180.0F));
        lastEntities.clear();
        Vec3 cam = camera.m_90583_();
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof LivingEntity living) || (e == camera.m_90592_() && !camera.m_90594_())) continue;
            PoseStack entityPose = new PoseStack();
            entityPose.m_85837_(e.m_20185_() - cam.f_82479_, e.m_20186_() - cam.f_82480_, e.m_20189_() - cam.f_82481_);
            if (e instanceof Player p && MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p))) continue;
            if (!MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre<>(living, partialTick, entityPose))) {
                if (e instanceof Player p) {
                    playerModel.m_6973_(p, 0.0F, 0.0F, p.f_19797_ + partialTick, Mth.m_14177_(p.f_20885_ - p.f_20883_), p.m_146909_());
                    playerModel.m_7695_(entityPose, new BufferBuilder(256), 0xF000F0, 0, 1.0F, 1.0F, 1.0F, 1.0F);
                }
                lastEntities.put(e, new Matrix4f(entityPose.m_85850_().m_252922_()));
                MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post<>(living, partialTick, entityPose));
            }
            if (e instanceof Player p) MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Post(p));
        }
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_PARTICLES, pose, partialTick, camera));
    }

    /** The last frame's field of view (degrees), camera roll (degrees), fog planes {near, far} and the living entities drawn (each with the pose its render handlers left). */
    public double lastFov() {
        return lastFov;
    }

    public float lastRoll() {
        return lastRoll;
    }

    public float[] lastFog() {
        return lastFog;
    }

    public PlayerModel<Player> playerModel() {
        return playerModel;
    }

    private static Map<String, ModelPart> humanoidParts() {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        for (String name : new String[] {"head", "hat", "body", "right_arm", "left_arm", "right_leg", "left_leg",
                "left_sleeve", "right_sleeve", "left_pants", "right_pants", "jacket"}) parts.put(name, new ModelPart(Map.of()));
        return parts;
    }

    public Map<Entity, Matrix4f> lastEntities() {
        return lastEntities;
    }

    /** What the last frame's HUD drew, or null before the first in-game frame. */
    public GuiGraphics lastHud() {
        return lastHud;
    }

    /** What the last frame drew in the GUI, or null if no screen was open then. */
    public GuiGraphics lastGui() {
        return lastGui;
    }
}
