/*
 * Keeps one process-wide stack of WidgetListManagerImp objects, created without locking on the
 * first getInstance call.
 */
package app.util;

import com.cysavex.Widgets.WidgetListManager.WidgetListManagerImp;

import java.util.Stack;

public class WidgetStack {
    private Stack<WidgetListManagerImp> stack;

    private static WidgetStack instance;

    private WidgetStack() {
        this.stack = new Stack<>();
    }

    public static WidgetStack getInstance() {
        if (instance == null)
            instance = new WidgetStack();
        return instance;
    }

    /**
     * Like peek, throws EmptyStackException on an empty stack, so check isEmpty first.
     */
    public WidgetListManagerImp pop() {
        return stack.pop();
    }

    public WidgetListManagerImp peek() {
        return stack.peek();
    }

    public boolean isEmpty() {
        return stack.empty();
    }

    public void push(WidgetListManagerImp widget) {
        stack.push(widget);
    }

    public int size() {
        return stack.size();
    }
}
