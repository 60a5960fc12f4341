// Stand-in for Firebase Remote Config's FirebaseRemoteConfigInfo (firebase-config, not served
// here): the settings in force.
package com.google.firebase.remoteconfig;

public interface FirebaseRemoteConfigInfo {
    FirebaseRemoteConfigSettings getConfigSettings();
}
