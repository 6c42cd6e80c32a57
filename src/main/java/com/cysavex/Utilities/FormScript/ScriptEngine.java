/*
 * Wraps a Rhino context and one global scope. Scripts run with evaluate() define functions and
 * variables in that scope, and the call methods then invoke a named function there with the host
 * bridge object as the first argument. The context is entered on the constructing thread in the
 * constructor and is exited by close(). After close the scope is null, so no further calls can
 * work.
 */
package com.cysavex.Utilities.FormScript;

import java.io.Serializable;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEngine implements Serializable {
    private transient Context context;
    private Scriptable scope;

    public ScriptEngine() {
        context = Context.enter();
        // Level -1 runs scripts in interpreted mode instead of compiling them to JVM bytecode,
        // which the Android runtime cannot load.
        context.setOptimizationLevel(-1);
        scope = context.initStandardObjects();
    }

    public void evaluate(String script) {
        context.evaluateString(scope, script, "EvaluationScript", 1, null);
    }

    public void close() {
        Context.exit();
        scope = null;
    }

    /**
     * A missing property or a non-numeric value reads as 0. JavaScript numbers usually arrive as
     * Double and are truncated, so 2.9 becomes 2.
     */
    public int getIntProperty(String name) {
        Object prop = ScriptableObject.getProperty(scope, name);
        if(prop == Scriptable.NOT_FOUND) {
            return 0;
        }
        else if(prop instanceof Double) {
            return ((Double) prop).intValue();
        } else if(prop instanceof Integer) {
            return (Integer) prop;
        }

        return 0;
    }

    public void callWithTwoArgs(ScriptBridge host, ScriptBridge view, String functionName, String extras) {
        Object[] functionArgs = { host,view, extras };
        // If the name is unset or is not a function, scope.get returns NOT_FOUND or another value,
        // and this cast throws ClassCastException.
        Function handleForm = (Function)scope.get(functionName, scope);
        handleForm.call(context, scope, scope, functionArgs);
    }

    public void callWithArg(ScriptBridge host, String functionName) {
        Object[] functionArgs = { host };
        Function handleForm = (Function)scope.get(functionName, scope);
        handleForm.call(context, scope, scope, functionArgs);
    }

    public void callScriptFunction(ScriptBridge host, String functionName, String argument) {
        // Only the argument is passed to the script, after the host.
        Object[] functionArgs = { host, argument };
        Function handleForm = (Function)scope.get(functionName, scope);
        handleForm.call(context, scope, scope, functionArgs);
    }

    public Object callForResult(ScriptBridge host, String functionName, String argument) {
        Object[] functionArgs = { host, argument };
        Function handleForm = (Function)scope.get(functionName, scope);
        return handleForm.call(context, scope, scope, functionArgs);
    }

    public void callScriptFunctionVoid(ScriptBridge host, String functionName, String argument) {
        Object[] functionArgs = { host, argument };
        Function handleForm = (Function)scope.get(functionName, scope);
        handleForm.call(context, scope, scope, functionArgs);
    }
}
