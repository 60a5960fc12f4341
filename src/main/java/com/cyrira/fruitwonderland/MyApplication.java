package com.cyrira.fruitwonderland;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Process;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDexApplication;

import com.cyrira.util.AppOpenManager;
import com.google.android.gms.games.PlayGamesSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.FirebaseDatabase;

import java.util.List;

/** Application class that initializes, loads and shows ads when activities change states. */
public class MyApplication extends MultiDexApplication implements
        Application.ActivityLifecycleCallbacks, DefaultLifecycleObserver {

  /**
   * Created at the end of onCreate and never cleared; loadAd, showAdIfAvailable and onStart dereference
   * it without a null check.
   */
  private static AppOpenManager appOpenManager;
  /**
   * Last started activity, used as the host for app-open ads; it stays null until the first
   * activity starts.
   */
  private Activity currentActivity = null;
  /**
   * Determines the name of the process with the current pid, or null if it is not possible to
   * determine.
   *
   * @param context the application context.
   * @return the name of the process
   */
  private String getProcessName(Context context) {
    // Returns null when the service is not an ActivityManager, when the process list is null, or
    // when no entry has this pid.
    Object service = context.getSystemService(ACTIVITY_SERVICE);
    if (!(service instanceof ActivityManager)) {
      return null;
    }
    ActivityManager activityManager = (ActivityManager) service;
    List<RunningAppProcessInfo> processInfos = activityManager.getRunningAppProcesses();
    if (processInfos == null) {
      return null;
    }
    for (RunningAppProcessInfo processInfo : processInfos) {
      if (processInfo.pid == Process.myPid()) {
        return processInfo.processName;
      }
    }
    return null;
  }
  /**
   * The method checks whether the application is running in its main process.
   *
   * @return true - if in the main, false - in all other cases.
   */
  private boolean isMainProcess() {
    String processName = getProcessName(this);
    // The package-name-first equals treats a null process name as not the main process.
    return getPackageName().equals(processName);
  }
  /** Interface definition for a callback to be invoked when ad shows fullscreen content */
  public interface AdShowCompleteListener {
    void onShowAdComplete();
  }

  @Override
  public void onCreate(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onCreate(owner);
  }

  @Override
  public void onResume(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onResume(owner);
  }

  @Override
  public void onPause(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onPause(owner);
  }

  public void loadAd(Activity activity) {
    appOpenManager.loadAd(activity);
  }

  public void showAdIfAvailable(final Activity activity,
      final AdShowCompleteListener listener) {
    appOpenManager.showAdIfAvailable(activity, listener);
  }

  @Override
  public void onStop(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onStop(owner);
  }

  @Override
  public void onDestroy(LifecycleOwner owner) {
    DefaultLifecycleObserver.super.onDestroy(owner);
  }

  @Override
  public void onStart(LifecycleOwner owner) {
    // After delegating, an ad is shown over the last started activity; nothing is shown before any
    // activity has started.
    DefaultLifecycleObserver.super.onStart(owner);
    if (currentActivity != null) {
      appOpenManager.showAdIfAvailable(currentActivity);
    }
  }

  @Override
  public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
  }

  @Override
  public void onActivityStarted(Activity activity) {
    // While an ad is on screen the started activity is not recorded, so the previous game activity
    // stays the ad host.
    if (!appOpenManager.isShowingAd) {
      currentActivity = activity;
    }
  }

  @Override
  public void onActivityResumed(Activity activity) {
  }

  @Override
  public void onActivityStopped(Activity activity) {
  }

  @Override
  public void onActivityPaused(Activity activity) {
  }

  @Override
  public void onActivitySaveInstanceState(Activity activity,
      Bundle outState) {
  }

  @Override
  public void onActivityDestroyed(Activity activity) {
  }

  @Override
  public void onCreate() {
    super.onCreate();
    FirebaseApp.initializeApp(this);
    // FirebaseApp is set up in every process; database persistence and Play Games setup run only when the
    // process name matches.
    if (isMainProcess()) {
      FirebaseDatabase.getInstance().setPersistenceEnabled(true);
      PlayGamesSdk.initialize(this);
    }
    registerActivityLifecycleCallbacks(this);
    ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    // Created after both callback registrations, so it must exist before any activity starts or onStart
    // runs.
    appOpenManager = new AppOpenManager(this);
  }
}
