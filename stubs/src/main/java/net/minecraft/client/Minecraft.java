// Stand-in for Minecraft: Minecraft, the client: player, level, options, open screen, input, renderers and sounds.
package net.minecraft.client;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Queue;
import java.util.concurrent.Executor;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

// Real host: extends ReentrantBlockableEventLoop<Runnable>; its execute(Runnable) is kept here.
public class Minecraft implements Executor {
    private static Minecraft f_90981_;
    public final File f_91069_;
    public final Options f_91066_;
    public final Font f_91062_ = new Font();
    public final MouseHandler f_91067_ = new MouseHandler(this);
    public final KeyboardHandler f_91068_ = new KeyboardHandler(this);
    public final GameRenderer f_91063_ = new GameRenderer(this);
    private final SoundManager soundManager = new SoundManager();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final Queue<Runnable> pendingRunnables = new ArrayDeque<>();
    private final Thread gameThread = Thread.currentThread();
    private int runningTasks;
    public ClientLevel f_91073_;
    public LocalPlayer f_91074_;
    public Screen f_91080_;
    public MultiPlayerGameMode f_91072_;
    /** What the crosshair points at, picked each tick. */
    public HitResult f_91077_;
    private Entity cameraEntity;
    /** The integrated server this client plays on (real host field: IntegratedServer singleplayerServer). */
    public MinecraftServer f_91076_;
    private boolean pause;
    private float partialTick;
    private final int guiWidth = 427;
    private final int guiHeight = 240;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.f_91066_ = new Options(this, gameDirectory);
        f_90981_ = this;
        // A new client starts with no keys held and no presses pending, as a fresh window would.
        com.mojang.blaze3d.platform.InputConstants.HELD.clear();
        KeyMapping.m_90847_();
    }

    public static Minecraft m_91087_() {
        return f_90981_;
    }

    /** Closes the open screen (removed), then opens the new one at the GUI size (init); held keys are released. */
    public void m_91152_(Screen screen) {
        Screen old = f_91080_;
        if (old != null && screen != old) old.m_7861_();
        f_91080_ = screen;
        if (screen != null) {
            KeyMapping.m_90847_();
            screen.m_6575_(this, guiWidth, guiHeight);
        }
    }

    public boolean m_91090_() {
        return f_91076_ != null;
    }

    public MinecraftServer m_91092_() {
        return f_91076_;
    }

    /** The GUI-scaled window size (the host reads it from its Window). */
    public int guiWidth() { return guiWidth; }

    public int guiHeight() { return guiHeight; }

    public boolean m_91104_() {
        return pause;
    }

    public float m_91296_() {
        return partialTick;
    }

    public Entity m_91288_() {
        return cameraEntity != null ? cameraEntity : f_91074_;
    }

    public SoundManager m_91106_() {
        return soundManager;
    }

    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** Runs the task now when called on the client thread outside another task, else queues it for the next tick. */
    @Override
    public void execute(Runnable task) {
        if (Thread.currentThread() == gameThread && runningTasks == 0) {
            doRunTask(task);
        } else {
            tell(task);
        }
    }

    /** Queues the task for the next tick, as work handed over from another thread is. */
    public void tell(Runnable task) {
        synchronized (pendingRunnables) {
            pendingRunnables.add(task);
        }
    }

    private void doRunTask(Runnable task) {
        runningTasks++;
        try {
            task.run();
        } finally {
            runningTasks--;
        }
    }

    private void runAllTasks() {
        while (true) {
            Runnable task;
            synchronized (pendingRunnables) {
                task = pendingRunnables.poll();
            }
            if (task == null) return;
            doRunTask(task);
        }
    }

    /** One client tick (20 a second): Forge's client tick events around the open screen, the level's entities and the sounds. */
    public void m_91398_() {
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        if (f_91073_ != null) f_91063_.m_109087_(1.0F);
        if (f_91080_ == null && f_91074_ != null) m_91279_();
        if (f_91073_ != null && !pause) {
            f_91073_.m_104804_();
            f_91073_.m_104726_(() -> true);
        }
        soundManager.m_120389_(pause);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Each press of the use key uses: on the entity under the crosshair, through the game mode (and the server). */
    private void m_91279_() {
        while (f_91066_.f_92096_.m_90859_()) m_91276_();
        while (f_91066_.f_92095_.m_90859_()) m_91277_();
    }

    // An attack click: mods may take it over (attacking itself is not played here).
    private void m_91276_() {
        MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0, InteractionHand.MAIN_HAND));
    }

    private void m_91277_() {
        for (InteractionHand hand : InteractionHand.values()) {
            if (MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(1, hand))) return;
            if (f_91077_ instanceof EntityHitResult hit && f_91072_ != null
                    && f_91072_.m_105226_(f_91074_, hit.m_82443_(), hand).m_19077_()) return;
            if (!f_91074_.m_21120_(hand).m_41619_() && f_91072_ != null && f_91072_.m_105235_(f_91074_, hand).m_19077_()) return;
        }
    }

    /** One game-loop pass: queued tasks, one client tick, then (single player, unpaused) one tick of the integrated
     *  server, which mirrors its entities into the client level; the mouse turns the player and a frame is drawn. */
    public void m_91383_(boolean renderLevel) {
        runAllTasks();
        pause = m_91090_() && f_91080_ != null && f_91080_.m_7043_();
        m_91398_();
        if (f_91076_ != null && !pause) f_91076_.m_5705_(() -> true);
        partialTick = 1.0F;
        f_91067_.m_91530_();
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.START, partialTick));
        f_91063_.m_109093_(partialTick, System.nanoTime(), renderLevel);
        MinecraftForge.EVENT_BUS.post(new TickEvent.RenderTickEvent(TickEvent.Phase.END, partialTick));
    }
}
