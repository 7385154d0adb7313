/*
 * Builds the mod's settings screen with YetAnotherConfigLib. Each option is bound to a field of
 * either the LeklaiClientConfig or the LeklaiServerConfig singleton. Each option's getter and
 * setter lambdas call getInstance() every time they run, so edits go straight into those shared
 * objects rather than into a private copy. The options are grouped into six categories: UI,
 * lighting and debug bind client fields, while gameplay, leveling and death bind server fields.
 * One save callback then writes both configs through their HANDLER objects, so both files are
 * written on a save.
 */
package com.fenrolor.leklai.client;

import com.fenrolor.leklai.LeklaiServerConfig;

import dev.isxander.yacl3.api.ConfigCategory;
import dev.isxander.yacl3.api.Option;
import dev.isxander.yacl3.api.OptionDescription;
import dev.isxander.yacl3.api.OptionGroup;
import dev.isxander.yacl3.api.YetAnotherConfigLib;
import dev.isxander.yacl3.api.controller.ColorControllerBuilder;
import dev.isxander.yacl3.api.controller.FloatSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerFieldControllerBuilder;
import dev.isxander.yacl3.api.controller.IntegerSliderControllerBuilder;
import dev.isxander.yacl3.api.controller.TickBoxControllerBuilder;

import java.awt.Color;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * Holds no state of its own; buildScreen is the whole interface. The screen is rebuilt from
 * scratch on every call, so it always reflects the singletons' current values. To add a setting,
 * add a field to the matching config class and a matching option block here. Each block needs a
 * binding (default, getter, setter) and a controller whose value type matches the Option's type
 * parameter: Float needs a float slider, Integer an integer slider or field, Boolean a tick box,
 * and Color a color controller.
 */
public final class LeklaiConfigScreen {

    /**
     * The screen argument is handed to generateScreen at the end and serves as the parent of the
     * generated screen. Every call builds a new YetAnotherConfigLib instance, and no state is kept
     * between calls. The first argument of each binding is the value the library restores when an
     * option is reset. Most are constants, but crit_color passes critDamageColor as read at the
     * moment this method runs. A reset of that option therefore returns it to the color it had
     * when the screen was opened, not to a fixed value.
     */
    public static class_437 buildScreen(class_437 screen) {
        // Each option, group and category is finished with build() before it is added to its
        // parent, and the builder keeps the categories in the order they are chosen here.
        // Controller ranges limit what the user can enter, not what the fields may already hold.
        // For example, the float sliders with range 0.1 to 2.0 and step 0.01 give 191 positions.
        // The max_level and start_stat fields accept values up to Short.MAX_VALUE, which is 32767.
        // The maxLights slider from 8 to 128 with step 8 gives 16 positions. The integer fields
        // for party size (2 to 255) and max stat (1 to 4096) have no step.
        return YetAnotherConfigLib.createBuilder()
                .title(class_2561.method_43471("config.leklai.title"))

                //  All client ui categories will be here
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.ui"))
                        .tooltip(class_2561.method_43471("config.leklai.category.ui.tooltip"))
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.ui.display"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.display.description")))

                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.lvbarscale"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.lvbarscale.description")))
                                        .binding(
                                                0.5f,
                                                () -> LeklaiClientConfig.getInstance().lvbarscale,
                                                newVal -> LeklaiClientConfig.getInstance().lvbarscale = newVal
                                        )
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(0.1f, 2.0f)
                                                .step(0.01f))
                                        .build())
                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.autohide"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.autohide.description")))
                                        .binding(
                                                15.0f,
                                                () -> LeklaiClientConfig.getInstance().autohideDuration,
                                                newVal -> LeklaiClientConfig.getInstance().autohideDuration = newVal
                                        )
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(0.0f, 60.0f)
                                                .step(0.1f))
                                        .build())
                                .build())
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.ui.combat"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.combat.description")))

                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.crit_indicator"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.crit_indicator.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().damageCritIndicator,
                                                newVal -> LeklaiClientConfig.getInstance().damageCritIndicator = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.miss_indicator"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.miss_indicator.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().missingIndicator,
                                                newVal -> LeklaiClientConfig.getInstance().missingIndicator = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.damage_indicator"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.damage_indicator.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().damageIndicator,
                                                newVal -> LeklaiClientConfig.getInstance().damageIndicator = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Color>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.crit_color"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.crit_color.description")))
                                        .binding(
                                                LeklaiClientConfig.getInstance().critDamageColor,
                                                () -> LeklaiClientConfig.getInstance().critDamageColor,
                                                newVal -> LeklaiClientConfig.getInstance().critDamageColor = newVal
                                        )
                                        .controller(ColorControllerBuilder::create)
                                        .build())
                                .build())

                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.ui.toast"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.description")))

                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.toast.enable"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.enable.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().enableToastNotifications,
                                                newVal -> LeklaiClientConfig.getInstance().enableToastNotifications = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.toast.position_left"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.position_left.description")))
                                        .binding(
                                                false,
                                                () -> LeklaiClientConfig.getInstance().toastPositionLeft,
                                                newVal -> LeklaiClientConfig.getInstance().toastPositionLeft = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.toast.y_offset"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.y_offset.description")))
                                        .binding(
                                                20,
                                                () -> LeklaiClientConfig.getInstance().toastYOffset,
                                                newVal -> LeklaiClientConfig.getInstance().toastYOffset = newVal
                                        )
                                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                                .range(0, 500)
                                                .step(1))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.toast.margin"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.margin.description")))
                                        .binding(
                                                0,
                                                () -> LeklaiClientConfig.getInstance().toastMargin,
                                                newVal -> LeklaiClientConfig.getInstance().toastMargin = newVal
                                        )
                                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                                .range(0, 200)
                                                .step(1))
                                        .build())
                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.toast.scale"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.toast.scale.description")))
                                        .binding(
                                                0.5f,
                                                () -> LeklaiClientConfig.getInstance().toastScale,
                                                newVal -> LeklaiClientConfig.getInstance().toastScale = newVal
                                        )
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(0.1f, 2.0f)
                                                .step(0.01f))
                                        .build())
                                .build())

                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.ui.fixes"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.fixes.description")))

                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.fix_heart"))
                                        .description(OptionDescription.createBuilder()
                                                .text(class_2561.method_43471("config.leklai.ui.fix_heart.description"))
                                                .build())
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().fixHeartScreen,
                                                newVal -> LeklaiClientConfig.getInstance().fixHeartScreen = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.show_resource_bar"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.show_resource_bar.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiClientConfig.getInstance().showResourceBar,
                                                newVal -> LeklaiClientConfig.getInstance().showResourceBar = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.post_process_range"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.post_process_range.description")))
                                        .binding(
                                                16,
                                                () -> LeklaiClientConfig.getInstance().postProcessRange,
                                                newVal -> LeklaiClientConfig.getInstance().postProcessRange = newVal
                                        )
                                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                                .range(4, 64)
                                                .step(1))
                                        .build())
                                .build())

                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.ui.party_hud"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.party_hud.description")))

                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.ui.party_hud.scale"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.ui.party_hud.scale.description")))
                                        .binding(
                                                1.0f,
                                                () -> LeklaiClientConfig.getInstance().partyHudScale,
                                                newVal -> LeklaiClientConfig.getInstance().partyHudScale = newVal
                                        )
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(0.5f, 2.0f)
                                                .step(0.05f))
                                        .build())
                                .build())

                        .build())

                //  All Server gameplay categories will be here
                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.gameplay"))
                        .tooltip(class_2561.method_43471("config.leklai.category.gameplay.tooltip"))
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.gameplay.general"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.general.description")))

                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.max_party_size"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.max_party_size.description")))
                                        .binding(
                                                99,
                                                () -> LeklaiServerConfig.getInstance().maxPartySize,
                                                newVal -> LeklaiServerConfig.getInstance().maxPartySize = newVal
                                        )
                                        .controller(opt -> IntegerFieldControllerBuilder.create(opt)
                                                .range(2, 255))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.max_stat"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.max_stat.description")))
                                        .binding(
                                                99,
                                                () -> LeklaiServerConfig.getInstance().maxStatValue,
                                                newVal -> LeklaiServerConfig.getInstance().maxStatValue = newVal
                                        )
                                        .controller(opt -> IntegerFieldControllerBuilder.create(opt)
                                                .range(1, 4096))
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.unlearn_skill"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.unlearn_skill.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiServerConfig.getInstance().unlearnskill,
                                                newVal -> LeklaiServerConfig.getInstance().unlearnskill = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.environment_damage"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.environment_damage.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiServerConfig.getInstance().rebalanceEnviromentDamage,
                                                newVal -> LeklaiServerConfig.getInstance().rebalanceEnviromentDamage = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.vanilla_food_healing"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.vanilla_food_healing.description")))
                                        .binding(
                                                false,
                                                () -> LeklaiServerConfig.getInstance().allowVanillaFoodHealing,
                                                newVal -> LeklaiServerConfig.getInstance().allowVanillaFoodHealing = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.gameplay.allow_collide"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.gameplay.allow_collide.description")))
                                        .binding(
                                                false,
                                                () -> LeklaiServerConfig.getInstance().allowCollide,
                                                newVal -> LeklaiServerConfig.getInstance().allowCollide = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .build())
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.leveling"))
                        .tooltip(class_2561.method_43471("config.leklai.category.leveling.tooltip"))


                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.leveling.config"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.leveling.config.description")))

                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.leveling.max_level"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.leveling.max_level.description")))
                                        .binding(
                                                99,
                                                () -> LeklaiServerConfig.getInstance().maxLevel,
                                                newVal -> LeklaiServerConfig.getInstance().maxLevel = newVal
                                        )
                                        .controller(opt -> IntegerFieldControllerBuilder.create(opt)
                                                .range(1,Short.MAX_VALUE))
                                        .build())
                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.leveling.start_stat"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.leveling.start_stat.description")))
                                        .binding(
                                                48,
                                                () -> LeklaiServerConfig.getInstance().startStatpoints,
                                                newVal -> LeklaiServerConfig.getInstance().startStatpoints = newVal
                                        )
                                        .controller(opt -> IntegerFieldControllerBuilder.create(opt)
                                                .range(0,Short.MAX_VALUE))
                                        .build())
                                .build())

                        .build())


                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.death"))
                        .tooltip(class_2561.method_43471("config.leklai.category.death.tooltip"))


                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.death.penalty"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.death.penalty.description")))

                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.death.enable"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.death.enable.description")))
                                        .binding(
                                                true,
                                                () -> LeklaiServerConfig.getInstance().enableDeathPenalty,
                                                newVal -> LeklaiServerConfig.getInstance().enableDeathPenalty = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Float>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.death.exp_loss"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.death.exp_loss.description")))
                                        .binding(
                                                0.10f,
                                                () -> LeklaiServerConfig.getInstance().deathPenaltyPercentage,
                                                newVal -> LeklaiServerConfig.getInstance().deathPenaltyPercentage = newVal
                                        )
                                        .controller(opt -> FloatSliderControllerBuilder.create(opt)
                                                .range(0.0f, 1.0f)
                                                .step(0.01f))
                                        .build())
                                .build())

                        .build())


                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.lighting"))
                        .tooltip(class_2561.method_43471("config.leklai.category.lighting.tooltip"))

                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.lighting.settings"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.lighting.settings.description")))


                                .option(Option.<Integer>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.lighting.max_lights"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.lighting.max_lights.description")))
                                        .binding(
                                                128,
                                                () -> LeklaiClientConfig.getInstance().maxLights,
                                                newVal -> LeklaiClientConfig.getInstance().maxLights = newVal
                                        )

                                        .controller(opt -> IntegerSliderControllerBuilder.create(opt)
                                                .range(8, 128).step(8))
                                        .build())
                                .build()
                        )
                        .build())

                .category(ConfigCategory.createBuilder()
                        .name(class_2561.method_43471("config.leklai.category.debug"))
                        .tooltip(class_2561.method_43471("config.leklai.category.debug.tooltip"))
                        .group(OptionGroup.createBuilder()
                                .name(class_2561.method_43471("config.leklai.debug.developer"))
                                .description(OptionDescription.of(class_2561.method_43471("config.leklai.debug.developer.description")))
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.debug.skill_visual"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.debug.skill_visual.description")))
                                        .binding(
                                                false,
                                                () -> LeklaiClientConfig.getInstance().skillVisualDebug,
                                                newVal -> LeklaiClientConfig.getInstance().skillVisualDebug = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.debug.cc_visual"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.debug.cc_visual.description")))
                                        .binding(
                                                false,
                                                () -> LeklaiClientConfig.getInstance().ccVisualDebug,
                                                newVal -> LeklaiClientConfig.getInstance().ccVisualDebug = newVal
                                        )
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .option(Option.<Boolean>createBuilder()
                                        .name(class_2561.method_43471("config.leklai.debug.skill_phase_hud"))
                                        .description(OptionDescription.of(class_2561.method_43471("config.leklai.debug.skill_phase_hud.description")))
                                        .binding(false,
                                                () -> LeklaiClientConfig.getInstance().skillPhaseDebugHud,
                                                newVal -> LeklaiClientConfig.getInstance().skillPhaseDebugHud = newVal)
                                        .controller(TickBoxControllerBuilder::create)
                                        .build())
                                .build()
                        )
                        .build())
                .save(() -> {
                    // Runs only when the user saves from the generated screen. By then each
                    // changed option's setter has already written its new value into the singleton
                    // fields, so this only has to persist the two objects. The client config is
                    // written first.
                    LeklaiClientConfig.HANDLER.save();
                    // Server-bound options are saved here even though only client options were
                    // touched, because the callback does not track which config changed. If the
                    // client save above throws, this line is skipped and server-side edits stay
                    // only in memory.
                    LeklaiServerConfig.HANDLER.save();
                })
                .build()
                .generateScreen(screen);
    }
}
