// Stand-in for Minecraft's InteractionResult (net.minecraft.world.InteractionResult): the outcome of using an item or block.
package net.minecraft.world;

public interface InteractionResult {
    Success SUCCESS = new Success("success", true);
    Success SUCCESS_SERVER = new Success("success_server", true);
    /**
     * Swings the hand here, while Minecraft's CONSUME swings no hand.
     */
    Success CONSUME = new Success("consume", true);
    Fail FAIL = new Fail();
    Pass PASS = new Pass();
    TryEmptyHandInteraction TRY_WITH_EMPTY_HAND = new TryEmptyHandInteraction();

    default boolean consumesAction() { return false; }

    record Success(String name, boolean swingHand) implements InteractionResult {
        @Override
        public boolean consumesAction() { return true; }
    }

    record Fail() implements InteractionResult { }

    record Pass() implements InteractionResult { }

    record TryEmptyHandInteraction() implements InteractionResult { }
}
