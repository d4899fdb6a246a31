// Stand-in for the Titanium SDK: the annotations its binding generator reads.
package org.appcelerator.kroll.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public @interface Kroll {
    @Retention(RetentionPolicy.RUNTIME)
    @interface module {
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface proxy {
        Class<?> creatableInModule();
    }

    @Retention(RetentionPolicy.RUNTIME)
    @interface method {
    }
}
