// Stand-in for firebase-common's version-from-context component factory (not in the served 19.3.0).
package com.google.firebase.platforminfo;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

/**
 * Pairs its name with the version extracted from the container's Context.
 */
public final class VersionFromContextFactory implements ComponentFactory<LibraryVersionInfo> {
    private final String name;
    private final VersionExtractor<Context> extractor;

    public VersionFromContextFactory(String name, VersionExtractor<Context> extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    @Override
    public LibraryVersionInfo create(ComponentContainer container) {
        return new LibraryVersionInfo(name, extractor.extract(container.get(Context.class)));
    }
}
