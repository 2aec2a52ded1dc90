/*
 * Maps string subtype codes to constants; parseByIdentifier returns NO_SUBTYPE when no code
 * matches.
 */
package com.cyvavik.umovandroid.lib.type;

public enum CustomFieldSubType {

  NO_SUBTYPE(""),
  MULTIMEDIA_XML("0"),
  MULTIMEDIA_IMAGE("1"),
  MULTIMEDIA_URL("2"),
  MULTIMEDIA_PDF("5"),
  MULTIMEDIA_AUDIO("6"),
  MULTIMEDIA_VIDEO("7"),
  /**
   * Declaration order does not follow the codes, so ordinal() differs from the identifier:
   * LIST_SINGLE is ordinal 7 but has code "3".
   */
  LIST_SINGLE("3"),
  LIST_MULTIPLE("4");

  private String identifier;

  private CustomFieldSubType(String identifier) {
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

  public static CustomFieldSubType parseByIdentifier(String identifier) {

    for (CustomFieldSubType type : values()) {
      if (type.getIdentifier().equals(identifier)) {
        return type;
      }
    }
    return NO_SUBTYPE;
  }

}
