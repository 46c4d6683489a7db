// Stand-in for the GDPR dialog library (com.michaelflisar.gdprdialog.GDPRLocationCheck).
package com.michaelflisar.gdprdialog;

public enum GDPRLocationCheck {
    DEFAULT_WITH_FALLBACKS
}
