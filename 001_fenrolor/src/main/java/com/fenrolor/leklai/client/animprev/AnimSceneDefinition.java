/*
 * Describes an animation preview scene as one actor point plus a list of target points, built
 * through a mutable builder that copies every vector it accepts. build() replays the collected
 * coordinates into AnimScenePlacement.Builder, whose record constructor copies them again. A null
 * placement given to the record falls back to AnimScenePlacement.defaults().
 */
package com.fenrolor.leklai.client.animprev;

import java.util.ArrayList;

import org.joml.Vector3f;

public record AnimSceneDefinition(AnimScenePlacement placement) {
   public AnimSceneDefinition {
      // Null becomes the default placement, so placement() never returns null.
      placement = placement == null ? AnimScenePlacement.defaults() : placement;
   }

   public static AnimSceneDefinition defaults() {
      return builder().build();
   }

   public static Builder builder() {
      return new Builder();
   }

   public static final class Builder {
      private Vector3f actorPosition = new Vector3f(0.0F, 0.0F, 0.0F);
      private final ArrayList<Vector3f> targetPositions = new ArrayList<>();

      private Builder() {
         // This seeded target makes builder().build() equal in content to
         // AnimScenePlacement.defaults(): actor at the origin, one target at (0, 0, -3). Call
         // clearTargets() or targetsInLine() to drop it.
         this.targetAt(0.0F, 0.0F, -3.0F);
      }

      public Builder placement(AnimScenePlacement placement) {
         // Replaces the actor and every target, including the seeded one; a null argument resets
         // to the defaults.
         AnimScenePlacement safePlacement = placement == null ? AnimScenePlacement.defaults() : placement;
         this.actorPosition = new Vector3f(safePlacement.actorPosition());
         this.targetPositions.clear();
         safePlacement.targetPositions().forEach((position) -> this.targetPositions.add(new Vector3f(position)));
         return this;
      }

      public Builder actorAt(float x, float y, float z) {
         this.actorPosition = new Vector3f(x, y, z);
         return this;
      }

      public Builder clearTargets() {
         this.targetPositions.clear();
         return this;
      }

      public Builder targetAt(float x, float y, float z) {
         this.targetPositions.add(new Vector3f(x, y, z));
         return this;
      }

      public Builder targetsInLine(int count, float startZ, float spacing) {
         this.clearTargets();

         // A count of zero or less leaves the target list empty. For example, count 3, startZ -2
         // and spacing -1.5 give targets at z = -2, -3.5 and -5.
         for(int i = 0; i < Math.max(0, count); ++i) {
            this.targetAt(0.0F, 0.0F, startZ + (float)i * spacing);
         }

         return this;
      }

      public AnimSceneDefinition build() {
         AnimScenePlacement.Builder builder = AnimScenePlacement.builder().actorAt(this.actorPosition.x(), this.actorPosition.y(), this.actorPosition.z());
         this.targetPositions.forEach((position) -> builder.targetAt(position.x(), position.y(), position.z()));
         return new AnimSceneDefinition(builder.build());
      }
   }
}
