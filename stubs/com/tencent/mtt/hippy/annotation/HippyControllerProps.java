// Stand-in for the maker's JS UI engine: marks a controller's setter of one view prop; the
// default applies when the page gives the prop a null value
// (com.tencent.mtt.hippy.annotation.HippyControllerProps).
package com.tencent.mtt.hippy.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface HippyControllerProps {
    String STRING = "string";

    String name();

    String defaultType() default STRING;

    String defaultString() default "";
}
