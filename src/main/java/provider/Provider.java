/*
 * Contract for an object that hands out a Config on request.
 */
package provider;

import config.Config;

public interface Provider {
    Config getConfig();
}
