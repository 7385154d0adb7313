package com.fenrolor.leklai.common.component.cca;

import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.ladysnake.cca.api.v3.component.sync.AutoSyncedComponent;
import org.ladysnake.cca.api.v3.component.tick.ServerTickingComponent;

/**
 * Evasion timer of a living entity: the ticks left of its current evasion window, counted down every
 * server tick, kept across saves and synced to clients when it runs out.
 * (The program has no code yet that opens an evasion window.)
 */
public final class LivingEvasionTimerComponent implements AutoSyncedComponent, ServerTickingComponent {
    private static final String TAG_TICKS = "EvasionTicks";

    private final LivingEntity living;
    /**
     * Ticks left in the window; 0 means no window is running.
     */
    private int evasionTicks;

    public LivingEvasionTimerComponent(LivingEntity living) {
        this.living = living;
    }

    @Override
    public void serverTick() {
        // Counts down only while positive and syncs once, on the tick it reaches 0, not on every
        // tick of the countdown.
        if (evasionTicks > 0 && --evasionTicks == 0) {
            LeklaiEntityComponents.EVASION_TIMER.sync(living);
        }
    }

    @Override
    public void writeData(ValueOutput output) {
        output.putInt(TAG_TICKS, evasionTicks);
    }

    @Override
    public void readData(ValueInput input) {
        // A missing tag means no window is running.
        this.evasionTicks = input.getIntOr(TAG_TICKS, 0);
    }
}
