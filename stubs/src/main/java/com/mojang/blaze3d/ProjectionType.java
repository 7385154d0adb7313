// Stand-in for Blaze3D's ProjectionType (com.mojang.blaze3d.ProjectionType): which kind of projection a matrix buffer holds.
package com.mojang.blaze3d;

public enum ProjectionType {
    PERSPECTIVE,
    ORTHOGRAPHIC
}
