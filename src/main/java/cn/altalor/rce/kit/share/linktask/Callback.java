/*
 * Receives the outcome of a link preview: a malformed URL, parsed link data, or a failure.
 */
package cn.altalor.rce.kit.share.linktask;

import cn.altalor.rce.kit.share.model.Link;

public interface Callback {
    void onMalformedUrl();
    void onSuccess(Link linkData);
    void onFailed();
}
