package edu.soldelix.cs.dartnets.myrun5.customview.shapes;

import android.graphics.Path;

/**
 * Implementations build a drawable Path from the given PolygonShapeSpec.
 */
public interface PolygonShape {
    /**
     * Get polygon path
     *
     * @param polygonShapeSpec the specs to draw a polygon shape
     * @return a polygon path
     */
    Path getPolygonPath(PolygonShapeSpec polygonShapeSpec);
}
