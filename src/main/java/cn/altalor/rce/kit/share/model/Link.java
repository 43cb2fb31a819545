package cn.altalor.rce.kit.share.model;

/**
 * Preview of a shared web page: its title, description and image address.
 */
public class Link {

    private final String title;
    private final String description;
    private final String imageUrl;

    public Link(String title, String description, String imageUrl) {
        this.title = title;
        this.description = description;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Absolute image address, or null when the page names none.
     */
    public String getImageUrl() {
        return imageUrl;
    }
}
