/*
 * Builds the property sets for the four novice skills once, when the class loads, and init later
 * pairs each set with its skill class and hands the instance to SkillRegistry. Every set has a
 * skill id, a second id under skill/novice, the NOVICE class and a max level of 10. Because the
 * fields are static finals, they are already built whenever init reads them.
 */
package com.fenrolor.leklai.common.init.impl;

import com.fenrolor.leklai.Leklai;
import com.fenrolor.leklai.feature.classskill.novice.attack.NoviceAttack1Skill;
import com.fenrolor.leklai.feature.classskill.novice.attack.NoviceAttack2Skill;
import com.fenrolor.leklai.feature.classskill.novice.attack.NoviceAttack3Skill;
import com.fenrolor.leklai.feature.classskill.novice.passive.BasicPassiveSkill;
import com.fenrolor.leklai.feature.skill.api.SkillBuilder;
import com.fenrolor.leklai.feature.skill.api.SkillRegistry;

public class LeklaiClassesSkill {
    /**
     * This is the only entry built with defaultSkill() instead of classSkill(). It is wrapped by
     * BasicPassiveSkill.
     */
    public static final SkillBuilder.SkillProperties BASIC_SKILL = SkillBuilder.create(Leklai.id("basic_skill"), Leklai.id("skill/novice/passive/basic_skill"))
            .defaultSkill().maxLevel(10).forClass(LeklaiIds.PlayerClass.Classes.NOVICE).build();
    public static final SkillBuilder.SkillProperties NOVICE_ATTACK_1 = SkillBuilder.create(Leklai.id("novice_attack_1"), Leklai.id("skill/novice/attack/attack_1"))
            .classSkill().maxLevel(10).forClass(LeklaiIds.PlayerClass.Classes.NOVICE).build();
    public static final SkillBuilder.SkillProperties NOVICE_ATTACK_2 = SkillBuilder.create(Leklai.id("novice_attack_2"), Leklai.id("skill/novice/attack/attack_2"))
            .classSkill().maxLevel(10).forClass(LeklaiIds.PlayerClass.Classes.NOVICE).build();
    public static final SkillBuilder.SkillProperties NOVICE_ATTACK_3 = SkillBuilder.create(Leklai.id("novice_attack_3"), Leklai.id("skill/novice/attack/attack_3"))
            .classSkill().maxLevel(10).forClass(LeklaiIds.PlayerClass.Classes.NOVICE).build();
    /**
     * Registers in a fixed order: the passive first, then attacks 1 to 3. Each constructor gets
     * the properties field with the same name.
     */
    public static void init() {
        SkillRegistry.register(new BasicPassiveSkill(BASIC_SKILL));
        SkillRegistry.register(new NoviceAttack1Skill(NOVICE_ATTACK_1));
        SkillRegistry.register(new NoviceAttack2Skill(NOVICE_ATTACK_2));
        SkillRegistry.register(new NoviceAttack3Skill(NOVICE_ATTACK_3));
    }

}
