/*
 * Limits the shared sword-trail config to the three novice attacks; TRAIL is implicitly public,
 * static and final.
 */
package com.fenrolor.leklai.feature.classskill.novice.attack;

import com.fenrolor.leklai.client.util.SwordTrailConfig;

public sealed interface OneHandedAttack permits NoviceAttack1Skill, NoviceAttack2Skill, NoviceAttack3Skill {

    SwordTrailConfig TRAIL = new SwordTrailConfig(0.2F, 1.0F, 0xFF88CCFF, false, false);
}
