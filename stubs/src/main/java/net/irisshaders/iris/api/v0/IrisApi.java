// Stand-in for Iris's IrisApi (net.irisshaders.iris.api.v0.IrisApi): no shader pack is in use; pipeline assignments are kept.
package net.irisshaders.iris.api.v0;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.HashMap;
import java.util.Map;

public final class IrisApi {
    private static final IrisApi INSTANCE = new IrisApi();
    private final Map<RenderPipeline, IrisProgram> assigned = new HashMap<>();

    private IrisApi() {
    }

    public static IrisApi getInstance() { return INSTANCE; }

    public void assignPipeline(RenderPipeline pipeline, IrisProgram program) {
        assigned.put(pipeline, program);
    }

    public IrisProgram getAssignedProgram(RenderPipeline pipeline) { return assigned.get(pipeline); }
}
