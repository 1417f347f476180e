/*
 * Maps each ShowcaseTap constant's ordinal to a fixed case number from 1 to 6, so switch code
 * keeps working if the enum's order changes.
 */
package app.home;

import com.cytavex.tv.data.backend.ShowcaseTap;

public abstract class TapSwitchMap {
    public static final int[] $SwitchMap$com$cytavex$tv$data$backend$ShowcaseTap;

    static {
        int[] mapping = new int[ShowcaseTap.values().length];
        // Each lookup is guarded on its own, so a constant missing at run time raises
        // NoSuchFieldError and is skipped. Its slot stays 0, which falls to a switch's default.
        try {
            mapping[ShowcaseTap.LINK.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ShowcaseTap.WHATSAPP.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ShowcaseTap.CONTACTS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ShowcaseTap.NOTHING.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ShowcaseTap.CHANNEL.ordinal()] = 5;
        } catch (NoSuchFieldError ignored) {}
        try {
            mapping[ShowcaseTap.TITLE.ordinal()] = 6;
        } catch (NoSuchFieldError ignored) {}
        $SwitchMap$com$cytavex$tv$data$backend$ShowcaseTap = mapping;
    }
}
