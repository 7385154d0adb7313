// Stand-in for Minecraft's ModelManager (net.minecraft.client.resources.model.ModelManager): no baked models are loaded here.
package net.minecraft.client.resources.model;

public class ModelManager {
}
