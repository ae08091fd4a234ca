/*
 * Creates the NodeCallback that works with a given RenderContext.
 */
package app.parsing;

public interface ProcessorFactory {

    NodeCallback create(RenderContext context);
}
