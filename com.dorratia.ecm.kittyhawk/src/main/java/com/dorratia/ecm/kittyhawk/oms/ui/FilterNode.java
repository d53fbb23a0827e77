/*
 * Node of a filter tree that keeps a name, a label, checked and lazy flags and its children, and
 * builds a Search by letting subclasses add conditions in applyFilter. addChild links parent and
 * child in both directions. buildSearch reuses one Search per node, clearing it before each build.
 */
package com.dorratia.ecm.kittyhawk.oms.ui;

import com.dorratia.base.search.Search;

import java.util.ArrayList;
import java.util.List;

/**
 * 过滤树节点基类
 *
 */
public class FilterNode {

    private String name;
    private String label;
    private FilterNode parent = null;
    private List<FilterNode> children = null;
    private boolean lazy; //是否延迟执行查询
    private boolean checked;
    private Search search;

    public FilterNode(String name, String label) {
        this(name, label, false);
    }


    public FilterNode(String name, String label, boolean checked) {
        this(name, label, checked, false);
    }

    public FilterNode(String name, String label, boolean checked, boolean lazy) {
        this.name = name;
        this.label = label;
        this.checked = checked;
        this.lazy = lazy;
    }

    public String getName() {
        return name;
    }

    public String getLabel() {
        return label;
    }

    public void setParent(FilterNode parent) {
        this.parent = parent;
    }

    public boolean hasChildren() {
        if (this.children != null && this.children.size() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns null rather than an empty array when no child was ever added; otherwise it returns a
     * new array of the current children.
     */
    public Object[] getChildren() {
        if (this.children != null) {
            return this.children.toArray();
        }
        return null;
    }

    public FilterNode getParent() {
        return this.parent;

    }

    public void addChild(FilterNode child) {
        if (this.children == null) {
            this.children = new ArrayList<FilterNode>();
        }
        this.children.add(child);
        child.setParent(this);
    }

    public boolean getChecked() {
        return this.checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Search buildSearch() {
        // The same Search object is returned on every call, so a caller holding an earlier result
        // sees it cleared and refilled.
        if (search == null) {
            search = new Search();
        } else {
            search.clear();
        }

        applyFilter(search);
        return search;
    }

    /**
     * Adds no conditions by default, so a plain FilterNode contributes nothing to its Search.
     */
    protected void applyFilter(Search search) {
    }
}
