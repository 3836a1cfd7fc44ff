/*
 * Gathers links and phone numbers from an accessibility node and its direct children, or from a
 * plain string, and offers them in a list dialog shown as an accessibility overlay. show() must
 * run first: it creates the links, seenLinks and spanList lists that collectLinks fills. Those
 * lists and the dialog rows stay in step, so a row index picks the matching entry in each. A tap
 * stores the row index in selected. On dismissal, focus returns to the node and, if a row was
 * chosen, a delayed task receives this menu.
 */
package app.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Window;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ListView;

import com.mivotro.reader.R;
import com.mivotro.reader.TalkBackService;

import app.tasks.TaskRunnable;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class LinkMenu implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener {
    /**
     * Matches http or https URLs, hosts starting with www, wap, m or pan, and bare names ending in
     * com, cn, org or gov (optionally followed by .cn), with or without a path.
     */
    private static final String LINK_REGEX =
            "https?://[-A-Za-z0-9_]+\\.[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]|(www|wap|m|pan)\\.[-A-Za-z0-9_]+\\.[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]|[-A-Za-z0-9_]+\\.(com|cn|org|gov)(.cn)?/[-A-Za-z0-9+&@#/%?=~_|!:,.;]*|[-A-Za-z0-9_]+\\.(com|cn|org|gov)(.cn)?";
    /**
     * A digit, then any run of digits, spaces, tabs or hyphens, then three digits, so a match is
     * at least five characters; in "call 555-1234" it matches "555-1234".
     */
    private static final String PHONE_REGEX = "\\d[\\d \t-]*\\d{3}";

    public AccessibilityNodeInfo node;
    public ArrayList<String> links;
    public int selected;
    /**
     * Values already listed; the regex scans use it to skip repeated matches and URLs already
     * taken from spans.
     */
    public ArrayList<String> seenLinks;
    public final TalkBackService service;
    public String text;
    public ArrayList<ClickableSpan> spanList;

    public LinkMenu(TalkBackService service, AccessibilityNodeInfo node) {
        // A negative sentinel meaning no row was tapped; while it stays below zero, onDismiss only
        // restores focus.
        this.selected = -10;
        this.service = service;
        this.node = node;
    }

    /**
     * Appends display rows to items and adds the matching link and span to links and spanList at
     * the same index. The lists are used without null checks, so show() must have created them. A
     * null node adds nothing.
     */
    public final void collectLinks(AccessibilityNodeInfo node, ArrayList<String> items) {
        if (node == null) {
            return;
        }

        // The label falls back from the text, to the content description, to the service's own
        // description of the node.
        CharSequence label = node.getText();
        if (label == null) {
            label = node.getContentDescription();
        }

        TalkBackService tb = service;
        if (label == null) {
            label = tb.getNodeDescription(node);
        }

        // Only a SpannableString label is searched for spans; any other CharSequence goes straight
        // to the regex scans below.
        if (label != null && (label instanceof SpannableString)) {
            SpannableString spanned = (SpannableString) label;
            int sdk = Build.VERSION.SDK_INT;
            // From Android O every ClickableSpan is listed, named by the link prefix string and
            // its covered text; earlier versions list only URLSpans, named by their covered text
            // alone.
            if (sdk >= Build.VERSION_CODES.O) {
                ClickableSpan[] spans = spanned.getSpans(0, label.length(), ClickableSpan.class);
                if (spans != null) {
                    for (ClickableSpan cs : spans) {
                        spanList.add(cs);
                        items.add(tb.getString(R.string.link_prefix) + " " + label.subSequence(spanned.getSpanStart(cs), spanned.getSpanEnd(cs)).toString());
                        // A URLSpan yields two rows, the prefixed span text and the bare URL, and
                        // its URL goes into links twice so both rows map to it; a span over "Docs"
                        // gives the rows "<link prefix> Docs" and its URL.
                        if (cs instanceof URLSpan) {
                            URLSpan urlSpan = (URLSpan) cs;
                            links.add(urlSpan.getURL());
                            spanList.add(new URLSpan(urlSpan.getURL()));
                            items.add(urlSpan.getURL());
                            links.add(urlSpan.getURL());
                            seenLinks.add(urlSpan.getURL());
                        } else {
                            // Other clickable spans are keyed by their covered text, which is not
                            // recorded in seenLinks.
                            links.add(label.subSequence(spanned.getSpanStart(cs), spanned.getSpanEnd(cs)).toString());
                        }
                    }
                }
            } else {
                URLSpan[] urlSpans = spanned.getSpans(0, label.length(), URLSpan.class);
                if (urlSpans != null) {
                    for (URLSpan urlSpan : urlSpans) {
                        links.add(urlSpan.getURL());
                        spanList.add(new URLSpan(urlSpan.getURL()));
                        items.add(label.subSequence(spanned.getSpanStart(urlSpan), spanned.getSpanEnd(urlSpan)).toString());
                        seenLinks.add(urlSpan.getURL());
                    }
                }
            }
        }

        Pattern linkPattern = Pattern.compile(LINK_REGEX);
        // The regex scans read the service's node description, not the label chosen above, so they
        // run whether or not the label had spans.
        String plain = tb.getNodeDescription(node);
        Matcher linkMatcher = linkPattern.matcher(plain);
        while (linkMatcher.find()) {
            String value = plain.subSequence(linkMatcher.start(), linkMatcher.end()).toString();
            // Skipping values in seenLinks keeps a URL already taken from a URLSpan, or repeated
            // in the text, from being listed twice.
            if (seenLinks.contains(value)) {
                continue;
            }
            spanList.add(new URLSpan(value));
            links.add(value);
            seenLinks.add(value);
            items.add(value);
        }

        // Phone numbers are scanned after links and get a PhoneNumberSpan with third argument 0,
        // where the plain-text path in show() passes 1.
        Matcher phoneMatcher = Pattern.compile(PHONE_REGEX).matcher(plain);
        while (phoneMatcher.find()) {
            String value = plain.subSequence(phoneMatcher.start(), phoneMatcher.end()).toString();
            if (seenLinks.contains(value)) {
                continue;
            }
            spanList.add(new PhoneNumberSpan(this, value, 0));
            links.add(value);
            seenLinks.add(value);
            items.add(value);
        }

    }

    public final void show() {
        ArrayList<String> items = new ArrayList<>();
        // Fresh lists on each call, so reopening the menu carries nothing over from earlier
        // results.
        links = new ArrayList<>();
        seenLinks = new ArrayList<>();
        spanList = new ArrayList<>();

        if (node != null) {
            // Only the node itself and its direct children are scanned, not deeper descendants.
            collectLinks(node, items);
            int childCount = node.getChildCount();
            for (int i = 0; i < childCount; i++) {
                collectLinks(node.getChild(i), items);
            }
        } else if (text != null) {
            Pattern linkPattern = Pattern.compile(LINK_REGEX);
            String plain = text;
            Matcher linkMatcher = linkPattern.matcher(plain);
            while (linkMatcher.find()) {
                String value = plain.subSequence(linkMatcher.start(), linkMatcher.end()).toString();
                if (seenLinks.contains(value)) {
                    continue;
                }
                spanList.add(new URLSpan(value));
                links.add(value);
                seenLinks.add(value);
                items.add(value);
            }

            Matcher phoneMatcher = Pattern.compile(PHONE_REGEX).matcher(plain);
            while (phoneMatcher.find()) {
                String value = plain.subSequence(phoneMatcher.start(), phoneMatcher.end()).toString();
                if (seenLinks.contains(value)) {
                    continue;
                }
                spanList.add(new PhoneNumberSpan(this, value, 1));
                links.add(value);
                seenLinks.add(value);
                items.add(value);
            }

        }

        // Dialog rows come from items in order, so the tapped index also indexes links and
        // spanList.
        String[] values = new String[items.size()];
        items.toArray(values);
        AlertDialog dialog = new AlertDialog.Builder(service)
                .setTitle(R.string.act_links)
                .setItems(values, this)
                .setNegativeButton(R.string.cancel, null)
                .setOnDismissListener(this)
                .create();

        ListView listView = dialog.getListView();
        listView.setOnItemLongClickListener(new ItemLongClickListener(this));

        // The accessibility overlay window type lets the service show the dialog without an
        // activity; if the dialog has no window it is never shown.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setType(android.view.WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY);
            dialog.show();
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // A list dialog built with setItems dismisses itself after a tap, so onDismiss follows
        // with selected already set.
        selected = which;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Runs on every dismissal, including cancel; for a menu built from text, node is null
        // here.
        service.focusManager.accessibilityFocus(node);
        if (selected < 0) {
            return;
        }

        TalkBackService tb = service;
        // The chosen entry is handed on as task 5 holding this menu, posted 500 ms later.
        tb.handler.postDelayed(new TaskRunnable(5, this), 500L);
    }

    /**
     * Text-only form: node stays null, so show() scans this string instead.
     */
    public LinkMenu(TalkBackService service, String text) {
        this.selected = -10;
        this.service = service;
        this.text = text;
    }
}
