// Stand-in for com.crashlytics.android.answers.ShareEvent (the Answers event for a share), written from its
// callers: chained put... setters that collect the attributes Answers logs.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShareEvent {

    final Map<String, String> attributes = new LinkedHashMap<>();

    public ShareEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ShareEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }

    public ShareEvent putContentId(String contentId) {
        attributes.put("contentId", contentId);
        return this;
    }
}
