package cn.altalor.rce.kit.share.utils;

import android.text.Html;

import cn.altalor.rce.kit.share.model.Link;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a link preview out of a page's HTML: "og:" meta tags first, then the plain title,
 * the description meta tag and the first image.
 */
public class ParseUtils {

    private static final Pattern META = Pattern.compile("<meta\\s[^>]*>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w:-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)')");
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>(.*?)</title>", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    private static final Pattern IMAGE = Pattern.compile("<img\\s[^>]*src\\s*=\\s*[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private ParseUtils() {
    }

    /**
     * Missing parts are empty strings, the image is null when there is none; a relative image path
     * is resolved against url.
     */
    public static Link getLinkData(URL url, String html) {
        String title = meta(html, "og:title");
        if (title == null) {
            title = find(TITLE, html);
        }
        String description = meta(html, "og:description");
        if (description == null) {
            description = meta(html, "description");
        }
        String image = meta(html, "og:image");
        if (image == null) {
            image = find(IMAGE, html);
        }
        return new Link(text(title), text(description), resolve(url, image));
    }

    /**
     * The content of the first meta tag whose property or name is key.
     */
    private static String meta(String html, String key) {
        Matcher tag = META.matcher(html);
        while (tag.find()) {
            String name = null;
            String content = null;
            Matcher attribute = ATTRIBUTE.matcher(tag.group());
            while (attribute.find()) {
                String attributeName = attribute.group(1).toLowerCase();
                String value = attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                if (attributeName.equals("property") || attributeName.equals("name")) {
                    name = value;
                } else if (attributeName.equals("content")) {
                    content = value;
                }
            }
            if (key.equalsIgnoreCase(name) && content != null) {
                return content;
            }
        }
        return null;
    }

    private static String find(Pattern pattern, String html) {
        Matcher matcher = pattern.matcher(html);
        return matcher.find() ? matcher.group(1) : null;
    }

    /**
     * Decodes entities and folds white space: "A &amp;\n B" gives "A & B".
     */
    private static String text(String raw) {
        if (raw == null) return "";
        return Html.fromHtml(raw).toString().replaceAll("\\s+", " ").trim();
    }

    private static String resolve(URL base, String path) {
        if (path == null || path.trim().isEmpty()) return null;
        try {
            return new URL(base, Html.fromHtml(path.trim()).toString()).toString();
        } catch (MalformedURLException e) {
            return null;
        }
    }
}
