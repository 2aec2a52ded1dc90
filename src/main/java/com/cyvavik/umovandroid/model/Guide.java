/*
 * Entity carrying only a description, which toString returns, or null if none has been set.
 */
package com.cyvavik.umovandroid.model;

public class Guide extends BaseEntity {

    private static final long serialVersionUID= 1L;

    /**
     * {@link Guide} desc
     */
    private String description;

    public void setDescription( String description ) {
        this.description= description;
    }

    public String getDescription( ) {
        return this.description;
    }

    @Override
    public String toString( ) {
        return this.getDescription();
    }
}
