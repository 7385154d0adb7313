// Stand-in for Iris's IrisProgram (net.irisshaders.iris.api.v0.IrisProgram): the shader-pack programs a pipeline can be assigned to.
package net.irisshaders.iris.api.v0;

public enum IrisProgram {
    BASIC,
    TEXTURED,
    ENTITIES,
    EMISSIVE_ENTITIES,
    PARTICLES,
    TRANSLUCENT
}
