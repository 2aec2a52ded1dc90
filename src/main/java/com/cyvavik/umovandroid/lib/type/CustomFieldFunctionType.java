/*
 * Maps string function codes to constants, with UNKNOW as the fallback for unmatched codes.
 */
package com.cyvavik.umovandroid.lib.type;

public enum CustomFieldFunctionType {

  UNKNOW(""),
  CURRENT_DATE("0"),
  CURRENT_TIME("1");

  private String identifier;

  private CustomFieldFunctionType(String identifier) {
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

  public static CustomFieldFunctionType parseByIdentifier(String identifier) {

    for (CustomFieldFunctionType value : values()) {
      // A null argument matches nothing, since equals(null) is false for every identifier, and
      // yields UNKNOW.
      if (value.getIdentifier().equals(identifier) == true) {
        return value;
      }
    }
    return UNKNOW;
  }

}
