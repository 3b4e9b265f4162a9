// Stand-in for the LiteOrm where builder: "column=?" terms joined by AND, with bound values.
package com.litesuits.orm.db.assit;

import java.util.ArrayList;

public class WhereBuilder {
    // Read by LiteOrm.
    public final Class<?> cls;
    public final StringBuilder where = new StringBuilder();
    public final ArrayList<String> args = new ArrayList<>();

    public WhereBuilder(Class<?> cls) {
        this.cls = cls;
    }

    public WhereBuilder equals(String column, Object value) {
        where.append(column).append("=?");
        args.add(String.valueOf(value));
        return this;
    }

    public WhereBuilder andEquals(String column, Object value) {
        where.append(" AND ");
        return equals(column, value);
    }
}
