package com.cyvavik.umovandroid.model;

import java.util.List;

/**
 * Filtro com uma listagem de ids.
 */
public class FilterOperatorInModel {
    /**
     * Valor que vai ser usado no filtro.
     */
    private String filter;

    /**
     * Listagem dos valores de ID ou fieldAlternativeId.
     */
    private List<String> ids;

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    /**
     * Null until setIds is called. The stored list itself is returned, so changes by the caller
     * change this filter.
     */
    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
