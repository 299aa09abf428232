// Stand-in for the host's message bundle: looks a key up in a properties resource and formats it; a key it lacks reads "!key!".
package com.intellij;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class AbstractBundle {
  private final String pathToBundle;
  private final Class<?> bundleClass;

  public AbstractBundle(Class<?> bundleClass, String pathToBundle) {
    this.bundleClass = bundleClass;
    this.pathToBundle = pathToBundle;
  }

  public String getMessage(String key, Object... params) {
    return message(resourceBundle(), key, params);
  }

  public boolean containsKey(String key) {
    ResourceBundle bundle = resourceBundle();
    return bundle != null && bundle.containsKey(key);
  }

  public static String message(ResourceBundle bundle, String key, Object... params) {
    if (bundle == null || !bundle.containsKey(key)) return "!" + key + "!";
    String value = bundle.getString(key);
    return params.length == 0 ? value : MessageFormat.format(value, params);
  }

  private ResourceBundle resourceBundle() {
    try {
      // This stub always loads with Locale.ROOT, so texts ignore the user's language, unlike the
      // IDE's bundles, which pick a localized resource.
      return ResourceBundle.getBundle(pathToBundle, java.util.Locale.ROOT, bundleClass.getClassLoader());
    }
    catch (MissingResourceException e) {
      return null;
    }
  }
}
