/*
 * Checks that the lifeskill tab shows the lifeskill the server synced to the client. Each check
 * sets the level by console command, opens a fresh character screen on the lifeskill tab, and
 * draws it once into a recording graphics object. It then searches the drawn strings and item
 * icons. Three levels are checked: one within the middle tier, one where the level-5 ability and
 * level-12 drop are locked, and the maximum level.
 */
package com.fenrolor.leklai.client.screen.tab;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.RecordingGraphics;
import com.fenrolor.leklai.client.screen.LeklaiScreen;

import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

/** The lifeskill tab shows the lifeskills the server synced to the client, with rank, progress, sources and drops. */
class LifeskillTabTest {
    /**
     * Opens, draws once and closes, so each call reads the state synced at that moment and no
     * screen stays open.
     */
    private static RecordingGraphics showTab(TestGame game) {
        game.client.setScreen(new LeklaiScreen(LeklaiScreen.TAB_LIFESKILL));
        RecordingGraphics graphics = new RecordingGraphics();
        game.client.screen.extractRenderState(graphics, 0, 0, 0.05f);
        game.client.setScreen(null);
        return graphics;
    }

    @Test
    void theTabShowsTheSyncedLifeskillWithItsRankProgressSourcesAndDrops() {
        TestGame game = new TestGame("jclient");
        game.join("LifeAlice");
        // Set through the server, so the tab sees it only after it is synced to the client.
        game.console("leklai level skill leklai:excavation set 12 LifeAlice");

        RecordingGraphics graphics = showTab(game);
        List<String> texts = graphics.textStrings();
        // The list card and the detail panel of the only lifeskill, selected at once.
        assertTrue(texts.contains("Excavation"), texts.toString());
        // Levels go ten to a tier: 4 is Disciple 4, 12 is Practitioner 2 and 30 is Master 10.
        assertTrue(texts.contains("Practitioner 2"), "level 12 is the second level of the second tier: " + texts);
        assertTrue(texts.contains("Practitioner 2  Lv.12 / 30"), texts.toString());
        // Worked: 10 × 1.0 × 1.25 × 12 × 13 = 12.5 × 156 = 1,950 exp to the next level, with none
        // earned yet.
        assertTrue(texts.contains("0 / 1,950  (0%)"), "exp to next: 10 x 1.0 x 1.25 (second tier) x 12 x 13: " + texts);
        // EXP sources, highest first; abilities and drops marked unlocked (>) or locked (-) by level.
        assertTrue(texts.containsAll(List.of("EXP Sources", "+8", "+5", "Abilities", "Bonus Drops")), texts.toString());
        // Sources are listed highest first, so +8 must be drawn before +5.
        assertTrue(texts.indexOf("+8") < texts.indexOf("+5"));
        // At level 12 the level-5 ability is unlocked and marked with >.
        assertTrue(texts.contains("  > leklai.sturdy_pick.name  Lv.5"), texts.toString());
        assertTrue(texts.contains("> Lv.1 - Guaranteed"), texts.toString());
        // A drop needing level 12 is unlocked at exactly level 12.
        assertTrue(texts.contains("> Lv.12 - 50% chance, x1-3, 2 items"), texts.toString());
        List<String> icons = graphics.items.stream().map(ItemStack::getItem).map(i -> BuiltInRegistries.ITEM.getKey(i).getPath()).toList();
        // Item icons drawn in order: the source blocks first, then the drops.
        assertEquals(List.of("iron_ore", "coal_ore", "coal", "raw_iron", "iron_nugget"), icons);

        // At level 4 the ability and the level-12 drop are locked and marked with -.
        game.console("leklai level skill leklai:excavation set 4 LifeAlice");
        texts = showTab(game).textStrings();
        assertTrue(texts.contains("Disciple 4"), texts.toString());
        assertTrue(texts.contains("  - leklai.sturdy_pick.name  Lv.5"), texts.toString());
        assertTrue(texts.contains("- Lv.12 - 50% chance, x1-3, 2 items"), texts.toString());

        game.console("leklai level skill leklai:excavation set 30 LifeAlice");
        texts = showTab(game).textStrings();
        assertTrue(texts.contains("Master 10  Lv.30 / 30"), texts.toString());
        // At the top level MAX is drawn.
        assertTrue(texts.contains("MAX"), texts.toString());
    }
}
