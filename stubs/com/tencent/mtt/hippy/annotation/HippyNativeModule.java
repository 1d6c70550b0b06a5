// Stand-in for the maker's JS UI engine: marks a native module, named as the page's script calls it
// (com.tencent.mtt.hippy.annotation.HippyNativeModule).
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyNativeModule {
    String name();
}
