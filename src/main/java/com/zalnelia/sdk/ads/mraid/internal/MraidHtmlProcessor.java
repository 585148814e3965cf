/*
 * Prepares ad markup for MRAID after the general AdHtmlProcessor pass. Markup that mentions
 * mraid.js gets a head element if it has none, a script defining window.MRAID_ENV at the start of
 * head, and the hosted script tag in place of its mraid.js tag; other markup is returned after the
 * general pass only.
 */
package com.zalnelia.sdk.ads.mraid.internal;

import com.zalnelia.sdk.ads.core.base.web.AdHtmlProcessor;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MraidHtmlProcessor {

    public static final String mraidJsPath = "<script src=\"https://engine.mraidhost" +
            ".example/map/engine/dscript/mraid/3" +
            ".0/android/1.0.0/mraid" +
            ".js\"></script>";

    public static final String MRAID_ENV = "<script>\n" +
            "window.MRAID_ENV = {\n" +
            "version: '3.0',\n" +
            "}\n" +
            "</script>";

    public static String processAdHtml(String adHtml) {
        adHtml = AdHtmlProcessor.processAdHtml(adHtml);
        if (adHtml.contains("mraid.js")) {
            StringBuffer buffer = new StringBuffer(adHtml);
            Pattern pattern;
            Matcher matcher;
            // in case the 'head' tags are absent, add them
            if (!adHtml.contains("<head")) {
                // AdHtmlProcessor has left an <html> tag, so find() succeeds.
                pattern = Pattern.compile("<html>", Pattern.CASE_INSENSITIVE);
                matcher = pattern.matcher(buffer);
                matcher.find();
                int matchPosition = matcher.end();
                buffer.insert(matchPosition, "<head></head>" + "\n");
            }

            // Insert the MRAID environment script
            pattern = Pattern.compile("<head>", Pattern.CASE_INSENSITIVE);
            // AdHtmlProcessor has left a bare <head>, so find() succeeds.
            matcher = pattern.matcher(buffer);
            matcher.find();
            int matchPosition = matcher.end();

            // Placed right after the opening head tag so the environment object is defined before
            // any script later in the document runs.
            buffer.insert(matchPosition, "\n" + MRAID_ENV + "\n");

            // Replace mraid placeholder
            adHtml = buffer.toString().replaceAll("(?i)" +
                    "<(/?script src=\"mraid.js\"[^>]*>)(</script>|/>$)?", mraidJsPath);
        }
        return adHtml;
    }
}
