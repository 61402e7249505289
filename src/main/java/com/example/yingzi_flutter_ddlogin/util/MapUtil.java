package com.example.yingzi_flutter_ddlogin.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class MapUtil {
  /** A bean's instance fields as a Map (for the Flutter codec); fields holding other beans become maps too. */
  public static Map<String, Object> deepToMap(Object bean) {
    Map<String, Object> map = new HashMap<>();
    if (bean == null) {
      return map;
    }
    for (Class<?> c = bean.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
      for (Field field : c.getDeclaredFields()) {
        if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
          continue;
        }
        try {
          field.setAccessible(true);
          Object value = field.get(bean);
          map.put(field.getName(), isBean(value) ? deepToMap(value) : value);
        } catch (IllegalAccessException e) {
          e.printStackTrace();
        }
      }
    }
    return map;
  }

  /** Values of java.* types (String, numbers, lists, maps...) and arrays go to the codec as they are. */
  private static boolean isBean(Object value) {
    return value != null && !value.getClass().isArray() && !value.getClass().getName().startsWith("java.");
  }
}
