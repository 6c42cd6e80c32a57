/*
 * Maps and then handles a task's results and errors. The map methods run on the worker thread and
 * the handle methods on the main thread.
 */
package app.core.callbacks;

public abstract class TaskHandler<BD, UD, BE, UE> {

    public abstract UE mapError(BE error);

    public abstract void handleError(UE error);

    public abstract UD mapResult(BD result);

    public abstract void handleResult(UD result);

}
