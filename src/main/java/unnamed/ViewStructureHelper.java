package unnamed;

import android.view.ViewStructure;
import android.view.autofill.AutofillId;

/** Assigns {@link AutofillId} identifiers to {@link ViewStructure} nodes for the Android autofill framework. */
public final class ViewStructureHelper {
  /**
   * Replaces the node's default autofill ID with the given one.
   */
  public static void assignAutofillId(ViewStructure structure, AutofillId id) {
    structure.setAutofillId(id);
  }
}
