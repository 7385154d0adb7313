package com.fenrolor.leklai.common.api.entity;

/**
 * Read-only view of a missing flag; nothing here sets or clears it.
 */
public interface MissingAccessor {
    /**
     * Returns whether this object is currently flagged as missing.
     *
     * @return true if flagged as missing
     */
    boolean isMissing();
}
