/*
 * Holds one player's last tab-completion results, keyed by the arguments that were typed;
 * CommandExecutor2 stores one per player and hands the results back when matches accepts new
 * arguments.
 */
package me.selsarel.landsdiscordbot.commands.adapter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TabCompletion {

    @Nullable
    private final List<String> results;
    private final long createdAt = System.currentTimeMillis();
    private static final int MAX_DEPTH = 4;
    private final String[] keyPrefix;

    public TabCompletion(String[] key, @Nullable List<String> result) {
        this.results = result;
        // The key drops the word still being typed: ["claim","Bo"] stores ["claim"], while a
        // single-word key is kept whole.
        if (key.length > 1) {
            this.keyPrefix = Arrays.copyOfRange(key, 0, key.length - 1);
        } else {
            this.keyPrefix = key;
        }
    }

    public boolean matches(String[] args) {
        return false;
    }

    @NotNull
    public List<String> getResults() {
        return results == null ? Collections.emptyList() : results;
    }
}
