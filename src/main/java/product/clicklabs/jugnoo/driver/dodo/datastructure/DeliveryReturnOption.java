/*
 * One return reason shown in the return dialog's list, with a selection flag that starts false, is
 * cleared before the dialog shows and is scanned on submit.
 */
package product.clicklabs.jugnoo.driver.dodo.datastructure;

public class DeliveryReturnOption {
    private String reason;
    private boolean selected;
    private int index = 0;

    public DeliveryReturnOption(String reason) {
        this.reason = reason;
        this.selected = false;
    }

    public String getReason() {
        return reason;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
