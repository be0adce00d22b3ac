/*
 * A SAX handler that builds one ModuleLoader per module element into a map the caller owns.
 * startElement clears the text buffer and, on a module tag, starts fresh name, flag, callback and
 * list state. characters collects element text. endElement files each trimmed value into the
 * current module's lists, and the closing module tag builds the loader and stores it under its
 * name.
 */
package app.animation;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads functionalModules.xml into ModuleLoaders keyed by module name, in file order:
 *
 * <modules>
 *   <module name="accounts" required="false" loadCallback="onAccountsLoaded">
 *     <dependency>common</dependency>
 *     <script>accountsForm</script>
 *     <mainScript>accountsMain</mainScript>
 *   </module>
 * </modules>
 */
final class ModuleXmlHandler extends DefaultHandler {

    /**
     * Filled in place; a repeated module name replaces the earlier loader but keeps its first
     * position in the map.
     */
    private LinkedHashMap modules;
    /**
     * Non-null only inside a module element.
     */
    private String name;
    private boolean required;
    private String loadCallback;
    private ArrayList dependencies;
    private ArrayList scripts;
    private ArrayList mainScripts;
    /**
     * Text may arrive in several chunks, so it is appended and cleared at every start and end tag.
     */
    private StringBuilder text = new StringBuilder();

    ModuleXmlHandler(LinkedHashMap modules) {
        this.modules = modules;
    }

    @Override
    public final void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
        if ("module".equals(qName)) {
            name = attributes.getValue("name");
            // Only "true", in any case, makes a module required; a missing or other value gives
            // false.
            required = "true".equalsIgnoreCase(attributes.getValue("required"));
            loadCallback = attributes.getValue("loadCallback");
            dependencies = new ArrayList();
            scripts = new ArrayList();
            mainScripts = new ArrayList();
        }
    }

    @Override
    public final void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public final void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        text.setLength(0);
        // Elements outside a module, and modules without a name attribute, are dropped here.
        if (name == null) {
            return;
        }
        if ("dependency".equals(qName)) {
            // Empty elements still add an empty string.
            dependencies.add(value);
        } else if ("script".equals(qName)) {
            scripts.add(value);
        } else if ("mainScript".equals(qName)) {
            mainScripts.add(value);
        } else if ("module".equals(qName)) {
            // Modules without a name are skipped.
            if (name.trim().length() != 0) {
                ModuleLoader loader = new ModuleLoader(name, required, loadCallback);
                // Setters are called only for non-empty lists.
                if (!dependencies.isEmpty()) {
                    loader.setDependencies((String[]) dependencies.toArray(new String[0]));
                }
                if (!scripts.isEmpty()) {
                    loader.setScripts((String[]) scripts.toArray(new String[0]));
                }
                if (!mainScripts.isEmpty()) {
                    loader.setExtraScripts((String[]) mainScripts.toArray(new String[0]));
                }
                modules.put(name, loader);
            }
            // Cleared so later elements are not filed under this module.
            name = null;
        }
    }
}
