/*
 * Builds the text of a SQL WHERE clause one condition at a time. Each condition is wrapped in
 * parentheses and joined to the ones before it with AND or OR, while the first one gets no joining
 * word. Single values are quoted with their quotes doubled, and collections, arrays or IN operands
 * become a parenthesised list. toString returns the clause built so far.
 */
package com.cyvavik.umovandroid.db;

import java.util.Arrays;
import java.util.Collection;

public class Criteria {
    /**
     * Holds the clause text; stays empty until a condition with non-blank text is added.
     */
    private StringBuffer conditions;
    
    public Criteria() {
        this.conditions = new StringBuffer();
    }

    /**
     * The value is added as a raw fragment inside parentheses, with no field and no quoting.
     */
    public Criteria(Object value) {
        this.conditions = new StringBuffer();
        this.put("", value);
    }

    public Criteria(String field, Object value) {
        this.conditions = new StringBuffer();
        this.put("", field, value);
    }
    
    public Criteria(String field, String operator, Object value) {
        this.conditions = new StringBuffer();
        this.put("", field, operator, value);
    }
    
    @Override
    public String toString() {
        return this.conditions.toString();
    }

    public Criteria and(String field, Object value) {
        this.put("AND", field, value);
        return this;
    }

    public Criteria and(String field, String operator, Object value) {
        this.put("AND", field, operator, value);
        return this;
    }

    public Criteria and(Object value) {
        this.put("AND", value);
        return this;
    }

    public Criteria or(String field, Object value) {
        this.put("OR", field, value);
        return this;
    }

    public Criteria or(Object value) {
        this.put("OR", value);
        return this;
    }

    private void put(String operator, String field, Object value) {
        this.put(operator, field, "=", value);
    }

    private void put(String operator, String field, String operation, Object value) {
        // Arrays, collections and the IN or NOT IN operators all produce a list instead of a
        // quoted value.
        boolean isCollectionValue = value instanceof Object[] || value instanceof Collection || operation.equalsIgnoreCase("IN")
                || operation.equalsIgnoreCase("NOT IN");

        // A null value is written unquoted, so ("col", null) gives col = null.
        boolean mustInsertBetweenQuotes = !isCollectionValue && (value != null);

        String text = convertValue(value);

        StringBuilder sql = new StringBuilder();
        sql.append(field);
        sql.append(' ');
        sql.append(operation);
        sql.append(' ');
        if (mustInsertBetweenQuotes)
            sql.append(putBetweenQuotes(text));
        else
        {
            // A plain value used with IN is taken as a semicolon-separated list: "1;2;" becomes
            // "1,2," and then "1,2", giving status IN (1,2).
            if (isCollectionValue && !(value instanceof Object[] || value instanceof Collection))
            {
                text = text.replace(';', ',');
                if (text.endsWith(","))
                    text = text.substring(0, text.length() - 1);
            }
            // Arrays and collections already come back wrapped in parentheses from
            // convertCollectionValue, so no second pair is added.
            if (isCollectionValue && !text.startsWith("("))
                sql.append('(');
            sql.append(text);
            if (isCollectionValue && !text.endsWith(")"))
                sql.append(')');
        }
        put(operator, sql);
    }

    private void put(String operator, Object value) {
        String sql = this.convertValue(value);

        // Blank fragments are dropped, so new Criteria("") leaves the clause empty.
        if (sql.trim().length() > 0) {
            // Only later conditions get the joining word: new Criteria("a", 1).and("b", 2) gives
            // (a = '1') AND (b = '2').
            if (this.conditions.length() > 0) {
                this.conditions.append(' ');
                this.conditions.append(operator);
            }

            if (this.conditions.length() > 0) {
                this.conditions.append(' ');
            }

            this.conditions.append('(');
            this.conditions.append(sql);
            this.conditions.append(')');
        }
    }

    protected String convertValue(Object value) {
        String text = null;

        if (value == null) {
            text = "null";
        } else if (value instanceof Boolean) {
            // Booleans become 1 or 0, which the field form then quotes, as in flag = '1'.
            text = ((Boolean) value).booleanValue() ? "1" : "0";
        } else if (value instanceof Collection) {
            text = convertCollectionValue((Collection) value);
        } else if (value instanceof Object[]) {
            text = convertCollectionValue(Arrays.asList((Object[]) value));
        } else {
            text = value.toString();
        }
        return text;
    }

    /**
     * Each element is quoted with its quotes doubled; an empty collection gives ().
     */
    private String convertCollectionValue(Collection collection) {
        StringBuilder sql = new StringBuilder();

        int i = 0;
        sql.append("(");
        for (Object object : collection) {
            sql.append("'");
            sql.append(object.toString().replace("'", "''"));
            sql.append("'");
            // A comma follows every element but the last.
            if (i < (collection.size() - 1)) {
                sql.append(",");
            }
            i++;
        }
        sql.append(")");
        return sql.toString();
    }

    private String putBetweenQuotes(Object value) {
        String text = value.toString();
        text = text.replace("'", "''");
        return '\'' + text + '\'';
    }
}
