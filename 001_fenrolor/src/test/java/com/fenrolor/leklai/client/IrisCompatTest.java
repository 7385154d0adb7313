/*
 * A first check runs with the mods as the test's own loader started them, where no Iris program is
 * assigned to the particle-light pipeline. Then a second class loader is built over the same class
 * path plus a temporary mod folder, its own FabricLoader runs the main and client entry points
 * again, and the assignment is read through that loader's copies of the classes. Those copies are
 * distinct from the test's classes of the same names, so the second half uses reflection
 * throughout.
 */
package com.fenrolor.leklai.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.fenrolor.leklai.TestGame;
import com.fenrolor.leklai.client.renderer.LekLaiRenderPipelines;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.irisshaders.iris.api.v0.IrisApi;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * With Iris installed, the client hands its additive particle-light pipeline to Iris's emissive-entity program;
 * without Iris it leaves Iris alone. The run with Iris installs a mod "iris" next to Leklai and starts the mods afresh
 * in a class loader of their own (the loader reads the installed mods once per run).
 */
class IrisCompatTest {
    @Test
    void withIrisTheParticleLightPipelineUsesTheEmissiveProgram(@TempDir Path irisMod) throws Exception {
        // TestGame starts the mods only once per run, so whichever test ran first, the entry
        // points have run by this assertion.
        new TestGame();
        assertNull(IrisApi.getInstance().getAssignedProgram(LekLaiRenderPipelines.PARTICLE_LIGHT_ADD), "no Iris in this run");

        // The added mod is only metadata, with no classes. What it adds is a mod with id "iris"
        // for the new loader to find.
        Files.writeString(irisMod.resolve("fabric.mod.json"), "{\"schemaVersion\": 1, \"id\": \"iris\", \"version\": \"1.0\"}");
        List<URL> classPath = new ArrayList<>();
        // Same entries in the same order, with the temporary folder appended last.
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) classPath.add(Path.of(entry).toUri().toURL());
        classPath.add(irisMod.toUri().toURL());
        Thread thread = Thread.currentThread();
        ClassLoader previous = thread.getContextClassLoader();
        // With the platform loader as parent, Fabric, Minecraft and Leklai classes are loaded
        // again by withIris rather than delegated to the application loader. This gives a fresh
        // FabricLoader instead of the one already started.
        try (URLClassLoader withIris = new URLClassLoader(classPath.toArray(URL[]::new), ClassLoader.getPlatformClassLoader())) {
            // Restored in finally so later tests run with the original context loader.
            thread.setContextClassLoader(withIris);
            Class<?> fabricLoader = withIris.loadClass("net.fabricmc.loader.api.FabricLoader");
            Object loader = fabricLoader.getMethod("getInstance").invoke(null);
            // Each row gives the entry-point key, the interface in net.fabricmc.api and its
            // method. main runs before client, as in TestGame.
            for (String[] entry : List.of(new String[]{"main", "ModInitializer", "onInitialize"}, new String[]{"client", "ClientModInitializer", "onInitializeClient"})) {
                Class<?> type = withIris.loadClass("net.fabricmc.api." + entry[1]);
                for (Object entrypoint : (List<?>) fabricLoader.getMethod("getEntrypoints", String.class, Class.class).invoke(loader, entry[0], type)) {
                    type.getMethod(entry[2]).invoke(entrypoint);
                }
            }
            Object pipeline = withIris.loadClass(LekLaiRenderPipelines.class.getName()).getField("PARTICLE_LIGHT_ADD").get(null);
            Class<?> irisApi = withIris.loadClass(IrisApi.class.getName());
            Object iris = irisApi.getMethod("getInstance").invoke(null);
            Object program = irisApi.getMethod("getAssignedProgram", pipeline.getClass()).invoke(iris, pipeline);
            // Compared as text because the program's class also comes from withIris. A null
            // program gives "null" and fails.
            assertEquals("EMISSIVE_ENTITIES", String.valueOf(program));
        } finally {
            thread.setContextClassLoader(previous);
        }
    }
}
