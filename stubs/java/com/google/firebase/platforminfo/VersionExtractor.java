// Stand-in for firebase-common's LibraryVersionComponent.VersionExtractor (not in the served 19.3.0).
package com.google.firebase.platforminfo;

public interface VersionExtractor<T> {
    // Reads a version string from the given object.
    String extract(T t);
}
