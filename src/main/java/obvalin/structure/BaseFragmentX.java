package obvalin.structure;

import androidx.fragment.app.Fragment;

/**
 * Base of the launcher screens' fragments.
 */
public class BaseFragmentX extends Fragment {
}
