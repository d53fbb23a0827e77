/*
 * Makes TBODY a composite tag by giving the parser its ids, enders and end-tag enders, so the rows
 * parse as its children. getRows walks those children recursively and collects TableRow nodes. It
 * does not descend into nested tables or bodies.
 */
package com.dorratia.zlib.ext.htmlparser.tags;

import java.util.ArrayList;
import java.util.List;

import org.htmlparser.Node;
import org.htmlparser.tags.CompositeTag;
import org.htmlparser.tags.TableRow;
import org.htmlparser.tags.TableTag;
import org.htmlparser.util.NodeList;

/**
 * The TBODY tag as a composite tag, so that its rows become its children. Without it the library
 * keeps TBODY as a lone tag. A TBODY, THEAD or TFOOT start closes an open TBODY, and so does the
 * end of the table.
 */
public class TableBody extends CompositeTag {
    private static final long serialVersionUID = 1L;
    private static final String[] mIds = new String[] { "TBODY" };
    /**
     * The start of another TBODY, TFOOT or THEAD closes an open body, so an unclosed TBODY still
     * ends before the next section.
     */
    private static final String[] mEnders = new String[] { "TBODY", "TFOOT", "THEAD" };
    /**
     * End tags of TABLE, BODY or HTML also close the body.
     */
    private static final String[] mEndTagEnders = new String[] { "TABLE", "BODY", "HTML" };

    public TableBody() {
        super();
    }

    public String[] getIds() {
        return mIds;
    }

    public String[] getEnders() {
        return mEnders;
    }

    public String[] getEndTagEnders() {
        return mEndTagEnders;
    }

    /**
     * The rows of this body, in document order. Rows of tables nested in a cell are not included.
     */
    public TableRow[] getRows() {
        List<TableRow> rows = new ArrayList<TableRow>();
        collectRows(getChildren(), rows);
        return rows.toArray(new TableRow[rows.size()]);
    }

    private static void collectRows(NodeList kids, List<TableRow> rows) {
        // A node may have no children, and then getChildren returns null.
        if (kids == null) {
            return;
        }
        for (int i = 0; i < kids.size(); i++) {
            Node node = kids.elementAt(i);
            // A row is added without walking its children, so rows of a table nested in one of its
            // cells are never reached.
            if (node instanceof TableRow) {
                rows.add((TableRow) node);
            } else if (!(node instanceof TableTag) && !(node instanceof TableBody)) {
                collectRows(node.getChildren(), rows);
            }
        }
    }
}
