// Stand-in for brigadier's Suggestions (library not served): completions offered for an argument (not used for parsing).
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final List<String> list;
    public Suggestions(List<String> list) { this.list = list; }
}
