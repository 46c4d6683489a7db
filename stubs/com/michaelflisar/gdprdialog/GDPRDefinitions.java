// Stand-in for the GDPR dialog library (com.michaelflisar.gdprdialog.GDPRDefinitions): the networks the app names.
package com.michaelflisar.gdprdialog;

public final class GDPRDefinitions {
    public static final GDPRNetwork ADMOB = new GDPRNetwork("AdMob");
    public static final GDPRNetwork STARTAPP = new GDPRNetwork("StartApp");
    public static final GDPRNetwork FIREBASE_ANALYTICS = new GDPRNetwork("Firebase Analytics");

    private GDPRDefinitions() {
    }
}
