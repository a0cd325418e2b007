// Stand-in for React Native (not runnable on the JVM): called members only.
package com.facebook.react.bridge;

public interface ReadableArray {
    int size();

    double getDouble(int index);

    int getInt(int index);

    ReadableMap getMap(int index);
}
