/*
 * Starts the plugin on the test server and checks both ends of its lifecycle. Enabling must leave
 * each listed resource file in the data folder non-empty, log the enabled line with no
 * missing-resource warning, and register both services and the pe command. Stopping must remove
 * the enchant service, leave no custom item providers and log the disabled line.
 */
package de.branotor.progressionenchant;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.branotor.progressionapi.enchant.ProgressionEnchantAPI;
import de.branotor.progressionapi.tutorial.TutorialProvider;

import java.io.File;

import org.bukkit.Bukkit;
import org.junit.jupiter.api.Test;

class StartTest extends ServerTest {

    @Test
    void enableWritesEveryFileAndRegistersServicesDisableRemovesThem() {
        File data = server.plugin().getDataFolder();
        for (String f : new String[]{"config.yml", "mending.yml", "luckydrop.yml", "silktouch.yml", "timber.yml",
                "nachwuchs.yml", "carefulharvestwhitelist.yml", "config/tutorial.yml"}) {
            // File.length() returns 0 for a file that does not exist, so this one check catches
            // both an absent file and an empty copy; the file name is the failure message.
            assertTrue(new File(data, f).length() > 0, f);
        }
        assertTrue(server.logLines().contains("[ProgressionEnchant] ProgressionEnchant enabled."));
        assertFalse(server.logLines().stream().anyMatch(l -> l.contains("Missing embedded resource")));
        assertTrue(Bukkit.getServicesManager().load(ProgressionEnchantAPI.class) != null);
        assertTrue(Bukkit.getServicesManager().load(TutorialProvider.class) != null);
        assertTrue(server.getPluginCommand("pe") != null);

        server.stop();
        assertTrue(Bukkit.getServicesManager().load(ProgressionEnchantAPI.class) == null);
        assertTrue(server.customItems().getProviders().isEmpty());
        assertTrue(server.logLines().contains("[ProgressionEnchant] ProgressionEnchant disabled."));
    }
}
