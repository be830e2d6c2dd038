// Stand-in for xUtils 2's ViewUtils: sets @ViewInject fields to their views and binds the
// @OnClick, @OnItemClick, @OnItemLongClick, @OnScroll and @OnScrollStateChanged methods, by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnItemClick;
import com.lidroid.xutils.view.annotation.event.OnItemLongClick;
import com.lidroid.xutils.view.annotation.event.OnScroll;
import com.lidroid.xutils.view.annotation.event.OnScrollStateChanged;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ViewUtils {

	public static void inject(Activity activity) {
		inject(activity, activity.getWindow().getDecorView());
	}

	public static void inject(Object handler, View root) {
		// 同一个列表的 onScroll 与 onScrollStateChanged 合成一个监听: {onScroll, onScrollStateChanged}
		Map<View, Method[]> scrolls = new HashMap<View, Method[]>();
		for (Class<?> c = handler.getClass(); c != null && !c.getName().startsWith("android.")
				&& !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				ViewInject vi = f.getAnnotation(ViewInject.class);
				if (vi == null) continue;
				f.setAccessible(true);
				try {
					f.set(handler, root.findViewById(vi.value()));
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
			for (final Method m : c.getDeclaredMethods()) {
				m.setAccessible(true);
				if (m.isAnnotationPresent(OnClick.class)) {
					for (View v : views(root, m.getAnnotation(OnClick.class).value()))
						v.setOnClickListener(view -> call(m, handler, view));
				}
				if (m.isAnnotationPresent(OnItemClick.class)) {
					for (View v : views(root, m.getAnnotation(OnItemClick.class).value()))
						((AdapterView<?>) v).setOnItemClickListener((p, view, pos, id) -> call(m, handler, p, view, pos, id));
				}
				if (m.isAnnotationPresent(OnItemLongClick.class)) {
					for (View v : views(root, m.getAnnotation(OnItemLongClick.class).value()))
						((AdapterView<?>) v).setOnItemLongClickListener((p, view, pos, id) -> (Boolean) call(m, handler, p, view, pos, id));
				}
				if (m.isAnnotationPresent(OnScroll.class)) {
					for (View v : views(root, m.getAnnotation(OnScroll.class).value()))
						scrollPair(scrolls, v)[0] = m;
				}
				if (m.isAnnotationPresent(OnScrollStateChanged.class)) {
					for (View v : views(root, m.getAnnotation(OnScrollStateChanged.class).value()))
						scrollPair(scrolls, v)[1] = m;
				}
			}
		}
		for (Map.Entry<View, Method[]> e : scrolls.entrySet()) {
			final Method[] pair = e.getValue();
			((AbsListView) e.getKey()).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					if (pair[0] != null) call(pair[0], handler, view, first, visible, total);
				}

				@Override
				public void onScrollStateChanged(AbsListView view, int state) {
					if (pair[1] != null) call(pair[1], handler, view, state);
				}
			});
		}
	}

	private static Method[] scrollPair(Map<View, Method[]> scrolls, View v) {
		Method[] pair = scrolls.get(v);
		if (pair == null) scrolls.put(v, pair = new Method[2]);
		return pair;
	}

	/** 找到的视图; 找不到的 id 跳过 */
	private static List<View> views(View root, int[] ids) {
		List<View> list = new ArrayList<View>();
		for (int id : ids) {
			View v = root.findViewById(id);
			if (v != null) list.add(v);
		}
		return list;
	}

	private static Object call(Method m, Object handler, Object... args) {
		try {
			return m.invoke(handler, args);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			if (e.getCause() instanceof Error) throw (Error) e.getCause();
			throw new RuntimeException(e.getCause());
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}
}
