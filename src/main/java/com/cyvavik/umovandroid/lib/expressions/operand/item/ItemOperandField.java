package com.cyvavik.umovandroid.lib.expressions.operand.item;

/**
 * Representa um campo de itens, contendo o tipo e o identificador do campo.
 */
public class ItemOperandField {

    /** Tipo do campo referenciado */
    private ItemOperandFieldType type;

    /** identificador do campo. Representa o id para campos customizados */
    private String               identifier;

    /**
     * Cria um novo objeto
     */
    public ItemOperandField(ItemOperandFieldType type, String identifier) {
        // Fields are set only here, so an instance never changes. For CUSTOMFIELD the identifier
        // is the field id as text, later parsed as a long.
        this.type = type;
        this.identifier = identifier;
    }

    /**
     * @return the type
     */
    public ItemOperandFieldType getType() {
        return type;
    }

    /**
     * @return the identifier
     */
    public String getIdentifier() {
        return identifier;
    }

}
