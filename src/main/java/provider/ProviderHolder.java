/*
 * A shared Provider created lazily by getInstance under a double-checked lock, which forwards
 * config requests to a wrapped provider.
 */
package provider;

import config.Config;

public class ProviderHolder implements Provider {


    private static ProviderHolder holder;
    private Provider provider;

    private ProviderHolder() {
    }

    public static ProviderHolder getInstance() {
        if (holder == null) {
            synchronized (ProviderHolder.class) {
                if (holder == null) {
                    holder = new ProviderHolder();
                }
            }
        }
        return holder;
    }

    @Override
    public Config getConfig() {
        // Returns null while no provider is held.
        return provider == null ? null : provider.getConfig();
    }
}
