// Stand-in for the GDPR dialog library (com.michaelflisar.gdprdialog.GDPRSetup): networks, policy link and location checks.
package com.michaelflisar.gdprdialog;

public class GDPRSetup {
    private final GDPRNetwork[] networks;
    private String privacyPolicyUrl;
    private GDPRLocationCheck[] locationChecks = new GDPRLocationCheck[0];

    public GDPRSetup(GDPRNetwork... networks) {
        this.networks = networks.clone();
    }

    public GDPRSetup withPrivacyPolicy(String url) {
        privacyPolicyUrl = url;
        return this;
    }

    /**
     * Only whether any check is given matters in this stub; no check ever runs.
     */
    public GDPRSetup withCheckRequestLocation(GDPRLocationCheck... checks) {
        locationChecks = checks.clone();
        return this;
    }

    GDPRNetwork[] networks() {
        return networks;
    }

    String privacyPolicyUrl() {
        return privacyPolicyUrl;
    }

    GDPRLocationCheck[] locationChecks() {
        return locationChecks;
    }
}
