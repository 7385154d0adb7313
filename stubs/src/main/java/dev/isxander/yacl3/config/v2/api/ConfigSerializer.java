// Stand-in for YACL's ConfigSerializer (dev.isxander.yacl3.config.v2.api.ConfigSerializer): writes and reads a handler's config object.
package dev.isxander.yacl3.config.v2.api;

public interface ConfigSerializer<T> {
    /** Writes the handler's current config object. */
    void save();

    /** Reads the stored config into the handler's config object; writes the defaults when nothing is stored yet. */
    boolean load();
}
