// Stand-in for xUtils 2's @OnItemLongClick: ViewUtils.inject binds method(AdapterView, View, int, long) returning boolean as the item long click listener of these AdapterViews.
package com.lidroid.xutils.view.annotation.event;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface OnItemLongClick {
	int[] value();
}
