// Stand-in for the Bukkit API (org.bukkit.configuration.file.YamlConfiguration): YAML files through snakeyaml, keeping comments.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.InvalidConfigurationException;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.comments.CommentLine;
import org.yaml.snakeyaml.comments.CommentType;
import org.yaml.snakeyaml.constructor.SafeConstructor;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.AnchorNode;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Represent;
import org.yaml.snakeyaml.representer.Representer;

public class YamlConfiguration extends FileConfiguration {
    private final DumperOptions dumperOptions;
    private final LoaderOptions loaderOptions;
    private final NodeConstructor constructor;
    private final Representer representer;
    private final Yaml yaml;

    public YamlConfiguration() {
        dumperOptions = new DumperOptions();
        // Indent, width and comment processing are fixed once in this constructor, whereas Bukkit
        // sets them from its indent, width and parseComments options on each save or load.
        dumperOptions.setIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        dumperOptions.setProcessComments(true);
        dumperOptions.setWidth(80);
        dumperOptions.setSplitLines(false);
        loaderOptions = new LoaderOptions();
        loaderOptions.setMaxAliasesForCollections(Integer.MAX_VALUE);
        loaderOptions.setCodePointLimit(Integer.MAX_VALUE);
        loaderOptions.setProcessComments(true);
        constructor = new NodeConstructor(loaderOptions);
        representer = new SectionRepresenter(dumperOptions);
        representer.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        yaml = new Yaml(constructor, representer, dumperOptions, loaderOptions);
    }

    @Override
    public String saveToString() {
        MappingNode node = toNodeTree(this);
        node.setBlockComments(toCommentLines(saveHeader(options().getHeader()), CommentType.BLOCK));
        node.setEndComments(toCommentLines(options().getFooter(), CommentType.BLOCK));
        StringWriter writer = new StringWriter();
        if (node.getBlockComments().isEmpty() && node.getEndComments().isEmpty() && node.getValue().isEmpty()) {
            writer.write("");
        } else {
            if (node.getValue().isEmpty()) {
                node.setFlowStyle(DumperOptions.FlowStyle.FLOW);
            }
            yaml.serialize(node, writer);
        }
        return writer.toString();
    }

    @Override
    public void loadFromString(String contents) throws InvalidConfigurationException {
        MappingNode node;
        try (Reader reader = new StringReader(contents.startsWith("\uFEFF") ? contents.substring(1) : contents)) {
            node = (MappingNode) yaml.compose(reader);
        } catch (YAMLException | IOException e) {
            throw new InvalidConfigurationException(e);
        } catch (ClassCastException e) {
            throw new InvalidConfigurationException("Top level is not a Map.");
        }
        this.map.clear();
        if (node != null) {
            adjustNodeComments(node);
            options().setHeader(loadHeader(fromCommentLines(node.getBlockComments())));
            options().setFooter(fromCommentLines(node.getEndComments()));
            fromNodeTree(node, this);
        }
    }

    private void fromNodeTree(MappingNode input, ConfigurationSection section) {
        constructor.flatten(input);
        for (NodeTuple nodeTuple : input.getValue()) {
            Node key = nodeTuple.getKeyNode();
            String keyString = String.valueOf(constructor.construct(key));
            Node value = nodeTuple.getValueNode();
            while (value instanceof AnchorNode anchor) {
                value = anchor.getRealNode();
            }
            // Every mapping becomes a section here, whereas Bukkit keeps a mapping with the "=="
            // type key as a ConfigurationSerializable object.
            if (value instanceof MappingNode mapping) {
                fromNodeTree(mapping, section.createSection(keyString));
            } else {
                section.set(keyString, constructor.construct(value));
            }
            section.setComments(keyString, fromCommentLines(key.getBlockComments()));
            if (value instanceof MappingNode || value instanceof SequenceNode) {
                section.setInlineComments(keyString, fromCommentLines(key.getInLineComments()));
            } else {
                section.setInlineComments(keyString, fromCommentLines(value.getInLineComments()));
            }
        }
    }

    private MappingNode toNodeTree(ConfigurationSection section) {
        List<NodeTuple> nodeTuples = new ArrayList<>();
        for (Map.Entry<String, Object> entry : section.getValues(false).entrySet()) {
            Node key = representer.represent(entry.getKey());
            Node value = entry.getValue() instanceof ConfigurationSection child ? toNodeTree(child) : representer.represent(entry.getValue());
            key.setBlockComments(toCommentLines(section.getComments(entry.getKey()), CommentType.BLOCK));
            if (value instanceof MappingNode || value instanceof SequenceNode) {
                key.setInLineComments(toCommentLines(section.getInlineComments(entry.getKey()), CommentType.IN_LINE));
            } else {
                value.setInLineComments(toCommentLines(section.getInlineComments(entry.getKey()), CommentType.IN_LINE));
            }
            nodeTuples.add(new NodeTuple(key, value));
        }
        return new MappingNode(Tag.MAP, nodeTuples, DumperOptions.FlowStyle.BLOCK);
    }

    private static List<String> fromCommentLines(List<CommentLine> comments) {
        List<String> lines = new ArrayList<>();
        if (comments != null) {
            for (CommentLine comment : comments) {
                if (comment.getCommentType() == CommentType.BLANK_LINE) {
                    lines.add(null);
                } else {
                    String line = comment.getValue();
                    lines.add(line.startsWith(" ") ? line.substring(1) : line);
                }
            }
        }
        return lines;
    }

    private static List<CommentLine> toCommentLines(List<String> comments, CommentType commentType) {
        List<CommentLine> lines = new ArrayList<>();
        for (String comment : comments) {
            if (comment == null) {
                lines.add(new CommentLine(null, null, "", CommentType.BLANK_LINE));
            } else {
                lines.add(new CommentLine(null, null, comment.isEmpty() ? comment : " " + comment, commentType));
            }
        }
        return lines;
    }

    private static void adjustNodeComments(MappingNode node) {
        if (node.getBlockComments() == null && !node.getValue().isEmpty()) {
            Node keyNode = node.getValue().get(0).getKeyNode();
            List<CommentLine> lines = keyNode.getBlockComments();
            if (lines != null) {
                int index = -1;
                for (int i = 0; i < lines.size(); i++) {
                    if (lines.get(i).getCommentType() == CommentType.BLANK_LINE) {
                        index = i;
                    }
                }
                if (index != -1) {
                    node.setBlockComments(lines.subList(0, index + 1));
                    keyNode.setBlockComments(lines.subList(index + 1, lines.size()));
                }
            }
        }
    }

    private static List<String> loadHeader(List<String> header) {
        List<String> list = new ArrayList<>(header);
        if (!list.isEmpty()) {
            list.remove(list.size() - 1);
        }
        return list;
    }

    private static List<String> saveHeader(List<String> header) {
        List<String> list = new ArrayList<>(header);
        if (!list.isEmpty()) {
            list.add(null);
        }
        return list;
    }

    @Override
    public YamlConfigurationOptions options() {
        if (options == null) {
            options = new YamlConfigurationOptions();
        }
        return (YamlConfigurationOptions) options;
    }

    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(file);
        } catch (FileNotFoundException ignored) {
        } catch (IOException | InvalidConfigurationException ex) {
            // Errors go to a java.util.logging logger named after this class, whereas Bukkit
            // writes them to Bukkit.getLogger().
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load " + file, ex);
        }
        return config;
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        try {
            config.load(reader);
        } catch (IOException | InvalidConfigurationException ex) {
            Logger.getLogger(YamlConfiguration.class.getName()).log(Level.SEVERE, "Cannot load configuration from stream", ex);
        }
        return config;
    }

    private static final class NodeConstructor extends SafeConstructor {
        NodeConstructor(LoaderOptions options) {
            super(options);
        }

        void flatten(MappingNode node) {
            flattenMapping(node);
        }

        Object construct(Node node) {
            return constructObject(node);
        }
    }

    private static final class SectionRepresenter extends Representer {
        SectionRepresenter(DumperOptions options) {
            super(options);
            // Only sections get an extra representer here, whereas Bukkit's representer also
            // writes ConfigurationSerializable objects as mappings with a "==" type key.
            Represent sections = data -> representMapping(Tag.MAP, new LinkedHashMap<>(((ConfigurationSection) data).getValues(false)), DumperOptions.FlowStyle.BLOCK);
            this.multiRepresenters.put(ConfigurationSection.class, sections);
        }
    }
}
