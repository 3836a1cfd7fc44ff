package androidx.preference;

/** Stand-in for the androidx.preference summary-provider callback (not served). */
public interface SummaryProvider {
    CharSequence provideSummary(Preference preference);
}
