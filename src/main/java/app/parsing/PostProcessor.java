package app.parsing;

import nodes.Node;

/**
 * Parser applies these in order, each on the previous result.
 */
public interface PostProcessor {
    /**
     * @param node the node to post process
     * @return to replace the node, return a new node
     */
    Node process(Node node);
}
