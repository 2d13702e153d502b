package braneto.hybrid;

import android.text.TextUtils;

/**
 * One loaded page (id and URL); answers go only to the page that asked.
 */
public class PageContext {
    /**
     * Equality and hash use only the id; the URL plays no part.
     */
    private String id;
    private String url;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public boolean equals(Object o) {
        // Two contexts with null ids count as equal.
        return o instanceof PageContext && TextUtils.equals(id, ((PageContext) o).id);
    }

    @Override
    public int hashCode() {
        // Matches equals: a null id hashes to 0, as equal contexts must.
        return id != null ? id.hashCode() : 0;
    }
}
