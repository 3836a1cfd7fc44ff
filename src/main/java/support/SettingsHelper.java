package support;

/**
 * Type of SettingsFragment.settingsHelper, a field nothing assigns or reads.
 */
public final class SettingsHelper {
}
