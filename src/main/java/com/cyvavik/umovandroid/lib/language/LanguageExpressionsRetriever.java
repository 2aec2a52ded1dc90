/*
 * Resolves message keys to localized text. A properties bundle chosen by locale is tried first,
 * then the subclass's findExpression, and the key itself is returned when both fail. The loaded
 * bundle and the locale are static, so all instances and subclasses share them. setLocale discards
 * the bundle, and the next lookup reloads it.
 */
package com.cyvavik.umovandroid.lib.language;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

public abstract class LanguageExpressionsRetriever {

  private static Properties properties;
  private static Locale locale;

  public static void setLocale(Locale locale) {
    LanguageExpressionsRetriever.locale = locale;
    properties = null;
  }

  public static Locale getLocale() {

    if (locale == null) {
      // An unset locale falls back to the JVM default, which is read anew on each call.
      return Locale.getDefault();
    }
    return locale;
  }

  public String getValue(String parentNodeName) {
    Object[] nullObject = new Object[] {};
    return getValue(parentNodeName, nullObject);
  }

  public String getValue(String parentNodeName, Object[] params) {

    String value = findMessageFromPropertiesFile(parentNodeName);

    if (value == null) {
      value = findExpression(parentNodeName);
    }

    if (value != null) {
      // Each {i} placeholder is replaced by params[i], but only at its first occurrence: "{0} and
      // {0}" with ["x"] gives "x and {0}".
      for (int i = 0; i < params.length; i++) {
        String token = "{" + i + "}";
        int nextIndex = value.indexOf(token);

        if (nextIndex != -1) {
          value = new StringBuffer().append(value.substring(0, nextIndex)).append(params[i].toString()).append(value.substring(nextIndex + token.length())).toString();
        }
      }
    } else {
      value = parentNodeName;
    }
    return value;
  }

  private String findMessageFromPropertiesFile(String key) {

    if (properties == null) {
      loadMessagesPropertiesFile();
    }
    return properties.getProperty(key);
  }

  private void loadMessagesPropertiesFile() {
    properties = loadPropertiesFileForLocale(getLocale());
  }

  private String getMessagesPropertiesFilename(Locale locale) {

    // Any language code beginning with pt uses the pt_BR bundle; every other locale uses en_US.
    if (locale.getLanguage().startsWith("pt")) {
      return "messages-pt_BR";
    }
    return "messages-en_US";
  }

  public Properties loadPropertiesFileForLocale(Locale locale) {

    Properties result = new Properties();
    InputStream stream = null;
    try {

      stream = getClass().getResourceAsStream("/com/cyvavik/umovandroid/lib/language/res/" + getMessagesPropertiesFilename(locale) + ".properties");
      result.load(stream);
    } catch (IOException e) {

      // A read error is only printed. The properties loaded so far, possibly none, are still
      // returned and cached, so lookups then fall through to findExpression.
      e.printStackTrace();
    } finally {
      if (stream != null) {
        try {
          stream.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    return result;
  }

  protected abstract String findExpression(String expression);

}
