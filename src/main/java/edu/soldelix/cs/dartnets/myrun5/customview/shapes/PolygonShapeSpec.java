package edu.soldelix.cs.dartnets.myrun5.customview.shapes;

/**
 * The specs a PolygonShape draws from; nothing in the app sets any yet.
 */
public class PolygonShapeSpec {
}
