// Stand-in for the maker's JS UI engine: marks a module method, named as the page's script calls it
// (com.tencent.mtt.hippy.annotation.HippyMethod).
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyMethod {
    String name();
}
