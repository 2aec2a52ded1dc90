/*
 * Maps numeric entity identifiers to constants; parseByIdentifier scans all values and returns
 * UNKNOW for any unmatched number.
 */
package com.cyvavik.umovandroid.lib.type;

public enum CustomFieldEntityType {

  UNKNOW(0),
  PERSON(1),
  LOCATION(2),
  ITEM(3),
  TASK(4),
  TASK_ITEM(5),
  CUSTOM_ENTITY(6),
  /**
   * Identifiers are not contiguous, so 7 and 9 through 14 parse to UNKNOW.
   */
  LOCATION_TYPE(8),
  LOCATION_ITEM(15);

  private int identifier;

  private CustomFieldEntityType(int identifier) {
    this.identifier = identifier;
  }

  public int getIdentifier() {
    return identifier;
  }

  public static CustomFieldEntityType parseByIdentifier(int identifier) {

    for (CustomFieldEntityType value : values()) {
      if (value.getIdentifier() == identifier) {
        return value;
      }
    }
    return UNKNOW;
  }

}
