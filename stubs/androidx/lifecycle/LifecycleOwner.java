// Stand-in for androidx.lifecycle's LifecycleOwner (androidx.lifecycle:lifecycle-common).
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
