// Stand-in for Minecraft's Minecraft (net.minecraft.client.Minecraft): the client singleton with its player, level, options, window (854x480, GUI-scaled), font, screen, HUD, input handlers, renderers and managers; nothing opens a window or GL.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.platform.Window;

import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.DebugScreenOverlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.LayerDefinitions;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.ShaderManager;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.phys.HitResult;

/**
 * Makes each subsystem once in the private constructor; of player, level, screen and hit result,
 * only screen is changed by a method here, setScreen, which also runs the screen lifecycle calls.
 */
public class Minecraft {
    private static Minecraft instance;

    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    public HitResult hitResult;
    public final Options options;
    public final Font font;
    public final Gui gui;
    public final GameRenderer gameRenderer;
    public final LevelRenderer levelRenderer;
    public final ParticleEngine particleEngine;
    public final KeyboardHandler keyboardHandler;
    public final MouseHandler mouseHandler;
    private final Window window;
    private final DeltaTracker.Timer deltaTracker;
    private final DebugScreenOverlay debugOverlay;
    private final ItemModelResolver itemModelResolver;
    private final EntityRenderDispatcher entityRenderDispatcher;
    private final ModelManager modelManager;
    private final ShaderManager shaderManager;
    private final SoundManager soundManager;
    private final TextureManager textureManager;
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private RenderTarget mainRenderTarget;
    private ResourceManager resourceManager = ResourceManager.Empty.INSTANCE;
    private MinecraftServer singleplayerServer;

    private Minecraft() {
        instance = this;
        this.window = new Window(854, 480);
        this.options = new Options();
        this.font = new Font();
        this.gui = new Gui(this);
        this.gameRenderer = new GameRenderer();
        this.levelRenderer = new LevelRenderer();
        this.particleEngine = new ParticleEngine();
        this.keyboardHandler = new KeyboardHandler();
        this.mouseHandler = new MouseHandler();
        this.deltaTracker = new DeltaTracker.Timer(System.currentTimeMillis());
        this.debugOverlay = new DebugScreenOverlay();
        this.itemModelResolver = new ItemModelResolver();
        this.entityRenderDispatcher = new EntityRenderDispatcher(itemModelResolver, this::getEntityModels, font);
        this.modelManager = new ModelManager();
        this.shaderManager = new ShaderManager();
        this.soundManager = new SoundManager();
        this.textureManager = new TextureManager();
    }

    public static synchronized Minecraft getInstance() {
        // Builds the client on first call in this stub; Minecraft's getInstance gives null until
        // its startup has made one.
        if (instance == null) new Minecraft();
        return instance;
    }

    /** Runs the task now: the stand-in has one thread. */
    public void execute(Runnable task) {
        task.run();
    }

    public Window getWindow() { return window; }

    /** The client resources (assets); none until packs are loaded with reloadResourcePacks. */
    public ResourceManager getResourceManager() { return resourceManager; }

    /** Uses these client resources and runs the registered client reload listeners over them. */
    public void reloadResourcePacks(ResourceManager manager) {
        this.resourceManager = manager;
        ResourceLoader.get(PackType.CLIENT_RESOURCES).reload(manager);
    }

    /** The in-process server this client plays on, if one was started. */
    public MinecraftServer getSingleplayerServer() { return singleplayerServer; }

    public void setSingleplayerServer(MinecraftServer server) { this.singleplayerServer = server; }

    public DeltaTracker.Timer getDeltaTracker() { return deltaTracker; }

    public DebugScreenOverlay getDebugOverlay() { return debugOverlay; }

    public boolean isPaused() {
        // Checks only the screen here; Minecraft's pause also needs a singleplayer server that is
        // not open to LAN.
        return screen != null && screen.isPauseScreen();
    }

    /** Keeps the screen: the old one is told it was removed, the new one is initialised at the GUI-scaled window size. */
    public void setScreen(Screen newScreen) {
        Screen old = this.screen;
        if (old != null && old != newScreen) old.removed();
        // Stores null as given; Minecraft swaps it for the title or death screen, and also grabs
        // or releases the mouse.
        this.screen = newScreen;
        if (newScreen != null) {
            newScreen.added();
            newScreen.init(window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }

    /** The model set from the layer definitions known now (vanilla and registered ones). */
    public EntityModelSet getEntityModels() {
        return new EntityModelSet(LayerDefinitions.createRoots());
    }

    public EntityRenderDispatcher getEntityRenderDispatcher() { return entityRenderDispatcher; }

    public ItemModelResolver getItemModelResolver() { return itemModelResolver; }

    public ModelManager getModelManager() { return modelManager; }

    public ShaderManager getShaderManager() { return shaderManager; }

    public SoundManager getSoundManager() { return soundManager; }

    public TextureManager getTextureManager() { return textureManager; }

    public RenderBuffers renderBuffers() { return renderBuffers; }

    public RenderTarget getMainRenderTarget() {
        if (mainRenderTarget == null) {
            mainRenderTarget = new TextureTarget("Main", window.getScreenWidth(), window.getScreenHeight(), true);
        }
        return mainRenderTarget;
    }
}
