// Stand-in fuer org.bukkit.configuration.file.YamlConfiguration der Paper-API, mit SnakeYAML
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YamlConfiguration extends FileConfiguration {
    public YamlConfiguration() { this(new LinkedHashMap<>()); }

    private YamlConfiguration(Map<String, Object> values) { super(values); }

    public void save(File file) throws IOException {
        DumperOptions options = new DumperOptions();
        options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        file.getAbsoluteFile().getParentFile().mkdirs();
        Files.writeString(file.toPath(), new Yaml(options).dump(values), StandardCharsets.UTF_8);
    }

    // Fehlende Datei ergibt eine leere Konfiguration
    public static YamlConfiguration loadConfiguration(File file) {
        if (!file.exists()) return new YamlConfiguration();
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            Map<String, Object> values = new Yaml().load(reader);
            return new YamlConfiguration(values != null ? values : new LinkedHashMap<>());
        } catch (IOException e) {
            // Read errors are thrown here, while Bukkit logs them and returns the configuration
            // loaded so far.
            throw new UncheckedIOException(e);
        }
    }
}
