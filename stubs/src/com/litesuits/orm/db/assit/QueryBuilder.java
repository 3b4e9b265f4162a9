// Stand-in for the LiteOrm query builder: where, group by and descending order for one entity class.
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {
    // Read by LiteOrm.
    public final Class<T> cls;
    public final WhereBuilder where;
    public String groupBy;
    public String orderBy;

    public QueryBuilder(Class<T> cls) {
        this.cls = cls;
        where = new WhereBuilder(cls);
    }

    public QueryBuilder<T> whereEquals(String column, Object value) {
        if (where.args.isEmpty()) {
            where.equals(column, value);
        } else {
            where.andEquals(column, value);
        }
        return this;
    }

    public QueryBuilder<T> groupBy(String column) {
        groupBy = column;
        return this;
    }

    public QueryBuilder<T> appendOrderDescBy(String column) {
        orderBy = (orderBy == null ? "" : orderBy + ", ") + column + " DESC";
        return this;
    }
}
