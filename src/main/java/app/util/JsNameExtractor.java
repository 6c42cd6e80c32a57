/*
 * Parses a JavaScript string with the org.mozilla.javascript Parser and collects the text of every
 * Name node in the tree, with duplicates removed by the set. The two methods differ only on input
 * and failure. extractNames returns an empty set for null, while extractNamesSafe returns null for
 * null or empty text. Both return null when parsing or visiting throws.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;

import org.mozilla.javascript.Parser;
import org.mozilla.javascript.ast.AstNode;
import org.mozilla.javascript.ast.Name;
import org.mozilla.javascript.ast.NodeVisitor;

public class JsNameExtractor {
    public static Set<String> extractNames(String js) {
        try {
            final Set<String> namesSet = new HashSet<>();
            if (js == null)
                return namesSet;
            // The visitor returns true so every child node is visited. The source name and
            // starting line only label parse errors.
            new Parser().parse(js, "<cmd>", 1).visit(new NodeVisitor() {
                @Override
                public boolean visit(AstNode node) {
                    if (node instanceof Name) {
                        namesSet.add(node.getString());
                    }
                    return true;
                }
            });
            return namesSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Set<String> extractNamesSafe(String js) {
        try {
            if (js == null || js.length() == 0)
                return null;
            final Set<String> namesSet = new HashSet<>();
            new Parser().parse(js, "<cmd>", 1).visit(new NodeVisitor() {
                @Override
                public boolean visit(AstNode node) {
                    if (node instanceof Name) {
                        namesSet.add(node.getString());
                    }
                    return true;
                }
            });
            return namesSet;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
