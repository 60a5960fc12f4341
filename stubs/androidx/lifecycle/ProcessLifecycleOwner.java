// Stand-in for androidx.lifecycle's ProcessLifecycleOwner (androidx.lifecycle:lifecycle-process,
// not usable here: an AAR). The lifecycle of the whole app process: CREATED once attached, STARTED
// when the first activity has started, RESUMED when one is resumed; when the last activity pauses
// and stops it goes back to STARTED and CREATED after a 700 ms delay (so a configuration change
// does not count). It is attached to the Application by ProcessLifecycleOwnerInitializer, the
// content provider declared in AndroidManifest.xml, before Application.onCreate, or else by the
// first get() (to the process's current Application). Observers are DefaultLifecycleObservers,
// called on the main thread.
package androidx.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public final class ProcessLifecycleOwner implements LifecycleOwner {
    static final long TIMEOUT_MS = 700;

    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final Registry registry = new Registry();
    private Handler handler;
    private Application attachedTo;
    private int startedCounter;
    private int resumedCounter;
    private boolean pauseSent = true;
    private boolean stopSent = true;

    private final Runnable delayedPauseRunnable = () -> {
        if (resumedCounter == 0) {
            pauseSent = true;
            registry.moveTo(Lifecycle.State.STARTED);
        }
        if (startedCounter == 0 && pauseSent) {
            stopSent = true;
            registry.moveTo(Lifecycle.State.CREATED);
        }
    };

    private ProcessLifecycleOwner() {
    }

    /**
     * Unlike the library's get(), which only hands back the singleton, this one also attaches it
     * to the Application that ActivityThread reports, when reflection finds one.
     */
    public static LifecycleOwner get() {
        // Where no content provider ran (Robolectric installs none by default), attach to the
        // current Application here, before the first observer is added.
        Application current = currentApplication();
        if (current != null) INSTANCE.attach(current);
        return INSTANCE;
    }

    private static Application currentApplication() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            return app instanceof Application ? (Application) app : null;
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    @Override
    public Lifecycle getLifecycle() {
        return registry;
    }

    /** Called once per process (Application) by ProcessLifecycleOwnerInitializer. */
    static void init(Context context) {
        INSTANCE.attach(context);
    }

    private synchronized void attach(Context context) {
        Application app = (Application) context.getApplicationContext();
        if (app == null || app == attachedTo) return;
        attachedTo = app;
        handler = new Handler(Looper.getMainLooper());
        startedCounter = 0;
        resumedCounter = 0;
        pauseSent = true;
        stopSent = true;
        // On a different Application, the stored observers are dropped without any onPause, onStop
        // or onDestroy, and the state starts again at INITIALIZED, then CREATED.
        registry.reset();
        registry.moveTo(Lifecycle.State.CREATED);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            // On API 29+ the process events follow the activity's own callbacks, as in the library.
            @Override
            public void onActivityPostStarted(Activity activity) {
                activityStarted();
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (Build.VERSION.SDK_INT < 29) activityStarted();
            }

            @Override
            public void onActivityPostResumed(Activity activity) {
                activityResumed();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (Build.VERSION.SDK_INT < 29) activityResumed();
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activityPaused();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                activityStopped();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private void activityStarted() {
        startedCounter++;
        if (startedCounter == 1 && stopSent) {
            stopSent = false;
            registry.moveTo(Lifecycle.State.STARTED);
        }
    }

    private void activityResumed() {
        resumedCounter++;
        if (resumedCounter == 1) {
            if (pauseSent) {
                pauseSent = false;
                registry.moveTo(Lifecycle.State.RESUMED);
            } else {
                handler.removeCallbacks(delayedPauseRunnable);
            }
        }
    }

    private void activityPaused() {
        resumedCounter--;
        if (resumedCounter == 0) handler.postDelayed(delayedPauseRunnable, TIMEOUT_MS);
    }

    private void activityStopped() {
        startedCounter--;
        if (startedCounter == 0 && pauseSent) {
            stopSent = true;
            registry.moveTo(Lifecycle.State.CREATED);
        }
    }

    /** Keeps the state and brings DefaultLifecycleObservers along, one step at a time. */
    private final class Registry extends Lifecycle {
        private final List<LifecycleObserver> observers = new ArrayList<>();
        private State state = State.INITIALIZED;

        void reset() {
            observers.clear();
            state = State.INITIALIZED;
        }

        /**
         * Unlike androidx's LifecycleRegistry, this makes no main-thread check. A new observer is
         * walked up from INITIALIZED; with the state at STARTED, for example, it gets onCreate,
         * then onStart.
         */
        @Override
        public void addObserver(LifecycleObserver observer) {
            if (observers.contains(observer)) return;
            observers.add(observer);
            State target = state;
            State at = State.INITIALIZED;
            while (at.compareTo(target) < 0) {
                at = State.values()[at.ordinal() + 1];
                dispatchUp(observer, at);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }

        void moveTo(State next) {
            while (state != next) {
                if (state.compareTo(next) < 0) {
                    state = State.values()[state.ordinal() + 1];
                    for (LifecycleObserver o : new ArrayList<>(observers)) dispatchUp(o, state);
                } else {
                    State from = state;
                    state = State.values()[state.ordinal() - 1];
                    for (LifecycleObserver o : new ArrayList<>(observers)) dispatchDown(o, from);
                }
            }
        }

        private void dispatchUp(LifecycleObserver o, State reached) {
            // Observers of any other kind, such as LifecycleEventObserver or ones with annotated
            // methods, are kept but never called, whereas androidx's registry calls them too.
            if (!(o instanceof DefaultLifecycleObserver)) return;
            DefaultLifecycleObserver d = (DefaultLifecycleObserver) o;
            switch (reached) {
                case CREATED: d.onCreate(ProcessLifecycleOwner.this); break;
                case STARTED: d.onStart(ProcessLifecycleOwner.this); break;
                case RESUMED: d.onResume(ProcessLifecycleOwner.this); break;
                default: break;
            }
        }

        private void dispatchDown(LifecycleObserver o, State left) {
            if (!(o instanceof DefaultLifecycleObserver)) return;
            DefaultLifecycleObserver d = (DefaultLifecycleObserver) o;
            switch (left) {
                case RESUMED: d.onPause(ProcessLifecycleOwner.this); break;
                case STARTED: d.onStop(ProcessLifecycleOwner.this); break;
                case CREATED: d.onDestroy(ProcessLifecycleOwner.this); break;
                default: break;
            }
        }
    }
}
