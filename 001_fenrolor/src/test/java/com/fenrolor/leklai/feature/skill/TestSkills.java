package com.fenrolor.leklai.feature.skill;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.LeklaiKeyBindings;
import com.fenrolor.leklai.common.init.cca.LeklaiEntityComponents;
import com.fenrolor.leklai.common.api.entity.MouseInputLock;
import com.fenrolor.leklai.common.api.entity.MovementLock;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;
import com.fenrolor.leklai.feature.skill.context.SkillCastContext;
import com.fenrolor.leklai.feature.skill.plan.AnimationSpec;
import com.fenrolor.leklai.feature.skill.plan.CastPlan;
import com.fenrolor.leklai.feature.skill.plan.CastTimeline;
import com.fenrolor.leklai.feature.skill.plan.HoldPlan;
import com.fenrolor.leklai.feature.skill.plan.ScheduledSkillAction;
import com.fenrolor.leklai.feature.skill.type.CastSkill;
import com.fenrolor.leklai.feature.skill.type.HoldCastSkill;
import com.fenrolor.leklai.feature.skill.type.ToggleSkill;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * Skills a caller registers through the skill API (SkillRegistry + SkillBuilder), for the test class
 * {@code leklai:skill_tester} of the test pack {@code leklai_skills}: the program ships no hold, toggle or
 * slot-bound skill. Each records what ran in {@link #LOG} as "name:player".
 */
public final class TestSkills {
    public static final Identifier TESTER = Leklai.id("skill_tester");
    public static final Identifier STRIKE = Leklai.id("test_strike");
    public static final Identifier CHARGE = Leklai.id("test_charge");
    public static final Identifier AURA = Leklai.id("test_aura");
    public static final Identifier LEARNABLE = Leklai.id("test_learnable");
    public static final Identifier ADVANCED = Leklai.id("test_advanced");
    public static final Identifier STRIKE_ANIMATION = Leklai.id("test/strike");
    /** Key G: the charge skill's activation key (a keyboard key; mouse keys poll GLFW, which has no native library here). */
    public static final int CHARGE_KEY = 71;
    public static final List<String> LOG = new CopyOnWriteArrayList<>();

    private TestSkills() {}

    public static synchronized void register() {
        // The registry is shared by all tests, so registering happens once. synchronized stops two
        // callers from both passing this check.
        if (SkillRegistry.getSkill(STRIKE) != null) return;
        // Strike costs 5 of the class resource per cast.
        SkillRegistry.register(new Strike(base(STRIKE).defaultSkill().maxLevel(5).costs(5, 1).build()));
        // Default skills can be cast without being learned.
        SkillRegistry.register(new Charge(base(CHARGE).defaultSkill().build()));
        SkillRegistry.register(new Aura(base(AURA).defaultSkill().build()));
        // Same behaviour as Strike but not a default skill: it must be learned with class points,
        // up to level 3.
        SkillRegistry.register(new Strike(base(LEARNABLE).maxLevel(3).classPoints(2, 1).build()));
        // Can only be learned once LEARNABLE is at level 2.
        SkillRegistry.register(new Strike(base(ADVANCED).classPoints(1).requires(LEARNABLE, 2).build()));
    }

    private static SkillBuilder base(Identifier id) {
        // The id serves as both arguments, and every test skill belongs to the tester class.
        return SkillBuilder.create(id, id).forClass(TESTER);
    }

    /** Plays {@link #STRIKE_ANIMATION}: windup to tick 2, active to 4, recovery to 8; strikes at tick 3. Locks movement and vanilla keys. */
    static final class Strike extends CastSkill implements MovementLock, MouseInputLock {
        Strike(SkillBuilder.SkillProperties props) { super(props); }

        @Override
        public CastPlan createCastPlan(SkillCastContext ctx) {
            // Logs under the skill's own path, so LEARNABLE and ADVANCED casts never count as
            // test_strike.
            return CastPlan.manual(CastTimeline.fromEndTicks(2, 4, 8)).animation(AnimationSpec.of(STRIKE_ANIMATION))
                    .actions(List.of(ScheduledSkillAction.at(3, caster -> LOG.add(id.getPath() + ":" + caster.getName().getString()))))
                    .build();
        }
    }

    /** Charges over 10 ticks (held at most 40); a release under half charge is cancelled. */
    static final class Charge extends HoldCastSkill {
        Charge(SkillBuilder.SkillProperties props) { super(props); }

        /**
         * Fixed to G instead of a skill slot, so the hold tests need no slot binding.
         */
        @Override public int[] getActivationKeys() { return new int[]{CHARGE_KEY}; }

        @Override
        public HoldPlan createHoldPlan(SkillCastContext ctx) {
            // 10 ticks reach full charge and a hold lasts at most 40. A release below 0.5 is
            // cancelled.
            return HoldPlan.builder(10, 40).minChargePercent(0.5f).build();
        }

        @Override
        public HoldPlan.ReleaseResult createReleaseResult(SkillCastContext ctx, float chargePercent) {
            // Runs for 2 ticks and logs at tick 0 as a whole percent, e.g. 0.8 logs 80.
            CastPlan plan = CastPlan.manual(CastTimeline.instant(2))
                    .actions(List.of(ScheduledSkillAction.at(0, caster -> LOG.add("charge:" + caster.getName().getString() + ":" + Math.round(chargePercent * 100)))))
                    .build();
            // Fires at the charge the release was given.
            return new HoldPlan.ReleaseResult.Release(chargePercent, plan);
        }
    }

    static final class Aura extends ToggleSkill {
        Aura(SkillBuilder.SkillProperties props) { super(props); }

        @Override public void onToggleOn(ServerPlayer player, int skillLevel) { LOG.add("aura_on:" + player.getName().getString()); }

        @Override public void onToggleOff(ServerPlayer player, int skillLevel) { LOG.add("aura_off:" + player.getName().getString()); }
    }

    /** A skill tester with a sword in the class weapon slot, in combat stance with the weapon drawn (R). */
    public static ServerPlayer inStance(TestGame game, String name) {
        ServerPlayer player = tester(game, name);
        drawWeapon(game, player);
        return player;
    }

    /** The client's player gets a sword in the class weapon slot and presses R. */
    public static void drawWeapon(TestGame game, ServerPlayer player) {
        LeklaiEntityComponents.PLAYER_CLASS_WEAPON.get(player).swapWeapon(new ItemStack(Items.IRON_SWORD));
        KeyMapping.click(LeklaiKeyBindings.SWITCH_STANCE.getKey());
        // Two ticks let the stance key press be handled before the caller goes on.
        game.tick(2);
    }

    /** A player joins and becomes a skill tester (by the class command), with a full resource bar. */
    public static ServerPlayer tester(TestGame game, String name) {
        register();
        if (game.client.player == null) {
            // The client left the previous test's world first (its cooldown display is cleared then)
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(new ClientPacketListener(), game.client);
        }
        ServerPlayer player = game.join(name);
        // The class is set through the console, so the player needs no class requirements.
        game.console("leklai class set " + TESTER + " " + name);
        // 1000 covers every cost of the test skills.
        game.console("leklai class resource 1000 " + name);
        return player;
    }
}
