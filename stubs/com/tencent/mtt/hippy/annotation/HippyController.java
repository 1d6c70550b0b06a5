// Stand-in for the maker's JS UI engine: marks a view controller, named as the page's script
// creates its views (com.tencent.mtt.hippy.annotation.HippyController).
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface HippyController {
    String name();
}
