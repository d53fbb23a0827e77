/*
 * Subclass of the library TableTag that adds no behaviour of its own; the test registers it
 * together with TableBody in the node factory.
 */
package com.dorratia.zlib.ext.htmlparser.tags;

import org.htmlparser.tags.TableTag;

/**
 * The TABLE tag, registered in place of the library's TableTag next to TableBody. Its rows are
 * found through any TBODY in between, since getRows climbs from each row to the nearest table.
 */
public class ExtTableTag extends TableTag {
    private static final long serialVersionUID = 1L;

    public ExtTableTag() {
        super();
    }
}
