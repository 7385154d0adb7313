/*
 * Holds an animation preview's actor point and target points, with the compact constructor copying
 * each vector into a new list. The constructor turns a null actor into the origin and null targets
 * into an empty list. The builder collects coordinates and passes its own list to that
 * constructor, so later builder edits do not change a placement already built.
 */
package com.fenrolor.leklai.client.animprev;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public record AnimScenePlacement(Vector3f actorPosition, List<Vector3f> targetPositions) {
   public AnimScenePlacement {
      actorPosition = actorPosition == null ? new Vector3f(0.0F, 0.0F, 0.0F) : new Vector3f(actorPosition);
      // Stream.toList() and List.of() both give unmodifiable lists, so targets cannot be added or
      // removed after construction.
      targetPositions = targetPositions == null ? List.of() : targetPositions.stream().map(Vector3f::new).toList();
   }

   public static AnimScenePlacement defaults() {
      return builder().actorAt(0.0F, 0.0F, 0.0F).targetAt(0.0F, 0.0F, -3.0F).build();
   }

   public static Builder builder() {
      return new Builder();
   }

   public static final class Builder {
      private Vector3f actorPosition = new Vector3f(0.0F, 0.0F, 0.0F);
      private final ArrayList<Vector3f> targetPositions = new ArrayList<>();

      public Builder actorAt(float x, float y, float z) {
         this.actorPosition = new Vector3f(x, y, z);
         return this;
      }

      public Builder targetAt(float x, float y, float z) {
         this.targetPositions.add(new Vector3f(x, y, z));
         return this;
      }

      public Builder targetsInLine(int count, float startZ, float spacing) {
         // Discards earlier targetAt calls. A count of zero or less leaves no targets; count 2,
         // startZ -3 and spacing 2 give z = -3 and -1.
         this.targetPositions.clear();

         for(int i = 0; i < Math.max(0, count); ++i) {
            this.targetAt(0.0F, 0.0F, startZ + (float)i * spacing);
         }

         return this;
      }

      public AnimScenePlacement build() {
         return new AnimScenePlacement(this.actorPosition, this.targetPositions);
      }
   }
}
