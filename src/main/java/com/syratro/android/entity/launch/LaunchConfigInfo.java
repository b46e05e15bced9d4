package com.syratro.android.entity.launch;

/**
 * Gson model of the launch config: a domains block holding an api string and a settings block
 * holding the DDoS-defense flag.
 */
public class LaunchConfigInfo {

    /**
     * settings : {"enabledDDosDefense":false}
     */

    private DomainsBean domains;
    /**
     * Either block is null when its key is absent; the sample above shows only settings.
     */
    private SettingsBean settings;

    public DomainsBean getDomains() {
        return domains;
    }

    public void setDomains(DomainsBean domains) {
        this.domains = domains;
    }

    public SettingsBean getSettings() {
        return settings;
    }

    public void setSettings(SettingsBean settings) {
        this.settings = settings;
    }

    public static class SettingsBean {
        /**
         * enabledDDosDefense : false
         */

        private boolean enabledDDosDefense;

        public boolean isEnabledDDosDefense() {
            return enabledDDosDefense;
        }

        public void setEnabledDDosDefense(boolean enabledDDosDefense) {
            this.enabledDDosDefense = enabledDDosDefense;
        }
    }

    public static class DomainsBean {

        /**
         * api is kept as a plain string; nothing here checks its format.
         */
        private String api;

        public String getApi() {
            return api;
        }

        public void setApi(String api) {
            this.api = api;
        }
    }
}
