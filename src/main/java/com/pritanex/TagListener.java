/*
 * Callbacks for a tag scan's start, positions, stop and completion.
 */
package com.pritanex;

public interface TagListener {
    void onComplete();

    void onStart();

    void onStop();

    void onTags(TagPosition[] positions);
}
