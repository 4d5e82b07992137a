/*
 * Reads a static String field declared directly on the given class by reflection. It returns an
 * empty string if the field is missing, null, not a String or unreadable, because every reflective
 * step swallows its exception.
 */
package pellevan.saykit.core;

import java.lang.reflect.Field;

public abstract class StaticFieldReader {
   public static final String readStaticString(Class owner, String name) {
      String value = null;
      Field field = null;
      try {
         field = owner.getDeclaredField(name);
      } catch (Throwable e) {
      }

      if (field == null) {
         return "";
      }

      if (field.isAccessible()) {
         try {
            value = (String)field.get(null);
         } catch (Throwable e) {
         }

         return value != null ? value : "";
      }

      // An inaccessible field is opened only for the read, then closed again.
      try {
         field.setAccessible(true);
      } catch (Throwable e) {
      }

      try {
         value = (String)field.get(null);
      } catch (Throwable e) {
      }

      try {
         field.setAccessible(false);
      } catch (Throwable e) {
      }

      return value != null ? value : "";
   }
}
