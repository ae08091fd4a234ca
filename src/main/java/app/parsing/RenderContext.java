/*
 * Gives callbacks the plugin list and definition lookup by label.
 */
package app.parsing;

import java.util.List;

import nodes.Definition;
import plugins.Plugin;

public interface RenderContext {

    public List<Plugin> getPlugins();
    Definition findDefinition(String label);
}
