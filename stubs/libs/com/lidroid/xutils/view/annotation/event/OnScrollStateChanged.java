// Stand-in for xUtils 2's @OnScrollStateChanged: ViewUtils.inject binds method(AbsListView, int) as onScrollStateChanged of these lists.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnScrollStateChanged {
	int[] value();
}
