package obvalin.metering.datastructure;

/**
 * This is just like a pojo which represents vector data like (x,y).
 * 
 * 
 */
public class VectorData {
	private final double x;
	
	private final double y;

	public VectorData(double x, double y) {
		this.x = x;
		this.y = y;
	}

	/**
	 * Dividing by zero throws nothing. Because these are doubles, the components become infinite
	 * or NaN.
	 */
	public VectorData divide(double f) {
		return new VectorData(x / f, y / f);
	}

	public double length() {
		return Math.sqrt(x * x + y * y);
	}

	public VectorData subtract(VectorData b) {
		return new VectorData(x - b.x, y - b.y);
	}
}
