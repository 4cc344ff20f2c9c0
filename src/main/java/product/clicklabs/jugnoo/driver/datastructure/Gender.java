package product.clicklabs.jugnoo.driver.datastructure;

/**
 * A gender choice of a drop-down: its code and label.
 */
public class Gender {
	private int type;
	private String name;

	public Gender(int type, String name) {
		this.type = type;
		this.name = name;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
