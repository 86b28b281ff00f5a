// Stand-in for xUtils 2 (com.lidroid.xutils, not served by any registry): only what this app calls.
package com.lidroid.xutils;

import android.app.Activity;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Sets the @ViewInject fields of an object (its class and superclasses) to the views with the
 * given ids. A field whose id is not found keeps its value.
 */
public class ViewUtils {

    private ViewUtils() {
    }

    /** Looks the views up in the activity's content. */
    public static void inject(Activity activity) {
        injectFields(activity, activity, null);
    }

    /** Looks the views up under the given view, e.g. a fragment's root view. */
    public static void inject(Object handler, View view) {
        injectFields(handler, null, view);
    }

    private static void injectFields(Object target, Activity activity, View root) {
        for (Class<?> cls = target.getClass(); cls != null && !isFrameworkClass(cls); cls = cls.getSuperclass()) {
            for (Field field : cls.getDeclaredFields()) {
                ViewInject inject = field.getAnnotation(ViewInject.class);
                if (inject == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                View view = activity != null ? activity.findViewById(inject.value()) : root.findViewById(inject.value());
                if (view == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(target, view);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    throw new IllegalStateException("Cannot inject " + view.getClass().getName()
                            + " into field " + cls.getName() + "." + field.getName(), e);
                }
            }
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("androidx.") || name.startsWith("java.");
    }
}
