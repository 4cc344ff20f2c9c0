/*
 * A tree node holding either an int value or a list of child nodes: the value constructor keeps an
 * empty children list, while the children constructor leaves value at 0 and uses the given list
 * itself.
 */
package obvalin.model.availability;

import java.util.ArrayList;

public final class AvailabilityCustomData {
    private int value;
    private ArrayList<AvailabilityCustomData> children = new ArrayList<>();

    public AvailabilityCustomData(int value) {
        this.value = value;
    }

    public AvailabilityCustomData(ArrayList<AvailabilityCustomData> children) {
        this.children = children;
    }

    public ArrayList<AvailabilityCustomData> getChildren() {
        return children;
    }

    public int getValue() {
        return value;
    }
}
