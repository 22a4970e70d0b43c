// Stand-in for the expandable layout library's ExpandableLayout (net.cachapa.expandablelayout),
// which is not served on Maven Central. Written from the calls of HomeActivity on its banner:
// expand(), collapse() and isExpanded(). It starts expanded; collapsing hides its content.
package net.cachapa.expandablelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ExpandableLayout extends FrameLayout {

    /**
     * Starts expanded and ignores attrs in this stub, unlike the library, which reads el_expanded
     * and defaults to collapsed.
     */
    private boolean expanded = true;

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void expand() {
        expanded = true;
        setVisibility(VISIBLE);
    }

    public void collapse() {
        expanded = false;
        setVisibility(GONE);
    }
}
