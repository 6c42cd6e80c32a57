/*
 * Low-level operations on per-form searchable tables: drop, single-cell upsert and raw SQL.
 */
package app.search.query.store;

public interface SearchableDatabase {

    void dropTable(long formId);

    void upsertValue(long formId, String uid, String column, String value);

    void execute(String sql);

}
