// Stand-in for firebase-common's version-from-context component factory (not in the served 19.3.0).
package c.c.d.t;

import android.content.Context;

import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;

public final class b_2 implements ComponentFactory<f> {
    private final String name;
    private final g<Context> extractor;

    public b_2(String name, g<Context> extractor) {
        this.name = name;
        this.extractor = extractor;
    }

    @Override
    public f create(ComponentContainer container) {
        return new f(name, extractor.extract(container.get(Context.class)));
    }
}
