/*
 * Evaluates form JavaScript with Rhino. Callers first set the metadata store, value store, form
 * name and form id. evaluate then prefixes the expression with a var declaration for each
 * referenced widget and reads the result from the global variable named value. evaluateCompute
 * wraps a script that defines compute() so that its return value lands in value.
 */
package com.cysavex.Utilities.cache;

import java.util.Set;

import app.analytics.AnalyticsTracker;
import app.util.CommonUtils;
import com.cysavex.Utilities.cache.store.FormMetaStore;
import com.cysavex.Utilities.cache.store.FormValueStore;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptableObject;

public class ScriptEvaluator {

    public static ScriptEvaluator instance;
    private FormMetaStore cache;
    private FormValueStore dataSource;
    private String formName;
    private long formId;

    private ScriptEvaluator() {}

    /**
     * Needs dataSource and cache set beforehand. Each identifier's stored value is formatted by
     * the widget's type and subtype, and a blank value is first replaced by the literal ''. For
     * example, age with stored value 30 yields the line var age = followed by the formatted 30.
     */
    private String buildScriptVariables(Set<String> variables) {
        if(variables == null) return "";
        StringBuilder scriptVarBuilder = new StringBuilder();
        for (String identifier: variables) {
            String value = dataSource.getValue(formName, identifier);
            if(CommonUtils.isBlank(value)) {
                value = "''";
            }
            Object formattedValue = ValueFormatter.formatWidgetValue(cache.getType(formId, identifier),
                    cache.getSubtype(formId, identifier), value);
            String btest = formattedValue.toString();
            scriptVarBuilder.append("var "+ identifier + " = "+ btest+";\n");
        }
        return scriptVarBuilder.toString();
    }

    public static ScriptEvaluator getInstance() {
        return instance == null ? new ScriptEvaluator() : instance;
    }

    public void setCache(FormMetaStore cache) {
        this.cache = cache;
    }

    public Object evaluate(String expression, Set<String> variables) {
        Object response = null;
        try {

            Context cx = Context.enter();
            // Level -1 makes Rhino interpret the script instead of generating bytecode, which
            // Android's runtime cannot load.
            cx.setOptimizationLevel(-1);
            ScriptableObject scope = cx.initStandardObjects();
            String scriptVariables = buildScriptVariables(variables);
            cx.evaluateString(scope, scriptVariables+"\n"+expression, "EvaluationScript", 1, null);
            // The script must assign a global named value; otherwise Rhino returns its NOT_FOUND
            // marker instead of null.
            response = ScriptableObject.getProperty(scope, "value");

            AnalyticsTracker.getInstance().trackFormScriptExecution(scriptVariables, response.toString());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Context.exit pairs with the enter above. Because the return sits in finally, any
            // exception is swallowed and the result is null whenever evaluation failed.
            Context.exit();
            return response;
        }
    }

    public Object evaluateCompute(String exp, Set<String> variables) {
        // For example, exp function compute(){return a+b;} becomes that text followed by var value
        // = compute();, which puts the returned sum into value.
        return evaluate(" "+exp+"; \n var value = compute();", variables);
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setDataSource(FormValueStore dataSource) {
        this.dataSource = dataSource;
    }

    public void setScriptName(String scriptName) {

    }

    public void setFormId(long formId) {
        this.formId = formId;
    }
}
