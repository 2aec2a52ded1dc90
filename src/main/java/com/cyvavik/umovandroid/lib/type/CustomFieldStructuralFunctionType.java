/*
 * Maps structural function keys to constants by string comparison in parseByIdentifier, falling
 * back to UNKNOW when nothing matches.
 */
package com.cyvavik.umovandroid.lib.type;

public enum CustomFieldStructuralFunctionType {

  UNKNOW(""),
  ITEM_MIX("mix"),
  EXECUTION_TIME_EXCEEDED("execucao_tempo_exced"),
  EXECUTION_RADIUS("execucao_raio"),
  EXECUTION_RADIUS_LEAVE("execucao_raio_saida"),
  SPLIT_VALUE("split_value"),
  SPLIT_TYPE("split_type"),
  DOWNTIME("downtime");

  private String identifier;

  private CustomFieldStructuralFunctionType(String identifier) {
    this.identifier = identifier;
  }

  public String getIdentifier() {
    return identifier;
  }

  public static CustomFieldStructuralFunctionType parseByIdentifier(String funcionType) {

    for (CustomFieldStructuralFunctionType value : values()) {
      // Matching is exact and case-sensitive, so a key differing only in case or spacing, or a
      // null key, returns UNKNOW.
      if (value.getIdentifier().equals(funcionType) == true) {
        return value;
      }
    }
    return UNKNOW;
  }

}
