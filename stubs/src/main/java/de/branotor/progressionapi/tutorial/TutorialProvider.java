// Stand-in for the ProgressionAPI plugin (not the real one): only what ProgressionEnchant calls.
package de.branotor.progressionapi.tutorial;

import java.util.List;

public interface TutorialProvider {
    String getProviderId();
    String getProviderName();
    List<TutorialEntry> getEntries();
}
