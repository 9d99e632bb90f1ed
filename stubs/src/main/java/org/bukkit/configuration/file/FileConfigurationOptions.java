// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfigurationOptions): header and comment options of a file configuration.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bukkit.configuration.MemoryConfigurationOptions;

public class FileConfigurationOptions extends MemoryConfigurationOptions {
    private List<String> header = Collections.emptyList();
    private List<String> footer = Collections.emptyList();

    protected FileConfigurationOptions() {
    }

    public List<String> getHeader() {
        return header;
    }

    public FileConfigurationOptions setHeader(List<String> value) {
        this.header = value == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
        return this;
    }

    public List<String> getFooter() {
        return footer;
    }

    public FileConfigurationOptions setFooter(List<String> value) {
        this.footer = value == null ? Collections.emptyList() : Collections.unmodifiableList(new ArrayList<>(value));
        return this;
    }

    @Deprecated
    public FileConfigurationOptions header(String value) {
        return setHeader(value == null ? null : Arrays.asList(value.split("\n")));
    }
}
