/*
 * A single action run against a cast's CastActionContext, used for instruction and scheduled
 * actions.
 */
package com.fenrolor.leklai.feature.skill.plan;

import com.fenrolor.leklai.feature.skill.context.CastActionContext;

@FunctionalInterface
public interface SkillAction {
    void execute(CastActionContext ctx);
}
