// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public final class TutorialEntry {
    private final String providerName;
    private final String title;
    private final List<String> lines;

    public TutorialEntry(String providerName, String title, List<String> lines) {
        this.providerName = providerName;
        this.title = title;
        this.lines = List.copyOf(lines);
    }

    public String getProviderName() { return providerName; }
    public String getTitle() { return title; }
    public List<String> getLines() { return lines; }
}
