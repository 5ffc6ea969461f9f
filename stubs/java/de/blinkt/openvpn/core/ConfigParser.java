/*
 * Stand-in for the VPN library's config parser (the tunnel is not rebuilt here): it reads the
 * config's non-empty lines and makes a profile named by its "remote" line, if any.
 */
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class ConfigParser {

    public static class ConfigParseError extends Exception {
        public ConfigParseError(String message) {
            super(message);
        }
    }

    private final List<String> lines = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            if (!line.trim().isEmpty()) {
                lines.add(line.trim());
            }
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError {
        VpnProfile profile = new VpnProfile();
        for (String line : lines) {
            if (line.startsWith("remote ")) {
                profile.mName = line.substring(7);
            }
        }
        return profile;
    }
}
