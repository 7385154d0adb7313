/*
 * Client screen for editing one spawner, opened by open from an OpenSpawnerConfigPayloadS2C. The
 * constructor seeds mutable fields from the payload values, clamped to minimums. initComponents
 * builds text fields whose change callbacks write back into those fields, plus a mob dropdown and
 * Cancel/Apply buttons. Apply sends a ConfigureSpawnerPayloadC2S built from the current field
 * values and closes the screen. Cancel only closes it, so any edits are dropped. The game is not
 * paused, and the background is darkened before widgets render.
 */
package com.fenrolor.nawalo.client.screen;

import com.fenrolor.nawalo.common.network.client.OpenSpawnerConfigPayloadS2C;
import com.fenrolor.nawalo.common.network.server.ConfigureSpawnerPayloadC2S;
import com.fenrolor.plateau.client.v1.ui.screen.PlateauScreen;
import com.fenrolor.plateau.client.v2.ui.Containers;
import com.fenrolor.plateau.client.v2.ui.WidgetComponents;
import com.fenrolor.plateau.client.v2.ui.container.PanelComponent;
import com.fenrolor.plateau.client.v2.ui.core.BaseComponent;
import com.fenrolor.plateau.client.v2.ui.core.Insets;
import com.fenrolor.plateau.client.v2.ui.core.Sizing;
import com.fenrolor.plateau.client.v2.ui.layout.FlowLayout;
import com.fenrolor.plateau.client.v2.ui.layout.StackLayout;
import com.fenrolor.plateau.client.v2.ui.widget.StringComponent;

import java.util.List;
import java.util.function.Function;
import java.util.function.IntConsumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

@Environment(EnvType.CLIENT)
public final class SpawnerConfigScreen extends PlateauScreen {

    private final BlockPos spawnerPos;
    private final List<String>    availableMobs;

    /**
     * Can hold any id the payload sent. When the mob list is not empty, initComponents replaces an
     * id that is not in the list with the first entry.
     */
    private String selectedMob;
    private int count;
    private int radius;
    private int maxWaves;
    private int spawnDelay;
    private int cooldown;

    private SpawnerConfigScreen(BlockPos pos, String currentMob,
                                 int count, int radius, int maxWaves,
                                 int spawnDelay, int cooldown,
                                 List<String> mobs) {
        super(Component.literal("Configure Spawner"));
        this.spawnerPos    = pos;
        this.selectedMob   = currentMob;
        // Lower bounds are 1 for count, radius and spawnDelay, and 0 for maxWaves and cooldown.
        // The field setters and applyAndClose apply the same bounds.
        this.count         = Math.max(1, count);
        this.radius        = Math.max(1, radius);
        this.maxWaves      = Math.max(0, maxWaves);
        this.spawnDelay    = Math.max(1, spawnDelay);
        this.cooldown      = Math.max(0, cooldown);
        this.availableMobs = mobs;
    }

    /**
     * Text that does not parse, such as "" or "12a", is ignored, so the backing field keeps its
     * last valid value. " 5 " is trimmed and gives 5. "-3" parses, and the setter then clamps it,
     * e.g. to 1 for count. With 8 characters the largest input is 99999999, which fits in an int.
     */
    private static StringComponent field(String placeholder, int initial,
                                          IntConsumer setter) {
        return WidgetComponents.string(placeholder)
                .value(String.valueOf(initial))
                .maxLength(8)
                .onChanged(v -> {
                    try { setter.accept(Integer.parseInt(v.trim())); }
                    catch (NumberFormatException ignored) {}
                });
    }

    /**
     * The label is fixed at 60 wide, the field fills the rest after a 4-pixel gap, and the row is
     * 20 high.
     */
    private static FlowLayout row(String label, StringComponent field) {
        return Containers.horizontal(Sizing.fill(), Sizing.fixed(20))
                .gap(4)
                .child(WidgetComponents.label(label).secondary().sizing(Sizing.fixed(60), Sizing.fixed(20)))
                .child(field.sizing(Sizing.fill(), Sizing.fixed(20)));
    }

    public static void open(OpenSpawnerConfigPayloadS2C payload) {
        Minecraft.getInstance().setScreen(new SpawnerConfigScreen(
                payload.pos(), payload.currentMobId(),
                payload.currentCount(), payload.currentRadius(),
                payload.currentMaxWaves(), payload.currentSpawnDelay(),
                payload.currentCooldown(), payload.availableMobIds()));
    }

    @Override
    protected void initComponents() {
        // Removes earlier widgets so a repeat call rebuilds the layout instead of adding a second
        // copy. Fields are seeded from the current values, so edits survive a rebuild.
        clearWidgets();

        StringComponent countField    = field("Count...",         count,      v -> count      = Math.max(1, v));
        StringComponent radiusField   = field("Radius...",        radius,     v -> radius     = Math.max(1, v));
        StringComponent wavesField    = field("Waves...",         maxWaves,   v -> maxWaves   = Math.max(0, v));
        StringComponent delayField    = field("Delay (ticks)...", spawnDelay, v -> spawnDelay = Math.max(1, v));
        StringComponent cooldownField = field("Cooldown (ticks)...",cooldown, v -> cooldown   = Math.max(0, v));

        BaseComponent<?> mobWidget;
        // With no mobs, selectedMob keeps its payload value and Apply still sends it unchanged.
        if (availableMobs.isEmpty()) {
            mobWidget = WidgetComponents.label("No mob data loaded")
                    .disabled().sizing(Sizing.fill(), Sizing.fixed(20));
        } else {
            // The dropdown's initial value is also written back into selectedMob, so Apply sends
            // what the dropdown shows even if the user never touches it.
            String initial = availableMobs.contains(selectedMob)
                    ? selectedMob : availableMobs.get(0);
            selectedMob = initial;
            mobWidget = WidgetComponents.searchableDropdown(availableMobs, Function.identity())
                    .value(initial)
                    .onChanged(v -> selectedMob = v)
                    .sizing(Sizing.fill(), Sizing.fixed(20));
        }

        FlowLayout btnRow = Containers.horizontal(Sizing.fill(), Sizing.fixed(20))
                .gap(4)
                .child(WidgetComponents.button("Cancel", b -> onClose()).sizing(Sizing.fill(), Sizing.fixed(20)))
                .child(WidgetComponents.button("Apply",  b -> applyAndClose()).sizing(Sizing.fill(), Sizing.fixed(20)));

        int panelW = 290, panelH = 242;
        // Centers the panel using integer division. A 480-wide screen gives panelX = (480 - 290) /
        // 2 = 95. A screen smaller than the panel gives a negative offset.
        int panelX = (width  - panelW) / 2;
        int panelY = (height - panelH) / 2;
        String posLabel = spawnerPos.getX() + ", " + spawnerPos.getY() + ", " + spawnerPos.getZ();

        PanelComponent panel = new PanelComponent("Spawner  " + posLabel)
                .bodyPadding(Insets.of(6, 8))
                .gap(6)
                .child(WidgetComponents.label("Mob Type").secondary())
                .child(mobWidget)
                .child(row("Count",    countField))
                .child(row("Radius",   radiusField))
                .child(row("Waves",    wavesField))
                .child(row("Delay",    delayField))
                .child(row("Cooldown", cooldownField))
                .child(btnRow)
                .sizing(Sizing.fill(), Sizing.fill());

        StackLayout root = Containers.stackFill();
        root.child(panel);
        root.mount(panelX, panelY, panelW, panelH);
        this.addRenderableWidget(root);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g,
                                  int mouseX, int mouseY, float delta) {
        // The half-transparent black overlay is drawn before super, so the widgets appear on top
        // of it.
        g.fill(0, 0, width, height, 0x88000000);
        super.extractRenderState(g, mouseX, mouseY, delta);
    }

    @Override
    public boolean isPauseScreen() { return false; }

    private void applyAndClose() {
        // Values are clamped once more to the constructor bounds before sending.
        ClientPlayNetworking.send(new ConfigureSpawnerPayloadC2S(
                spawnerPos, selectedMob, Math.max(1, count), Math.max(1, radius),
                Math.max(0, maxWaves), Math.max(1, spawnDelay),
                Math.max(0, cooldown)));
        onClose();
    }
}
