/*
 * Groups Leklai identifiers into nested constant holders, so separate systems read one shared
 * value and do not build the id again. For example, the skill definitions take the NOVICE class
 * from here.
 */
package com.fenrolor.leklai.common.init.impl;

import com.fenrolor.leklai.Leklai;

import net.minecraft.resources.Identifier;

/**
 * Shared identifiers used by Leklai systems that must agree on the same name.
 */
public final class LeklaiIds {
    /**
     * The private constructors here and in every nested holder stop these constant classes from
     * being created.
     */
    private LeklaiIds() {}

    // -------- Exp tables ------------------------------------------------

    /**
     * Identifiers of the experience tables.
     */
    public static final class ExpTables {
        private ExpTables() {}
        public static final Identifier BASE            = Leklai.id("base");
        public static final Identifier NOVICE_JOB      = Leklai.id("novice_job");
        public static final Identifier FIRST_CLASS_JOB = Leklai.id("first_class_job");
    }

    /**
     * Class and resource ids sit under PlayerClass, so callers write PlayerClass.Classes.NOVICE or
     * PlayerClass.Resource.MANA.
     */
    public static final class PlayerClass {
        public static final class Classes {
            public static final Identifier NOVICE = Leklai.id("novice");
            private Classes() {}
        }
        public static final class Resource {
            public static final Identifier MANA = Leklai.id("mana");
            public static final Identifier RAGE = Leklai.id("rage");
            private Resource() {}
        }
        private PlayerClass() {}
    }
}
