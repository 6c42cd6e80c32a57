package app.base;

public interface ValueSetListener<T> {
    /**
     * fieldId identifies which field received the typed value.
     */
    public void onValueSet(int fieldId,T field);

}
