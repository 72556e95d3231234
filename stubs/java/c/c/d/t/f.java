// Stand-in for firebase-common's package-private LibraryVersion: a library name and its version.
package c.c.d.t;

public final class f {
    final String libraryName;
    final String version;

    public f(String libraryName, String version) {
        this.libraryName = libraryName;
        this.version = version;
    }
}
