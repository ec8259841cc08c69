/*
 * A mutable float vector whose x and y are public fields. Each arithmetic method returns a new
 * Vector2D and leaves both operands as they were.
 */
package com.cyrilia.geom;

public class Vector2D {

	public float x;
	public float y;

	public Vector2D(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public float distance(Vector2D other) {
		float dx = other.x - x;
		float dy = other.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	public Vector2D sum(Vector2D other) {
		return new Vector2D(x + other.x, y + other.y);
	}

	public Vector2D sub(Vector2D other) {
		return new Vector2D(x - other.x, y - other.y);
	}

	/**
	 * Divides each coordinate by the vector's length to give a unit vector, e.g. (3, 4) has length
	 * 5 and becomes (0.6, 0.8).
	 */
	public Vector2D normalize() {
		float length = (float) Math.sqrt(x * x + y * y);
		return new Vector2D(x / length, y / length);
	}

	public Vector2D mult(float factor) {
		return new Vector2D(x * factor, y * factor);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ")";
	}
}
