// Stand-in for Minecraft's ChunkSectionsToRender (net.minecraft.client.renderer.chunk.ChunkSectionsToRender): the chunk sections of a frame; none here.
package net.minecraft.client.renderer.chunk;

public class ChunkSectionsToRender {
}
