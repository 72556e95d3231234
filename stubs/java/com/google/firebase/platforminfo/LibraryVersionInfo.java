// Stand-in for firebase-common's package-private LibraryVersion: a library name and its version.
package com.google.firebase.platforminfo;

public final class LibraryVersionInfo {
    final String libraryName;
    final String version;

    public LibraryVersionInfo(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
