// Stand-in for androidx.fragment's SpecialEffectsController.Operation (not served in this form), under the
// name the code uses; type only.
package fragments;

public class FragmentOperation {
}
