/*
 * Four void callbacks keyed by an int position; three of them also take a field index and strings.
 */
package app.base;

public interface DataEventListener {
    public void onEntryUpdated(int pos, int field, String key,String value);

    public void onEntryChanged(int pos, int field, String value);

    public void onEntryValueChanged(int pos);

    public void onScriptEvent(int pos, int field, String script, String data);
}
