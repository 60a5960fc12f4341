// Stand-in for androidx.lifecycle's LifecycleObserver (androidx.lifecycle:lifecycle-common).
package androidx.lifecycle;

public interface LifecycleObserver {
}
