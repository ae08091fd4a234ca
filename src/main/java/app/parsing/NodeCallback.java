/*
 * Callback that receives a node together with a name string.
 */
package app.parsing;

import nodes.Node;

public interface NodeCallback {

    void accept(String name, Node node);
}
