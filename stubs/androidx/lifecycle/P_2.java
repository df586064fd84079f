// Stand-in for lifecycle-viewmodel-savedstate's internal savedStateHandlesVM lookup (obfuscated name
// kept; the artifact is not served): the one holder ViewModel of an owner's ViewModelStore.
package androidx.lifecycle;

public final class P_2 {
    private P_2() {
    }

    /** Holds the saved-state handles of one owner. */
    public static final class VM extends ViewModel {
    }

    private static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.Factory() {
        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return modelClass.cast(new VM());
        }
    };

    public static Object e(ViewModelStoreOwner owner) {
        return new ViewModelProvider(owner, FACTORY).get("androidx.lifecycle.internal.SavedStateHandlesVM", VM.class);
    }
}
