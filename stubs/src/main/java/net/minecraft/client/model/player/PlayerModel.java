// Stand-in for Minecraft's PlayerModel (net.minecraft.client.model.player.PlayerModel): the humanoid parts plus sleeves, pants and jacket; its mesh has the vanilla part names and offsets, cubes as boxes only.
package net.minecraft.client.model.player;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.client.renderer.entity.state.AvatarRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;

public class PlayerModel extends HumanoidModel<AvatarRenderState> {
    public final ModelPart leftSleeve;
    public final ModelPart rightSleeve;
    public final ModelPart leftPants;
    public final ModelPart rightPants;
    public final ModelPart jacket;
    private final boolean slim;

    public PlayerModel(ModelPart root, boolean slim) {
        super(root, RenderTypes::entityTranslucent);
        this.slim = slim;
        this.leftSleeve = leftArm.getChild("left_sleeve");
        this.rightSleeve = rightArm.getChild("right_sleeve");
        this.leftPants = leftLeg.getChild("left_pants");
        this.rightPants = rightLeg.getChild("right_pants");
        this.jacket = body.getChild("jacket");
    }

    public static MeshDefinition createMesh(CubeDeformation g, boolean slim) {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        float armW = slim ? 3.0F : 4.0F;
        PartDefinition head = root.addOrReplaceChild("head", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, g), PartPose.ZERO);
        head.addOrReplaceChild("hat", CubeListBuilder.create().addBox(-4, -8, -4, 8, 8, 8, g.extend(0.5F)), PartPose.ZERO);
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, g), PartPose.ZERO);
        body.addOrReplaceChild("jacket", CubeListBuilder.create().addBox(-4, 0, -2, 8, 12, 4, g.extend(0.25F)), PartPose.ZERO);
        // Both arm widths sit at y 2.0 here; Minecraft's slim mesh places its arms at y 2.5.
        PartDefinition rightArm = root.addOrReplaceChild("right_arm",
                CubeListBuilder.create().addBox(-armW + 1, -2, -2, armW, 12, 4, g), PartPose.offset(-5.0F, 2.0F, 0.0F));
        rightArm.addOrReplaceChild("right_sleeve",
                CubeListBuilder.create().addBox(-armW + 1, -2, -2, armW, 12, 4, g.extend(0.25F)), PartPose.ZERO);
        PartDefinition leftArm = root.addOrReplaceChild("left_arm",
                CubeListBuilder.create().addBox(-1, -2, -2, armW, 12, 4, g), PartPose.offset(5.0F, 2.0F, 0.0F));
        leftArm.addOrReplaceChild("left_sleeve",
                CubeListBuilder.create().addBox(-1, -2, -2, armW, 12, 4, g.extend(0.25F)), PartPose.ZERO);
        PartDefinition rightLeg = root.addOrReplaceChild("right_leg",
                CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, g), PartPose.offset(-1.9F, 12.0F, 0.0F));
        rightLeg.addOrReplaceChild("right_pants",
                CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, g.extend(0.25F)), PartPose.ZERO);
        PartDefinition leftLeg = root.addOrReplaceChild("left_leg",
                CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, g), PartPose.offset(1.9F, 12.0F, 0.0F));
        leftLeg.addOrReplaceChild("left_pants",
                CubeListBuilder.create().addBox(-2, 0, -2, 4, 12, 4, g.extend(0.25F)), PartPose.ZERO);
        return mesh;
    }

    /**
     * Only the humanoid posing runs; Minecraft's version also sets the visibility of the hat,
     * jacket, sleeves and pants from the render state.
     */
    @Override
    public void setupAnim(AvatarRenderState state) {
        super.setupAnim(state);
    }
}
