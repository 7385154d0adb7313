// Stand-in for Minecraft's KeyboardInput (net.minecraft.client.player.KeyboardInput): reads the movement key mappings of the options into key presses and a normalised move vector.
package net.minecraft.client.player;

import net.minecraft.client.Options;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.phys.Vec2;

public class KeyboardInput extends ClientInput {
    private final Options options;

    public KeyboardInput(Options options) {
        this.options = options;
    }

    private static float calculateImpulse(boolean positive, boolean negative) {
        if (positive == negative) return 0.0F;
        return positive ? 1.0F : -1.0F;
    }

    @Override
    public void tick() {
        this.keyPresses = new Input(options.keyUp.isDown(), options.keyDown.isDown(), options.keyLeft.isDown(),
                options.keyRight.isDown(), options.keyJump.isDown(), options.keyShift.isDown(), options.keySprint.isDown());
        float forward = calculateImpulse(keyPresses.forward(), keyPresses.backward());
        float left = calculateImpulse(keyPresses.left(), keyPresses.right());
        Vec2 v = new Vec2(left, forward);
        float length = (float) Math.sqrt(v.x * v.x + v.y * v.y);
        this.moveVector = length > 1.0F ? new Vec2(v.x / length, v.y / length) : v;
    }
}
