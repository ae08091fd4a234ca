/*
 * Turns input text into a node tree. ParserBuilder gathers block parser factories, block node
 * types, post-processors, plugins and an optional processor factory, and build() passes itself to
 * the private constructor. The constructor combines factories and node types through
 * DocumentParser and keeps the other settings. Each parse() call creates a fresh DocumentParser,
 * parses the text, then runs the resulting node through every post-processor in list order.
 */
package app.parsing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import blocks.BlockParserFactory;
import internal.DefaultNodeCallback;
import internal.DefaultRenderContext;
import internal.DocumentParser;

import nodes.Block;
import nodes.Definition;
import nodes.Node;
import plugins.Plugin;

/**
 * Parses the input and returns a tree of nodes
 */
public class Parser {

    private final List<BlockParserFactory> blockParserFactories;
    private final ProcessorFactory processorFactory;
    private final List<PostProcessor> postProcessors;
    private final List<Plugin> plugins;

    private Parser(ParserBuilder builder) {
        this.blockParserFactories = DocumentParser.createBlockParserFactories(
                builder.blockParserFactories,builder.nodeTypes);

        this.processorFactory = builder.getProcessorFactory();
        this.postProcessors = builder.postProcessors;
        this.plugins = builder.plugins;

        processorFactory.create(new DefaultRenderContext(plugins, Collections.<String, Definition>emptyMap()));
    }


    /**
     * A new DocumentParser is built for each parse, so no parsing state carries over between
     * calls.
     */
    private DocumentParser createParser() {
        return new DocumentParser(blockParserFactories,processorFactory,plugins);
    }

    /**
     * Each post-processor receives the previous one's output. With an empty list the parsed node
     * comes back unchanged.
     */
    private Node postProcess(Node node) {
        for (PostProcessor postProcessor : postProcessors) {
            node = postProcessor.process(node);
        }
        return node;
    }

    public Node parse(String input) {
        // Null input is rejected here, before any parser is created.
        if (input == null)
            throw new NullPointerException("input must not be null");

        DocumentParser parser = createParser();
        Node document = parser.parse(input);
        return postProcess(document);
    }


    public static class ParserBuilder {

        private final List<BlockParserFactory> blockParserFactories = new ArrayList<>();
        private final List<Plugin> plugins = new ArrayList<>();
        private final List<PostProcessor> postProcessors = new ArrayList<>();
        private ProcessorFactory processorFactory;
        /**
         * Defaults to DocumentParser's standard block types. The constructor combines these with
         * the builder's factories.
         */
        private Set<Class<? extends Block>> nodeTypes = DocumentParser.getDefaultBlockTypes();

        /**
         * Without an explicit factory, a new anonymous factory is returned that wraps each given
         * context in a DefaultNodeCallback.
         */
        private ProcessorFactory getProcessorFactory() {
            if (this.processorFactory != null) return this.processorFactory;
            return new ProcessorFactory() {
                @Override
                public NodeCallback create(RenderContext context) {
                    return new DefaultNodeCallback(context);
                }
            };
        }

        public Parser build() {
            return new Parser(this);
        }
    }
}
