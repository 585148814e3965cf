package com.zalnelia.sdk.ads.core.base.web;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the ad markup into a full html document, so that it has an html tag and a plain head tag
 * (MraidHtmlProcessor inserts its scripts after them).
 */
public class AdHtmlProcessor {

    /**
     * The optional group needs whitespace before attributes, so tags such as <header> are not
     * taken for <head>.
     */
    private static final Pattern HTML_TAG = Pattern.compile("<html(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern HEAD_TAG = Pattern.compile("<head(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern BODY_TAG = Pattern.compile("<body(\\s[^>]*)?>", Pattern.CASE_INSENSITIVE);

    public static String processAdHtml(String adHtml) {
        // A fragment is wrapped whole; markup that already has its head or body only gets the
        // html tag around it.
        if (!HTML_TAG.matcher(adHtml).find()) {
            if (HEAD_TAG.matcher(adHtml).find() || BODY_TAG.matcher(adHtml).find()) {
                adHtml = "<html>" + adHtml + "</html>";
            } else {
                adHtml = "<html><head></head><body>" + adHtml + "</body></html>";
            }
        }

        Matcher head = HEAD_TAG.matcher(adHtml);
        if (head.find()) {
            // Attributes are dropped, as only a plain <head> is found by MraidHtmlProcessor.
            adHtml = adHtml.substring(0, head.start()) + "<head>" + adHtml.substring(head.end());
        } else {
            Matcher html = HTML_TAG.matcher(adHtml);
            // The first step guarantees an html tag, so find succeeds; end() would throw without a
            // match.
            html.find();
            adHtml = adHtml.substring(0, html.end()) + "<head></head>" + adHtml.substring(html.end());
        }
        return adHtml;
    }
}
