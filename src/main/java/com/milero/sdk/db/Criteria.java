package com.milero.sdk.db;

import android.database.DatabaseUtils;

/**
 * One condition of a WHERE clause, with its value escaped as an SQL literal.
 */
public class Criteria {
    public enum Operator {
        EQUAL("=");

        private final String symbol;

        Operator(String symbol) {
            this.symbol = symbol;
        }
    }

    private final String column;
    private final Operator operator;
    private final Object value;

    public Criteria(String column, Operator operator, Object value) {
        this.column = column;
        this.operator = operator;
        this.value = value;
    }

    /** The condition, without WHERE. */
    public String build() {
        return "\"" + column + "\" " + operator.symbol + " " + DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }
}
